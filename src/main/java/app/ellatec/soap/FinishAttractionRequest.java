/*
 * Sends the FinishAttraction SOAP call for one attraction and a payment once onDone is called, and
 * reports back through the same task. The payload holds session id, attraction number and payment
 * in that order. A post that is not ready forwards its code and message. A reply carrying the
 * result element yields a PlayerStatus, parsed from that element's child, which becomes the task
 * value before markReady.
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
 * Posts EllaTecFinishAttraction for one attraction with a payment; the parsed player status
 * becomes the task value.
 */
public final class FinishAttractionRequest implements TaskListener {
    private String endpointUrl, namespace;
    public String sessionId;
    public short attractionNr;
    /**
     * Appended in decimal after the attraction number, so attractionNr 2 with payment 40 gives
     * <attractionNr>2</attractionNr><payment>40</payment>.
     */
    public int payment;

    public FinishAttractionRequest(String url, String namespace, String sessionId, short attractionNr, int payment) {
        this.endpointUrl = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.attractionNr = attractionNr;
        this.payment = payment;
    }

    @Override
    public void onDone(QueuedTask queuedTask) {
        // The cast throws ClassCastException unless the task is a QueuedObjectTask.
        QueuedObjectTask task = (QueuedObjectTask) queuedTask;
        QueuedStringTask soapTask = HttpClient.post(
            this.endpointUrl,
            new StringBuffer()
                .append(SoapEnvelope.header)
                .append("<EllaTecFinishAttraction xmlns=\"")
                .append(this.namespace)
                .append("\">")
                .append("<sessionID>").append(this.sessionId).append("</sessionID>")
                .append("<attractionNr>").append(this.attractionNr).append("</attractionNr>")
                .append("<payment>").append(this.payment).append("</payment>")
                .append("</EllaTecFinishAttraction>")
                .append(SoapEnvelope.footer)
                .toString(),
            ContentTypes.soap
        );
        soapTask.finish();
        // Nothing is parsed when the post is not ready; the inner code and message are passed on
        // unchanged.
        if (!soapTask.isReady()) {
            task.setError(soapTask.getCode(), soapTask.getMessage());
            return;
        }
        else
        {
            String content = soapTask.value;
            XmlParser root = new XmlParser(content);
            XmlParser result = XmlParser.findElement(root, "EllaTecFinishAttractionResult");
            // Without EllaTecFinishAttractionResult the task gets -500, keeps no value and is
            // never marked ready.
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
