/*
 * Runnable queued onto the GL thread for a purchased product; it carries the store and product id,
 * and run reads the current listener and that id.
 */
package app.purchase.store;

final class PurchaseEventRunnable implements Runnable {
    final InAppStore owner;

    final String productId;

    PurchaseEventRunnable(InAppStore owner, String productId) {
        this.owner = owner;
        this.productId = productId;
    }

    @Override
    public final void run() {
        PurchaseListener listener = InAppStore.listener;

        String identifier = productId;
    }
}
