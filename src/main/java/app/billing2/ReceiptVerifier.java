/*
 * Checks a purchase receipt with a remote service, retries while that service cannot be reached,
 * and reports the outcome both as a return code and on a task.
 */
package app.billing2;

import app.zenrivel.FramePacer;
import app.worker.BoolResult;
import app.worker.Task;

public final class ReceiptVerifier
{
  public String url;

  public ReceiptVerifier(String address)
  {
    url = address;
  }

  /**
   * Returns 2 when accepted, 1 when rejected (info gets code 4), 0 when unreachable (info gets
   * code 5); info may be null.
   */
  public final int verify(Task info, String clientPlatform, String uid, String productId, String json, String signature)
  {
    boolean checked = false;
    int ticketCount = 3;

    while (!checked)
    {
      BoolResult verifyTask = new BoolResult();
      verifyTask.setListener(new VerifyPurchaseJob(url, clientPlatform, uid, productId, json, signature));
      verifyTask.complete();

      if (!verifyTask.isRunning())
      {
        try
        {
          FramePacer.waitFor(1500L);
        }
        catch (Exception ex)
        {
        }
        // ticketCount counts the retries left. It starts at 3, failures at 3, 2 and 1 each
        // decrement it, and a fourth failure at 0 gives up, so there are at most four attempts
        // with a waitFor pause after each failure.
        if (ticketCount < 0)
        {
          checked = false;
          continue;
        }
        else if (ticketCount > 0) // Try a number of times
        {
          --ticketCount;
          checked = false;
          continue;
        }
        else if (ticketCount == 0) // Out of tries
        {
          if (info != null)
          {
            info.setResult(5, "Verfication server could not be contacted.");
          }
          return 0;
        }
      }
      else if (!verifyTask.value)
      {
        if (info != null)
        {
          info.setResult(4, "Verfication server did not accept the receipt.");
        }
        return 1;
      }
      else checked = true;
    }
    return 2;
  }
}
