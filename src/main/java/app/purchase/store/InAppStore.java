/*
 * Bridges the task system to an Android billing service. A static initializer, run on first use of
 * the class, looks up startIntentSender by reflection, registers the single instance as billing
 * listener, creates the service and fills three parallel product tables. Purchase and restore
 * tasks run on pendingQueue and park themselves in currentResult. The billing callbacks settle
 * that task with markReady or an error code, then clear it, so one request is tracked at a time.
 * init must run before verification can reach the server, since it sets the listener, public key
 * and verifier.
 */
package app.purchase.store;

import app.currency.tracking.ServiceConfig;
import app.tasks.QueuedObjectArrayTask;
import app.tasks.QueuedTask;
import app.tasks.TaskQueue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.store.BillingListener;
import dk.torlatro.android.store.BillingRequest;
import dk.torlatro.android.store.BillingService;
import dk.torlatro.android.store.PurchaseState;
import dk.torlatro.android.store.ResponseCode;

import java.lang.reflect.Method;

public final class InAppStore implements BillingListener {
    /**
     * Executor for the purchase and restore-check tasks created here.
     */
    private static TaskQueue pendingQueue = new TaskQueue();

    private static InAppStore instance = new InAppStore();

    static BillingService billing;

    /**
     * The single task awaiting a billing callback; a new purchase replaces it, and each settling
     * callback sets it back to null.
     */
    static PurchaseResult currentResult = null;

    static String publicKey;

    static PurchaseListener listener;

    private static VerificationClient verifier;

    private static boolean restoreEnabled = false;

    /**
     * productIds, productCodes and productPrices are parallel by index, 17 entries each; adding a
     * product means extending all three in the same position.
     */
    static String[] productIds;

    private static int[] productCodes;

    static float[] productPrices;

    /**
     * Reused for every reflective call instead of being allocated each time, so it keeps the
     * previous call's arguments until overwritten.
     */
    private static Object[] invokeArgs = new Object[5];

    /**
     * Matches Activity.startIntentSender(IntentSender, Intent, int flagsMask, int flagsValues, int
     * extraFlags).
     */
    private static final Class[] startIntentSenderParams = {
            IntentSender.class, Intent.class,
            int.class, int.class, int.class
    };

    private static Method startIntentSenderMethod;

    static {
        try {
            // Resolved on the runtime class of PMActivity.instance, which must exist before this
            // class is first used; a null result makes startPurchaseIntent fall back to
            // PendingIntent.send.
            startIntentSenderMethod = PMActivity.instance.getClass().getMethod("startIntentSender", startIntentSenderParams);
        } catch (SecurityException e) {
            startIntentSenderMethod = null;
        } catch (NoSuchMethodException e) {
            startIntentSenderMethod = null;
        }

        // The listener is registered before the service is created, so the answer from
        // checkBillingSupported reaches onBillingSupported.
        BillingService.setListener(instance);

        billing = new BillingService();
        billing.setContext(PMActivity.instance);
        billing.checkBillingSupported();

        productIds = new String[] {
                "com.kreamedie.pixeline.stjernehotellet.de.rubies7",
                "com.kreamedie.pixeline.stjernehotellet.de.rubies15",
                "com.kreamedie.pixeline.stjernehotellet.de.rubies25",
                "com.kreamedie.pixeline.stjernehotellet.de.rubies60",
                "com.kreamedie.pixeline.stjernehotellet.de.rubies110",
                "com.kreamedie.pixeline.stjernehotellet.de.rubies250",
                "com.kreamedie.pixeline.stjernehotellet.de.rubies40fix",
                "com.kreamedie.pixeline.stjernehotellet.de.rubies75fix",
                "com.kreamedie.pixeline.stjernehotellet.de.rubies120fix",
                "com.kreamedie.pixeline.stjernehotellet.de.rubies275fix",
                "com.kreamedie.pixeline.stjernehotellet.de.rubies500fix",
                "com.kreamedie.pixeline.stjernehotellet.de.rubies1000fix",
                "com.kreamedie.pixeline.stjernehotellet.de.suncoins50000",
                "com.kreamedie.pixeline.stjernehotellet.de.suncoins200000",
                "com.kreamedie.pixeline.stjernehotellet.de.sapphires1",
                "com.kreamedie.pixeline.stjernehotellet.de.sapphires10",
                "com.kreamedie.uni.pixeline.stjernehotelletDE.sapphires50"
        };

        productCodes = new int[] {
                3735552, 3735553, 3735554, 3735555, 3735556, 3735557, 3735558, 3735559, 3735560, 3735561,
                3735562, 3735563, 3735564, 3735565, 3735566, 3735567, 3735568
        };

        productPrices = new float[] {
                6.0F, 12.0F, 18.0F, 30.0F, 48.0F, 99.0F, 24.0F, 30.0F, 48.0F, 99.0F, 149.0F, 249.0F, 99.0F,
                125.0F, 6.0F, 48.0F, 99.0F
        };
    }

    public static QueuedObjectArrayTask queryProducts() {
        QueuedObjectArrayTask query = new QueuedObjectArrayTask();
        // Immediate, with a listener that fills the result from the static tables rather than from
        // the billing service.
        query.setImmediate(true);
        query.setListener(new ProductQueryListener());
        return query;
    }

