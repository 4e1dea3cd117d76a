/*
 * Base effect holding its ObjectParams channel; update does nothing unless overridden.
 */
package app.flow;

public class EffectBase {
    protected ObjectParams channel;

    public void update() {
    }
}
