/*
 * Holder grouping a provider with its catalog, grant and checkout sources and a cancelled flag;
 * any field but provider may be null.
 */
package app.model;

public final class ProviderSlot {
    public Record provider;

    public Source catalog;

    public ItemSet grants;

    public ItemSource checkout;

    public boolean cancelled;
}
