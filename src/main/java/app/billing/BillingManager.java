/*
 * Drives in-app purchases through a BillingService. It offers task factories for the catalogue,
 * for purchases and for completion, and it also acts as the service's listener. Loading the class
 * creates the shared queue, a listener instance registered with BillingService and the started
 * service, and fills three parallel arrays of product ids, codes and prices. A purchase task, when
 * run, stores itself in pendingPurchase and asks the service to buy; the listener callbacks later
 * finish or fail that one pending request and clear it. initialize must run before purchases
 * because it supplies appKey and the receipt verifier.
 */
package app.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;

import app.task.ObjectArrayTask;
import app.task.Task;
import app.task.TaskListener;
import app.task.TaskQueue;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.store.BillingListener;
import dk.torlatro.android.store.BillingRequest;
import dk.torlatro.android.store.BillingService;
import dk.torlatro.android.store.PurchaseState;
import dk.torlatro.android.store.ResponseCode;

import java.lang.reflect.Method;

/**
 * All state is static and only the instance created at class load is registered with
 * BillingService, so every callback works on the same shared pendingPurchase.
 */
public final class BillingManager implements BillingListener
{
    static PurchaseCallback listener;
    static String appKey;
    static BillingService billing;

    // generates soap requests used for verifying receipts
    private static VerifyClient verifier;

    // shared listener queue of the purchase tasks
    private static TaskQueue queue;
    private static BillingManager instance;
    /**
     * The one request waiting for a billing callback. Each callback that finishes it sets it back
     * to null, and a purchase task overwrites it when it runs.
     */
    static PurchaseRequest pendingPurchase;

    private static boolean restoring;

    // reused arguments for startIntentSender
    private static Object[] invokeArgs;
    /**
     * Parameter types of Activity.startIntentSender, used for the reflective lookup and matched
     * one to one by the five slots of invokeArgs.
     */
    private static final Class[] intentSenderArgTypes =
            {
                    IntentSender.class,
                    Intent.class,
                    int.class,
                    int.class,
                    int.class
            };
    private static Method startIntentSenderMethod = null;
    /**
     * Runs at class load and needs PMActivity.instance to exist by then. If the lookup throws, the
     * method stays null and startPurchaseIntent falls back to PendingIntent.send.
     */
    static
    {
        try
        {
            Class<?> cls = PMActivity.instance.getClass();
            startIntentSenderMethod = cls.getMethod("startIntentSender",
                    intentSenderArgTypes);
        }
        catch (SecurityException e)
        {
            //do nothing
        }
        catch (NoSuchMethodException e)
        {
            //do nothing
        }
    }

    // product catalogue
    static String[] productIds;
    private static int[] productCodes;
    static float[] productPrices;

    /**
     * Builds the catalogue locally from the static arrays without asking the billing service; the
     * listener fills the task's value with one StoreProduct per product id.
     */
    public static ObjectArrayTask createCatalogTask()
    {
        ObjectArrayTask task = new ObjectArrayTask();

        task.setDispatchDirect(true);
        task.setListener(new TaskListener()
        {
            public void onFinished(Task job)
            {
                ObjectArrayTask itemsTask = (ObjectArrayTask)job;

                // Relies on productIds and productPrices having the same length, with index i of
                // one matching index i of the other.
                StoreProduct list[] = new StoreProduct[productIds.length];

                for (int i = 0; i < productIds.length; i++)
                {
                    // The id doubles as the display name, the currency code is fixed, and the
                    // price text is the float's default string form, so 6f becomes "6.0".
                    list[i] = new StoreProduct(productIds[i], productIds[i], productPrices[i], "" + productPrices[i], "DKK");
                }
                itemsTask.value = list;
                itemsTask.markSucceeded();
            }
        });

        return task;
    }

    public static Task createPurchaseTask(String productId)
    {
        // The request is finished later by the BillingListener callbacks, not by its own listener.
        PurchaseRequest task = new PurchaseRequest();
        task.setListener(queue);
        // An anonymous class cannot take constructor arguments, so the product id is passed in
        // through setProductId, which returns the listener itself for chaining.
        task.setListener(new TaskListener()
        {
            public void onFinished(Task job)
            {
                // Stored before the request is sent because the service callbacks carry no task
                // reference and find the request through this field.
                pendingPurchase = (PurchaseRequest) job;

                // A true return leaves the task unfinished until onRequestResult or
                // onRestoreTransactionsResult completes it; a false return fails it at once with
                // code 3 and clears the pending slot.
                if (!(BillingManager.billing.requestPurchase(this.productId, appKey)))
                {
                    job.setResult(3, "PMInAppPurchase not supported");
                    pendingPurchase = null;
                }
            }

            public String productId;

            public TaskListener setProductId(String productId)
            {
                this.productId = productId;
                return this;
            }
        }.setProductId(productId));
        return task;
    }

