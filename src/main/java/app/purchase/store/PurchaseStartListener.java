/*
 * Registers the running task as InAppStore's current result and requests the purchase, using the
 * public key as payload. If the request cannot be sent, the task fails with code 3 and the current
 * result is cleared. Otherwise it stays pending for the billing callbacks.
 */
package app.purchase.store;

import app.tasks.QueuedTask;
import app.tasks.TaskListener;

final class PurchaseStartListener implements TaskListener {
    final String productId;

    PurchaseStartListener(String productId) {
        this.productId = productId;
    }

    @Override
    public final void onDone(QueuedTask event) {
        InAppStore.currentResult = (PurchaseResult)event;
        if (!InAppStore.billing.requestPurchase(productId, InAppStore.publicKey)) {
            event.setError(3, "PMInAppPurchase not supported");
            InAppStore.currentResult = null;
        }
    }
}
