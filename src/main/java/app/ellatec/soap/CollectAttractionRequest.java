/*
 * Posts the CollectAttraction SOAP call for the stored session and attraction number once onDone
 * fires, then turns the reply into the task's result. A post that is not ready after finish copies
 * its code and message to the task. When the reply has a result element, PlayerStatus.parse reads
 * that element's child, the status is stored as the task value, and markReady follows.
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
 * Posts EllaTecCollectAttraction for one attraction number and puts the parsed player status on
 * the queued task.
 */
public final class CollectAttractionRequest implements TaskListener {
    private String endpointUrl, namespace;
    public String sessionId;
    /**
     * Held as a short, so only -32768..32767 can be sent; it is written in decimal, e.g. 7 becomes
     * <attractionNr>7</attractionNr>.
     */
    public short attractionNr;

    public CollectAttractionRequest(String url, String namespace, String sessionId, short attractionNr) {
        this.endpointUrl = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.attractionNr = attractionNr;
    }

    @Override
    public void onDone(QueuedTask queuedTask) {
        // Throws ClassCastException unless the listener sits on a QueuedObjectTask.
        QueuedObjectTask task = (QueuedObjectTask) queuedTask;
        QueuedStringTask soapTask = HttpClient.post(
            this.endpointUrl,
            new StringBuffer()
                .append(SoapEnvelope.header)
                .append("<EllaTecCollectAttraction xmlns=\"")
                .append(this.namespace)
                .append("\">")
                .append("<sessionID>").append(this.sessionId).append("</sessionID>")
                .append("<attractionNr>").append(this.attractionNr).append("</attractionNr>")
                .append("</EllaTecCollectAttraction>")
                .append(SoapEnvelope.footer)
                .toString(),
            ContentTypes.soap
        );
        soapTask.finish();
        // A post that is not ready leaves task.value untouched and stops here.
        if (!soapTask.isReady()) {
            task.setError(soapTask.getCode(), soapTask.getMessage());
            return;
        }
        else
        {
            String content = soapTask.value;
            XmlParser root = new XmlParser(content);
            XmlParser result = XmlParser.findElement(root, "EllaTecCollectAttractionResult");
            // The reply must contain EllaTecCollectAttractionResult; without it the task gets
            // -500 and markReady is never reached.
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
