/*
 * Empty PurchaseListener that ShopScreen passes to BillingManager.initialize.
 */
package app.ui.hotel;

import app.billing2.PurchaseListener;

public final class ShopListener implements PurchaseListener {}