    public static QueuedTask completeFlow() { // No-op
        QueuedTask task = new QueuedTask();
        task.setListener(new CompleteFlowListener());
        return task;
    }

	/**
	 * The purchase request is sent only when the task runs on pendingQueue; the task then stays
	 * pending until a billing callback settles it.
	 */
	public static QueuedTask startPurchase(String id) {
        PurchaseResult r = new PurchaseResult();
        r.setExecutor(pendingQueue);

        r.setListener(new PurchaseStartListener(id));
        return r;
    }

    public static void restoreTransactions() {
        billing.restoreTransactions();
    }

    public static void init(PurchaseListener transactionListener, String base64PublicKey) {
        listener = transactionListener;

        // Sent as the payload to the verification server
        publicKey = base64PublicKey;

        // Create a new verification service
        verifier = new VerificationClient(
            ServiceConfig.serverUrl("https://verify.example/") + "sbv1.asmx"
        );

        // Restore transactions unless that was already done
        currentResult = new PurchaseResult();
        // Stored as currentResult, so a restore response or billing error settles this task.
        currentResult.setExecutor(pendingQueue);
        currentResult.setListener(new RestoreCheckListener());
        currentResult.start();
    }

    @Override
    public final int verifyPurchase(String data, String responseSignature) {
        // Passes currentResult as the callback, so a rejected or unreachable verification sets an
        // error on the pending task. Without a verifier it returns 2, the value VerificationClient
        // uses for acceptance.
        return
            verifier != null
                ? verifier.verifyWithServer(currentResult, "android", publicKey, "", data, responseSignature)
                : 2;
    }

    @Override
    public final void startPurchaseIntent(PendingIntent intent, Intent fillIn) {
        // Try to start the purchase intent through the intent sender
        if (startIntentSenderMethod != null) {
            try {
                // Order follows startIntentSenderParams; the three zeros are boxed to Integer for
                // the reflective call and fill flagsMask, flagsValues and extraFlags.
                invokeArgs[0] = intent.getIntentSender();
                invokeArgs[1] = fillIn;
                invokeArgs[2] = 0;
                invokeArgs[3] = 0;
                invokeArgs[4] = 0;

                startIntentSenderMethod.invoke(PMActivity.instance, invokeArgs);
            } catch (Exception e) {
            }
        } else {
            try {
                intent.send(PMActivity.instance, 0, fillIn);
            } catch (PendingIntent.CanceledException exception) {
            }
        }
    }

    @Override
    public final void onRequestResponse(BillingRequest detail, ResponseCode result) {
        // Error codes used: 2 for a user cancel, 1 for an unknown item, 3 for service, billing and
        // developer errors. Each branch settles currentResult at most once and then clears it.
        switch (result) {
            case RESULT_OK:
                if (currentResult != null) {
                    // finished is set by onPurchaseStateChange. If no state change has arrived
                    // yet, a restore is requested and the task stays pending for
                    // onRestoreTransactionsResponse.
                    if (currentResult.finished) {
                        currentResult.markReady();
                        currentResult = null;
                    } else {
                        billing.restoreTransactions();
                    }
                }
                return;
            case RESULT_USER_CANCELED:
                if (currentResult != null) {
                    currentResult.setError(2, "Purchase cancelled.");
                    currentResult = null;
                }
                return;
            case RESULT_ITEM_UNAVAILABLE:
                if (currentResult != null) {
                    currentResult.setError(1, "Item ID did not exist on market.");
                    currentResult = null;
                }
                return;
            case RESULT_BILLING_UNAVAILABLE:
            case RESULT_SERVICE_UNAVAILABLE:
            case RESULT_DEVELOPER_ERROR:
            case RESULT_ERROR:
                if (currentResult != null) {
                    currentResult.setError(3, result  + ": " + detail.name);
                    currentResult = null;
                }
                return;
        }
    }

    @Override
    public final void onPurchaseStateChange(PurchaseState status, String productId) {
        if (currentResult != null) {
            // Set for every purchase state, not just PURCHASED, so a later RESULT_OK marks the
            // task ready.
            currentResult.finished = true;
        }

        switch (status) {
            case PURCHASED:
                if (listener != null) {
                    // The event is queued onto the GL thread instead of running in this callback,
                    // and only when a listener was given to init.
                    PMActivity.instance.queueEventOnGL(
                            new PurchaseEventRunnable(this, productId)
                    );
                }
                break;

            default:
                break;
        }
    }

    @Override
    public final void onRestoreTransactionsResponse(ResponseCode result) {
        if (result == ResponseCode.RESULT_OK) {
            final SharedPreferences.Editor editor = PMActivity.instance.getPreferences(Context.MODE_PRIVATE).edit();

            // RestoreCheckListener reads this flag, so after one successful restore init no longer
            // requests another.
            editor.putBoolean("PMInAppStore.transActionsRestored", true);

            editor.commit();

            if (currentResult != null) {
                currentResult.markReady();
                currentResult = null;
            }
        } else {
            if (currentResult != null) {
                currentResult.setError(3, "RestoreTransactions failed: " + result);
                currentResult = null;
            }
        }
    }

    @Override
    public final void onBillingSupported(boolean supported) {
        restoreEnabled = supported;
    }
}