    public static Task createCompleteTask()
    {
        // Succeeds as soon as it runs, without contacting the billing service.
        Task task = new Task();

        task.setListener(new TaskListener()
        {
            public void onFinished(Task job)
            {
                job.markSucceeded();
            }
        });
        return task;
    }

    public static void refreshBilling()
    {
        // The outcome arrives later through onRestoreTransactionsResult.
        BillingManager.billing.restoreTransactions();
    }

    //-----------------------------------------------------------------

    public static void initialize(PurchaseCallback listener, String appKey)
    {
        BillingManager.listener = listener;
        BillingManager.appKey = appKey;
        BillingManager.verifier = new VerifyClient("http://receipts.example/sbv1.asmx");

        // This first request is the one that the restore result finishes. It only asks for a
        // restore while the preference flag written by onRestoreTransactionsResult is missing or
        // false.
        BillingManager.pendingPurchase = new PurchaseRequest();
        BillingManager.pendingPurchase.setListener(queue);
        BillingManager.pendingPurchase.setListener(new TaskListener()
        {
            public void onFinished(Task job)
            {
                SharedPreferences prefs = PMActivity.instance.getPreferences(PMActivity.MODE_PRIVATE);

                if (!prefs.getBoolean("PMInAppStore.transActionsRestored", false))
                {
                    BillingManager.refreshBilling();
                }
            }
        });
        pendingPurchase.start();
    }

    //BillingListener implementation
    //------------------------------------------------------------

    public int verifyPurchase(String receiptData, String receiptSignature)
    {
        // Passing pendingPurchase lets VerifyClient record a failure on it, code 4 for a rejected
        // receipt or 5 when the server cannot be reached. With no verifier set, the method returns
        // VERIFY_SUCCESS without any check.
        int verifyState = VerifyClient.VERIFY_FAILED_COULD_NOT_CONTACT;

        if (BillingManager.verifier != null)
        {
            verifyState = verifier.verify(BillingManager.pendingPurchase, "android", BillingManager.appKey, "", receiptData, receiptSignature);
        }
        else
        {
            verifyState = VerifyClient.VERIFY_SUCCESS;
        }
        return verifyState;
    }

    public void startPurchaseIntent(PendingIntent pendingIntent, Intent fillInIntent)
    {
        if (BillingManager.startIntentSenderMethod != null)
        {
            try
            {
                // Fills the shared array in the order of intentSenderArgTypes: the sender, the
                // fill-in intent, then zero for flagsMask, flagsValues and extraFlags.
                invokeArgs[0] = pendingIntent.getIntentSender();
                invokeArgs[1] = fillInIntent;
                invokeArgs[2] = Integer.valueOf(0);
                invokeArgs[3] = Integer.valueOf(0);
                invokeArgs[4] = Integer.valueOf(0);
                // Any exception from the reflective call is caught and ignored.
                BillingManager.startIntentSenderMethod.invoke(
                        PMActivity.instance, invokeArgs);

            }
            catch (Exception e)
            {
            }
        }
        else
        {
            try
            {
                // Used when startIntentSender was not found; request code 0 is sent along, and a
                // cancelled PendingIntent is ignored.
                pendingIntent.send(PMActivity.instance, 0, fillInIntent);
            }
            catch (PendingIntent.CanceledException ex)
            {
            }
        }
    }

    public void onRequestResult(BillingRequest response, ResponseCode responseCode)
    {
        // Maps service answers to task results: code 1 for an unknown item, 2 for a user cancel
        // and 3 for service, billing, developer or general errors. Each branch does nothing when
        // no request is pending.
        switch (responseCode)
        {
            case RESULT_OK:
                if (BillingManager.pendingPurchase != null)
                {
                    // purchased is set only by onPurchaseStateChange. If it is still false, a
                    // restore is requested instead, and onRestoreTransactionsResult then finishes
                    // the request.
                    if (BillingManager.pendingPurchase.purchased)
                    {
                        BillingManager.pendingPurchase.markSucceeded();
                        BillingManager.pendingPurchase = null;
                    }
                    else
                    {
                        billing.restoreTransactions();
                    }
                }
                break;
            case RESULT_USER_CANCELED:
                if (BillingManager.pendingPurchase != null)
                {
                    BillingManager.pendingPurchase.setResult(2, "Purchase cancelled.");
                    BillingManager.pendingPurchase = null;
                }
                break;
            case RESULT_SERVICE_UNAVAILABLE:
            case RESULT_BILLING_UNAVAILABLE:
            case RESULT_DEVELOPER_ERROR:
            case RESULT_ERROR:
                if (BillingManager.pendingPurchase != null)
                {
                    // The message joins the enum constant and the request's name, for example
                    // "RESULT_ERROR: " followed by response.name.
                    BillingManager.pendingPurchase.setResult(3, responseCode + ": " + response.name);
                    BillingManager.pendingPurchase = null;
                }
                break;
            case RESULT_ITEM_UNAVAILABLE:
                if (BillingManager.pendingPurchase != null)
                {
                    BillingManager.pendingPurchase.setResult(1, "Item ID did not exist on market.");
                    BillingManager.pendingPurchase = null;
                }
        }
    }

