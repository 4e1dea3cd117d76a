package dk.torlatro.android.store;

import android.content.Context;

/**
 * STAND-IN for the app store's billing service, which is not part of this project and is not
 * rebuilt. It answers unpaid: billing is reported unsupported, a purchase request is refused and
 * restoring transactions fails with RESULT_BILLING_UNAVAILABLE. Only a test's own call
 * (purchaseForTest) reports a purchase.
 */
public class BillingService {
    private static BillingListener listener;

    private Context context;

    public BillingService() {
    }

    public static void setListener(BillingListener billingListener) {
        listener = billingListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void checkBillingSupported() {
        if (listener != null) {
            listener.onBillingSupported(false);
        }
    }

    /** Returns false: no purchase can be started here. */
    public boolean requestPurchase(String productId, String payload) {
        return false;
    }

    public void restoreTransactions() {
        if (listener != null) {
            listener.onRestoreTransactionsResponse(ResponseCode.RESULT_BILLING_UNAVAILABLE);
        }
    }

    /** For tests only: reports productId as purchased to the listener. */
    public static void purchaseForTest(String productId) {
        listener.onPurchaseStateChange(PurchaseState.PURCHASED, productId);
    }
}
