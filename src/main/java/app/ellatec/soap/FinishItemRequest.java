/*
 * Posts the FinishItem SOAP call naming an attraction, one item slot in it and a payment when
 * onDone runs, and stores the outcome on the task passed in. The post's own code and message are
 * copied when it is not ready. Otherwise the child of the reply's result element is parsed with
 * PlayerStatus.parse, saved as the task value, and followed by markReady.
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
 * Posts EllaTecFinishItem naming one item slot within an attraction, plus a payment, and
 * returns the parsed player status through the task.
 */
public final class FinishItemRequest implements TaskListener {
    private String endpointUrl, namespace;
    public String sessionId;
    /**
     * Both are shorts, so each must lie in -32768..32767; they are written in decimal, e.g.
     * attractionNr 1 and slotId 3 as <attractionNr>1</attractionNr><slotId>3</slotId>.
     */
    public short attractionNr, slotId;
    public int payment;

    public FinishItemRequest(String url, String namespace, String sessionId, short attractionNr, short slotId, int payment) {
        this.endpointUrl = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.attractionNr = attractionNr;
        this.slotId = slotId;
        this.payment = payment;
    }

    @Override
    public void onDone(QueuedTask queuedTask) {
        // Any task type other than QueuedObjectTask throws ClassCastException here.
        QueuedObjectTask task = (QueuedObjectTask) queuedTask;
        // Tags follow a fixed order: sessionID, attractionNr, slotId, payment.
        QueuedStringTask soapTask = HttpClient.post(
            this.endpointUrl,
            new StringBuffer()
                .append(SoapEnvelope.header)
                .append("<EllaTecFinishItem xmlns=\"")
                .append(this.namespace)
                .append("\">")
                .append("<sessionID>").append(this.sessionId).append("</sessionID>")
                .append("<attractionNr>").append(this.attractionNr).append("</attractionNr>")
                .append("<slotId>").append(this.slotId).append("</slotId>")
                .append("<payment>").append(this.payment).append("</payment>")
                .append("</EllaTecFinishItem>")
                .append(SoapEnvelope.footer)
                .toString(),
            ContentTypes.soap
        );
        soapTask.finish();
        // A post that is not ready returns early and leaves task.value unset.
        if (!soapTask.isReady()) {
            task.setError(soapTask.getCode(), soapTask.getMessage());
            return;
        }
        else
        {
            String content = soapTask.value;
            XmlParser root = new XmlParser(content);
            XmlParser result = XmlParser.findElement(root, "EllaTecFinishItemResult");
            // -500 is set when EllaTecFinishItemResult is absent from the reply; markReady is
            // then skipped.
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
