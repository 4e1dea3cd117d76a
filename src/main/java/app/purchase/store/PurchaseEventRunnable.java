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
        StoreObserver listener = InAppStore.listener;

        String identifier = productId;
    }
}
