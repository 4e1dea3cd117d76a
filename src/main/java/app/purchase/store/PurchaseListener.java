/*
 * Type with no methods, passed to BillingManager.initialize and kept as its listener.
 */
package app.purchase.store;

public interface PurchaseListener
{
}
