/*
 * Posts the FinishLot SOAP call, whose body holds only the session id, when onDone runs, and
 * writes the outcome onto the received task. A post that is not ready hands its code and message
 * to the task. When the reply has the result element, PlayerStatus.parse reads that element's
 * child into the task value, after which the task is marked ready.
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
 * Posts EllaTecFinishLot carrying only the session id, and stores the parsed player status on
 * the queued task.
 */
public final class FinishLotRequest implements TaskListener {
    private String endpointUrl, namespace;
    /**
     * Public and read only when onDone builds the body, so a value set after construction is the
     * one sent.
     */
    public String sessionId;

    public FinishLotRequest(String url, String namespace, String sessionId) {
        this.endpointUrl = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }

    @Override
    public void onDone(QueuedTask queuedTask) {
        // Throws ClassCastException unless the task is a QueuedObjectTask.
        QueuedObjectTask task = (QueuedObjectTask) queuedTask;
        QueuedStringTask soapTask = HttpClient.post(
            this.endpointUrl,
            new StringBuffer()
                .append(SoapEnvelope.header)
                .append("<EllaTecFinishLot xmlns=\"")
                .append(this.namespace)
                .append("\">")
                .append("<sessionID>").append(this.sessionId).append("</sessionID>")
                .append("</EllaTecFinishLot>")
                .append(SoapEnvelope.footer)
                .toString(),
            ContentTypes.soap
        );
        soapTask.finish();
        // On failure the task keeps no value and the body is never parsed.
        if (!soapTask.isReady()) {
            task.setError(soapTask.getCode(), soapTask.getMessage());
            return;
        }
        else
        {
            String content = soapTask.value;
            XmlParser root = new XmlParser(content);
            XmlParser result = XmlParser.findElement(root, "EllaTecFinishLotResult");
            // A reply without EllaTecFinishLotResult is reported as -500 and the task is not
            // marked ready.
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
