/*
 * Holds a single package-visible static ProviderSlot reference, loader, which stays null until
 * something assigns it.
 */
package app.model;

public final class Config {
    public Config() {
    }

    static ProviderSlot loader;
}
