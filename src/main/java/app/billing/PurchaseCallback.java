/*
 * Marker type for the listener passed to BillingManager.initialize; it declares no methods.
 */
package app.billing;

public interface PurchaseCallback
{
}
