/*
 * Handles in-app purchases through a store billing service: the class is that service's observer,
 * wraps each purchase in a Task, and settles the task from the service's callbacks. A purchase
 * task, when run on the shared queue, becomes the single pendingPurchase and sends the request.
 * onRequestResponse, onPurchaseStateChanged and onRestoreTransactionsResponse then finish it, with
 * markRunning for success or setResult with a code for failure, and set the slot back to null when
 * they do. Receipts are checked by ReceiptVerifier through verifyPurchase. initialize has to run
 * before buying so that the client id, verifier and listener are set; the product catalogue comes
 * from static tables, not from the store.
 */
package app.billing2;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;

import app.worker.CompletionListener;
import app.worker.ObjectArrayResult;
import app.worker.Task;
import app.worker.TaskQueue;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.store.BillingObserver;
import dk.torlatro.android.store.BillingRequest;
import dk.torlatro.android.store.BillingService;
import dk.torlatro.android.store.PurchaseState;
import dk.torlatro.android.store.ResponseCode;

import java.lang.reflect.Method;

public final class BillingManager implements BillingObserver
{

  /**
   * Stays null until initialize runs; verifyPurchase checks for that case.
   */
  private static ReceiptVerifier verifier;
  static String clientId;
  static String[] productIds;

  /**
   * The request is sent only when the returned task's listener runs on pendingTasks, and that run
   * also makes the task the pendingPurchase that the billing callbacks later settle.
   */
  public static Task createPurchaseTask(final String productId)
  {
    Task task = new PurchaseTask();
    task.setScheduler(pendingTasks);
    task.setListener(new CompletionListener()
    {
      @Override
      public void onComplete(Task result)
      {
        pendingPurchase = (PurchaseTask) result;
        // A false return means the request could not be sent, so the task fails at once with code
        // 3 and the slot is cleared so no later callback touches it.
        if (!billingService.requestPurchase(productId, clientId))
        {
          result.setResult(3, "PMInAppPurchase not supported");
          pendingPurchase = null;
        }
      }
    });
    return task;
  }

  public static void restoreTransactions()
  {
    BillingManager.billingService.restoreTransactions();
  }

  /**
   * Sets the listener and the client id that purchase requests and verification send, then
   * schedules a startup task that restores transactions until one restore has succeeded.
   */
  public static void initialize(PurchaseListener purchaseListener, String gameId)
  {
    listener = purchaseListener;
    clientId = gameId;
    verifier = new ReceiptVerifier("http://receipts.example/verify.asmx");
    // The startup task occupies pendingPurchase, so the restore response settles it just as it
    // would a purchase.
    pendingPurchase = new PurchaseTask();
    pendingPurchase.setScheduler(pendingTasks);
    pendingPurchase.setListener(new CompletionListener()
    {
      @Override
      public void onComplete(Task instance)
      {
        // getPreferences(0) is the activity's private preferences; only
        // onRestoreTransactionsResponse writes this flag, and only on RESULT_OK.
        if (!PMActivity.instance.getPreferences(0).getBoolean("PMInAppStore.transActionsRestored", false))
        {
          restoreTransactions();
        }
      }
    });
    pendingPurchase.start5();
  }

  /**
   * Builds the catalogue locally from the static tables. Item i pairs productIds[i] with
   * productPrices[i]; for example, item 0 gets value 6 and the string "6.0", so both arrays must
   * keep the same length.
   */
  public static ObjectArrayResult createProductsTask()
  {
    ObjectArrayResult task = new ObjectArrayResult();
    task.setImmediate(true);
    task.setListener(new CompletionListener()
    {
      @Override
      public void onComplete(Task result)
      {
        ObjectArrayResult result2 = (ObjectArrayResult) result;
        StoreItem[] items = new StoreItem[productIds.length];
        for (int i = 0; i < productIds.length; ++i)
        {
          items[i] = new StoreItem(productIds[i], productIds[i], productPrices[i], "" + productPrices[i], "DKK");
        }
        result2.value = items;
        // markRunning is the success signal used throughout; failures go through setResult
        // instead.
        result.markRunning();
      }
    });
    return task;
  }

