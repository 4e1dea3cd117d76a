/*
 * Declares no members of its own; ShopScreen hands an instance to billing initialisation as its
 * listener.
 */
package app.ui.screen4;

import app.billing.PurchaseCallback;

public final class EmptyShopListener implements PurchaseCallback {
}
