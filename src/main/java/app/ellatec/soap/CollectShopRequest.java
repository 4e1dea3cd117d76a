/*
 * Posts the CollectShop SOAP call for one shop number when onDone is invoked and writes the result
 * onto that task. Failures of the post are forwarded with their own code and message, and a reply
 * missing the result element is flagged -500. When the result element is found, its child goes
 * through PlayerStatus.parse into task.value before markReady.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

/**
 * Posts EllaTecCollectShop for one shop number; the parsed player status becomes the queued
 * task's value.
 */
public final class CollectShopRequest implements TaskListener {
    private String endpointUrl, namespace;
    public String sessionId;
    /**
     * A short, so only -32768..32767 fit; written in decimal, e.g. 4 gives <shopNr>4</shopNr>.
     */
    public short shopNr;

    public CollectShopRequest(String url, String namespace, String sessionId, short shopNr) {
        this.endpointUrl = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.shopNr = shopNr;
    }

    @Override
    public void onDone(QueuedTask queuedTask) {
        // Needs a QueuedObjectTask; other task types fail here with ClassCastException.
        QueuedObjectTask task = (QueuedObjectTask) queuedTask;
        QueuedStringTask soapTask = HttpClient.post(
            this.endpointUrl,
            new StringBuffer()
                .append(SoapEnvelope.header)
                .append("<EllaTecCollectShop xmlns=\"")
                .append(this.namespace)
                .append("\">")
                .append("<sessionID>").append(this.sessionId).append("</sessionID>")
                .append("<shopNr>").append(this.shopNr).append("</shopNr>")
                .append("</EllaTecCollectShop>")
                .append(SoapEnvelope.footer)
                .toString(),
            ContentTypes.soap
        );
        soapTask.finish();
        if (!soapTask.isReady()) {
            task.setError(soapTask.getCode(), soapTask.getMessage());
            return;
        }
        else
        {
            String content = soapTask.value;
            XmlParser root = new XmlParser(content);
            XmlParser result = XmlParser.findElement(root, "EllaTecCollectShopResult");
            // A reply lacking the result element ends here with -500 and no ready mark.
            if (result == null) {
                task.setError(-500, "Failed to parse result from soap call.");
                return;
            }
            else
            {
                task.value = PlayerStatus.parse(result.getChild());
                task.markReady();
            }
        }
    }
}