  /**
   * Returns a task that succeeds as soon as its listener runs and does no work.
   */
  public static Task createNoopTask()
  {
    Task task = new Task();
    task.setListener(new CompletionListener()
    {
      @Override
      public void onComplete(Task instance)
      {
        instance.markRunning();
      }
    });
    return task;
  }
  private static boolean restoreEnabled;
  private static BillingManager instance;
  /**
   * Parameter types of Activity.startIntentSender(IntentSender, Intent, int, int, int), looked up
   * by reflection in the static block.
   */
  private static final Class[] intentSenderParams = new Class[] { IntentSender.class, Intent.class, Integer.TYPE, Integer.TYPE, Integer.TYPE };
  /**
   * Argument buffer reused by the reflective call and filled afresh on each startPurchaseIntent.
   */
  private static Object[] intentArgs = new Object[5];
  /**
   * Null when the lookup failed; startPurchaseIntent then falls back to PendingIntent.send.
   */
  private static Method startIntentSenderMethod;
  static BillingService billingService;
  /**
   * The one purchase in flight; a callback that finishes it sets it to null, so later responses
   * for that purchase are ignored.
   */
  static PurchaseTask pendingPurchase;
  /**
   * Queue that runs purchase tasks and the startup restore task.
   */
  private static TaskQueue pendingTasks;
  private static int[] productCodes;
  static PurchaseListener listener;
  static float[] productPrices;

