/*
 * Plain holder for a kind byte and an amount, both starting at zero.
 */
package app.flow;

public final class EnvelopeState {
    public byte kind = 0;
    public int amount = 0;
}
