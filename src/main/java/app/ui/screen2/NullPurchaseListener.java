/*
 * Implements PurchaseListener while declaring no fields or methods of its own.
 */
package app.ui.screen2;

import app.purchase.store.PurchaseListener;

public final class NullPurchaseListener extends Object implements PurchaseListener { }
