/*
 * Posts the FinishAnimal SOAP call with session id, attraction number and payment when onDone
 * runs, and sets the outcome on the task it receives. If the post is not ready after finish, its
 * code and message are copied over. If the reply has a result element, PlayerStatus.parse reads
 * that element's child, the status becomes the task value and the task is marked ready.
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
 * Posts EllaTecFinishAnimal with session, attraction number and payment, and stores the parsed
 * player status on the queued task.
 */
public final class FinishAnimalRequest implements TaskListener {
    private String endpointUrl, namespace;
    public String sessionId;
    public short attractionNr;
    /**
     * An int written in decimal, so payment 250 appears as <payment>250</payment>; negative values
     * keep their minus sign.
     */
    public int payment;

    public FinishAnimalRequest(String url, String namespace, String sessionId, short attractionNr, int payment) {
        this.endpointUrl = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.attractionNr = attractionNr;
        this.payment = payment;
    }

    @Override
    public void onDone(QueuedTask queuedTask) {
        // Only a QueuedObjectTask can be passed in; anything else throws ClassCastException at
        // this cast.
        QueuedObjectTask task = (QueuedObjectTask) queuedTask;
        QueuedStringTask soapTask = HttpClient.post(
            this.endpointUrl,
            new StringBuffer()
                .append(SoapEnvelope.header)
                .append("<EllaTecFinishAnimal xmlns=\"")
                .append(this.namespace)
                .append("\">")
                .append("<sessionID>").append(this.sessionId).append("</sessionID>")
                .append("<attractionNr>").append(this.attractionNr).append("</attractionNr>")
                .append("<payment>").append(this.payment).append("</payment>")
                .append("</EllaTecFinishAnimal>")
                .append(SoapEnvelope.footer)
                .toString(),
            ContentTypes.soap
        );
        soapTask.finish();
        // A failed post returns before the body is parsed, leaving task.value unset.
        if (!soapTask.isReady()) {
            task.setError(soapTask.getCode(), soapTask.getMessage());
            return;
        }
        else
        {
            String content = soapTask.value;
            XmlParser root = new XmlParser(content);
            XmlParser result = XmlParser.findElement(root, "EllaTecFinishAnimalResult");
            // Code -500 means the reply lacked EllaTecFinishAnimalResult; the task then stays
            // not ready.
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