  /**
   * Runs on first use of the class and needs PMActivity.instance to be set already, because it
   * reflects on that object's class and hands it to the service as context. The observer is
   * registered before the service starts.
   */
  static
  {
    pendingTasks = new TaskQueue();
    instance = new BillingManager();
    pendingPurchase = null;
    restoreEnabled = false;
    try
    {
      startIntentSenderMethod = PMActivity.instance.getClass().getMethod("startIntentSender", intentSenderParams);
    }
    catch (SecurityException e)
    {
      startIntentSenderMethod = null;
    }
    catch (NoSuchMethodException e)
    {
      startIntentSenderMethod = null;
    }
    BillingService.setObserver(instance);
    billingService = new BillingService();
    BillingManager.billingService.setContext(PMActivity.instance);
    BillingManager.billingService.start();
    // productIds, productCodes and productPrices are parallel tables of 17 entries each, matched
    // by index.
    productIds = new String[]{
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
    productCodes = new int[]{
            0x390000, 0x390001, 0x390002, 0x390003, 0x390004, 0x390005,
            0x390006, 0x390007, 0x390008, 0x390009, 0x39000a, 0x39000b,
            0x39000c, 0x39000d, 0x39000e, 0x39000f, 0x390010
    };
    productPrices = new float[]{
            6f, 12f, 18f, 30f, 48f, 99f,
            24f, 30f, 48f, 99f, 149f, 249f,
            99f, 125f,
            6f, 48f, 99f
    };
  }

  /**
   * Returns the verifier's verdict: 0 when the server is unreachable, 1 when rejected, 2 when
   * accepted; on 0 and 1 the verifier also fails pendingPurchase with code 5 or 4.
   */
  @Override
  public final int verifyPurchase(String jsonData, String signature)
  {
    if (verifier != null)
    {
      return verifier.verify(pendingPurchase, "android", clientId, "", jsonData, signature);
    }
    return 2; // Accepted without verification
  }

  /**
   * Opens the store's purchase screen from the activity; the reflective call passes zero for the
   * flag mask, the flag values and the extra flags.
   */
  @Override
  public final void startPurchaseIntent(PendingIntent purchaseIntent, Intent purchaseIntentExtras)
  {
    if (startIntentSenderMethod != null)
    {
      try
      {
        intentArgs[0] = purchaseIntent.getIntentSender();
        intentArgs[1] = purchaseIntentExtras;
        intentArgs[2] = Integer.valueOf(0);
        intentArgs[3] = Integer.valueOf(0);
        intentArgs[4] = Integer.valueOf(0);
        startIntentSenderMethod.invoke(PMActivity.instance, intentArgs);
      }
      catch (Exception ex)
      {
      }
    }
    else
    {
      try
      {
        // Fallback used when startIntentSender was not found: sends the PendingIntent with the
        // activity as context and request code 0.
        purchaseIntent.send(PMActivity.instance, 0, purchaseIntentExtras);
      }
      catch (PendingIntent.CanceledException ex)
      {
      }
    }
  }

  /**
   * Maps a billing response onto pendingPurchase's result codes: 1 for an unavailable item, 2 for
   * a user cancel, 3 for service, billing or developer errors, with the request description added.
   */
  @Override
  public final void onRequestResponse(BillingRequest request, ResponseCode responseCode)
  {
    switch (responseCode)
    {
      case RESULT_ITEM_UNAVAILABLE:
      {
        if (pendingPurchase != null)
        {
          pendingPurchase.setResult(1, "Item ID did not exist on market.");
          pendingPurchase = null;
        }
        break;
      }
      case RESULT_USER_CANCELED:
      {
        if (pendingPurchase != null)
        {
          pendingPurchase.setResult(2, "Purchase cancelled.");
          pendingPurchase = null;
        }
        break;
      }
      case RESULT_SERVICE_UNAVAILABLE:
      case RESULT_BILLING_UNAVAILABLE:
      case RESULT_DEVELOPER_ERROR:
      case RESULT_ERROR:
      {
        if (pendingPurchase != null)
        {
          pendingPurchase.setResult(3, responseCode + ": " + request.description);
          pendingPurchase = null;
        }
        break;
      }
      // RESULT_OK finishes the purchase only if onPurchaseStateChanged has already flagged it;
      // otherwise a transaction restore starts and onRestoreTransactionsResponse settles the task.
      case RESULT_OK:
      {
        if (pendingPurchase != null)
        {
          if (pendingPurchase.purchased)
          {
            pendingPurchase.markRunning();
            pendingPurchase = null;
          }
          else billingService.restoreTransactions();
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Flags pendingPurchase as purchased on any state change before the switch runs, so a later
   * RESULT_OK completes it.
   */
  @Override
  public final void onPurchaseStateChanged(PurchaseState purchaseState, final String orderId)
  {
    if (pendingPurchase != null)
    {
      pendingPurchase.purchased = true;
    }
    switch (purchaseState)
    {
      case PURCHASED:
      {
        if (listener != null)
        {
          PMActivity.instance.queueEventOnGL(new Runnable()
          {
            @Override
            public void run()
            {
              PurchaseListener target = listener;
              String purchasedId = orderId;
            }
          });
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * On RESULT_OK, stores the restore flag so initialize skips the restore next time, then
   * completes pendingPurchase; any other code fails it with code 3.
   */
  @Override
  public final void onRestoreTransactionsResponse(ResponseCode responseCode)
  {
    if (responseCode == ResponseCode.RESULT_OK)
    {
      SharedPreferences.Editor editor = PMActivity.instance.getPreferences(0).edit();
      editor.putBoolean("PMInAppStore.transActionsRestored", true);
      editor.commit();
      if (pendingPurchase != null)
      {
        pendingPurchase.markRunning();
        pendingPurchase = null;
      }
    }
    else
    {
      if (pendingPurchase != null)
      {
        pendingPurchase.setResult(3, "RestoreTransactions failed: " + responseCode);
        pendingPurchase = null;
      }
    }
  }

  @Override
  public final void setRestoreEnabled(boolean flag)
  {
    restoreEnabled = flag;
  }

}
