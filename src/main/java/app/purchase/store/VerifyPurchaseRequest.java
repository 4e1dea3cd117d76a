/*
 * Builds a SOAP VerifyPurchase body from the six fields and posts it synchronously to the
 * endpoint. The response becomes a boolean that is true only when the VerifyPurchaseResult element
 * holds "true", ignoring case. Transport failures copy the HTTP task's code and message onto the
 * verification task. VerificationClient creates one instance per attempt and retries attempts that
 * end not ready.
 */
package app.purchase.store;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedBooleanTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class VerifyPurchaseRequest implements TaskListener {
    private String endpoint;

    public String clientPlatform;

    public String payload;

    public String iapId;

    public String receipt1;

    public String receipt2;

    public VerifyPurchaseRequest(
        String endpoint,
        String clientPlatform,
        String payload,
        String iapId,
        String receipt1,
        String receipt2
    ) {
        this.endpoint = endpoint;
        this.clientPlatform = clientPlatform;
        this.payload = payload;
        this.iapId = iapId;
        this.receipt1 = receipt1;
        this.receipt2 = receipt2;
    }

    // Escapes text placed inside an XML element
    private static String escape(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public final void onDone(QueuedTask event) {
        QueuedBooleanTask verification = (QueuedBooleanTask)event;

        // Prepare a soap request to POST to the verification service
        String body = SoapEnvelope.prefix;
        body += "<VerifyPurchase xmlns=\"http://verify.example/\">";
        body += "<clientPlatform>" + escape(clientPlatform) + "</clientPlatform>";
        body += "<payload>" + escape(payload) + "</payload>";
        body += "<iapID>" + escape(iapId) + "</iapID>";
        body += "<receipt1>" + escape(receipt1) + "</receipt1>";
        body += "<receipt2>" + escape(receipt2) + "</receipt2>";
        body += "</VerifyPurchase>";
        body += SoapEnvelope.suffix;

        // Run the request in the current thread
        QueuedStringTask response = HttpClient.post(endpoint, body, ContentTypes.soap);

        // Blocks until the post completes, so the outcome is known before onDone returns.
        response.finish();

        if (!response.isReady()) {
            // The verification task is left not ready, which VerificationClient treats as a failed
            // attempt to retry.
            verification.setError(response.getCode(), response.getMessage());
        } else {
            // Marked ready even when the value is false; VerificationClient reads ready with false
            // as a rejected receipt, not as a transport failure.
            verification.value = "true".equals(XmlParser.findElement(new XmlParser(response.value), "VerifyPurchaseResult").getContent().toLowerCase());
            verification.markReady();
            return;
        }
    }
}
