package app.purchase.store;

import app.frame.FrameLimiter;
import app.tasks.QueuedBooleanTask;
import app.tasks.QueuedTask;

/**
 * Verification client that invokes an online service for receipt verification.
 */
public final class VerificationClient {
    public String url;

    public VerificationClient(String url) {
        this.url = url;
    }

    /**
     * Verifies the authenticity of a signed transaction.
     * @param callback The task that receives an error if the verification fails. Can be null.
     * @param clientPlatform The verification source platform
     * @param payload The payload sent along with the receipt.
     * @param iapId The transaction id.
     * @param receipt1 The signed transaction receipt.
     * @param receipt2 The transaction signature.
     * @return 0 if the server could not be contacted, 1 if the receipt was rejected, or 2 if it was accepted.
     */
    public final int verifyWithServer(
        QueuedTask callback,
        String clientPlatform,
        String payload,
        String iapId,
        String receipt1,
        String receipt2
    ) {
        // Start with no request
        QueuedBooleanTask startTask = null;

        int backoff = 3;

        while (startTask == null) {
            // Create a new request
            startTask = new QueuedBooleanTask();
            startTask.setListener(new VerifyPurchaseRequest(
                url,
                clientPlatform,
                payload,
                iapId,
                receipt1,
                receipt2
            ));

            // Block on the current thread
            startTask.finish();

            if (!startTask.isReady()) {
                try {
                    FrameLimiter.sleepFor(1500L);
                } catch (Exception e) {
                    // Ignore
                }

                // If the request failed, wait and retry
                if (backoff < 0) {
                    startTask = null;
                    continue;
                }

                if (backoff > 0) {
                    // Retry a few times
                    backoff--;
                    startTask = null;
                    continue;
                }

                if (backoff == 0) {
                    // Transmission error, we're done
                    if (callback != null) {
                        callback.setError(5, "Verfication server could not be contacted.");
                    }

                    return 0;
                }
            } else {
                if (!startTask.value) {
                    if (callback != null) {
                        callback.setError(4, "Verfication server did not accept the receipt.");
                    }

                    return 1;
                }
            }
        }

        return 2;
    }
}
