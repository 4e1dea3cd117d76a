package dk.torlatro.android.store;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Callbacks of the billing service (stand-in, see BillingService) to the game's store.
 */
public interface BillingListener {
    /** Checks a signed receipt: 0 = verifier unreachable, 1 = rejected, 2 = accepted. */
    int verifyPurchase(String signedData, String signature);

    void startPurchaseIntent(PendingIntent intent, Intent fillIn);

    void onRequestResponse(BillingRequest request, ResponseCode result);

    void onPurchaseStateChange(PurchaseState state, String productId);

    void onRestoreTransactionsResponse(ResponseCode result);

    void onBillingSupported(boolean supported);
}
