/*
 * Checks a purchase receipt by running a VerifyRequest listener on a BooleanTask, retrying when
 * the call does not succeed. verify returns one of three constants. When it is given a task,
 * verify also records a failure on it: code 4 when the server rejects the receipt and code 5 when
 * the retries run out.
 */
package app.billing;

import app.task.BooleanTask;
import app.task.Task;
import app.timing.FrameLimiter;

public final class VerifyClient
{
    // address of the verification service
    public String url;

    public VerifyClient(String url)
    {
        this.url = url;
    }

    public final int verify(Task task, String clientPlatform, String payload, String iapId, String receiptData, String receiptSignature)
    {
        BooleanTask verifyRequest = null;

        // Retry budget. Each failed attempt sleeps for 1500, then either counts i down and loops
        // or, once i is zero, gives up; starting from 3, that makes four attempts in all.
        int i = 3;

        while (verifyRequest == null)
        {
            verifyRequest = new BooleanTask();
            verifyRequest.setListener(new VerifyRequest(this.url, clientPlatform, payload, iapId, receiptData, receiptSignature));
            verifyRequest.cancel();

            if (!verifyRequest.isSucceeded())
            {
                try
                {
                    FrameLimiter.sleepFor(1500);
                }
                catch (Exception e) {}
                if (i < 0)
                {
                    verifyRequest = null;
                }
                else if (i > 0)
                {
                    verifyRequest = null;
                    i--;
                }
                else if (i == 0)
                {
                    if(task != null)
                    {
                        task.setResult(5, "Verfication server could not be contacted.");
                    }
                    return VERIFY_FAILED_COULD_NOT_CONTACT;
                }
            }
            else if (!verifyRequest.value)
            {
                // A succeeded call with a false value means the server answered and refused, so it
                // is reported apart from a contact failure and is not retried.
                if (task != null)
                {
                    task.setResult(4, "Verfication server did not accept the receipt.");
                }
                return VERIFY_FAILED_INVALID;
            }
        }
        // Reached only when the loop ends with a succeeded request whose value is true.
        return VERIFY_SUCCESS;
    }

    public static final int VERIFY_SUCCESS = 2;
    public static final int VERIFY_FAILED_INVALID = 1;
    public static final int VERIFY_FAILED_COULD_NOT_CONTACT = 0;
}