    public void onPurchaseStateChange(PurchaseState purchaseStateResult, final String productId)
    {
        if (BillingManager.pendingPurchase != null)
        {
            // Set for every state, refunds and cancellations included, so the next RESULT_OK marks
            // the request succeeded.
            BillingManager.pendingPurchase.purchased = true;
        }

        switch (purchaseStateResult)
        {
            case PURCHASED:


                if (listener != null)
                {
                    // Work involving the callback is handed to the GL thread through the
                    // activity's event queue rather than run on the billing callback thread.
                    PMActivity.instance.queueEventOnGL(new Runnable()
                    {
                        public void run()
                        {
                            PurchaseCallback callback = BillingManager.listener;
                            String purchasedId = productId;
                        }
                    });
                }

                break;
            case REFUNDED:
                break;
            case CANCELED:
                break;
        }
    }

    public void onRestoreTransactionsResult(ResponseCode responseCode)
    {
        if (responseCode == ResponseCode.RESULT_OK)
        {
            SharedPreferences prefs = PMActivity.instance.getPreferences(PMActivity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // commit writes synchronously, so the flag is stored before the pending request
            // finishes; on later runs initialize sees it and skips the restore.
            editor.putBoolean("PMInAppStore.transActionsRestored", true);
            editor.commit();

            // Any OK restore finishes the pending request as succeeded, whether or not a purchase
            // state arrived for it.
            if (BillingManager.pendingPurchase != null)
            {
                BillingManager.pendingPurchase.markSucceeded();
                BillingManager.pendingPurchase = null;
            }
        }
        else if (BillingManager.pendingPurchase != null)
        {
            // A failed restore fails the request with code 3 and puts the response code in the
            // message.
            BillingManager.pendingPurchase.setResult(3, "RestoreTransactions failed: " + responseCode);
            BillingManager.pendingPurchase = null;
        }
    }

    public void onBillingSupported(boolean supported)
    {
        BillingManager.restoring = supported;
    }

    //BillingListener implementation finished
    //-----------------------------------------------------------------
    static
    {
        // Static initialisers run in textual order, so this block runs after the reflective lookup
        // above. The listener is registered before the service is created and started.
        restoring = false;
        pendingPurchase = null;
        queue = new TaskQueue();
        instance = new BillingManager();
        invokeArgs = new Object[5];

        BillingService.setListener(instance);
        billing = new BillingService();
        billing.setContext(PMActivity.instance);
        billing.start();

        // product ids
        productIds = new String[]
                {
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
                        "com.kreamedie.uni.pixeline.stjernehotelletDE.sapphires50",
                };
        // Consecutive codes that line up by index with productIds and productPrices; all three
        // arrays hold 17 entries.
        productCodes = new int[]
                {
                        3735552,    //0 rubies 7
                        3735553,    //1 rubies 15
                        3735554,    //2 rubies 25
                        3735555,    //3 rubies 60
                        3735556,    //4 rubies 110
                        3735557,    //5 rubies 250

                        3735558,    //6 rubies 40 fix
                        3735559,    //7 rubies 75 fix
                        3735560,    //8 rubies 120 fix
                        3735561,    //9 rubies 275 fix
                        3735562,    //10 rubies 500 fix
                        3735563,    //11 rubies 1000 fix

                        3735564,    //12 suncoins 50000
                        3735565,    //13 suncoins 200000

                        3735566,    //14 sapphires 1
                        3735567,    //15 sapphires 10
                        3735568,    //16 sapphires 50
                };

        // prices of the products above
        productPrices = new float[]
                {
                        6, 12, 18, 30, 48, 99,
                        24, 30, 48, 99, 149, 249,
                        99, 125, 6, 48, 99
                };
    }
}
