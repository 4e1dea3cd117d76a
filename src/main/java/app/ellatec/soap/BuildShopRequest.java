/*
 * Sends the BuildShop SOAP call when onDone runs and reports the outcome on the task it is handed.
 * The body carries the session id, shop type and shop number. A failed post passes the inner
 * task's code and message on, and a reply lacking the result element is flagged as an error.
 * Otherwise the result element's child is parsed into a PlayerStatus, which becomes the task value
 * before markReady.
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
 * Listener that, once its queued task runs, posts a EllaTecBuildShop SOAP call and stores the
 * parsed player status as that task's value.
 */
public final class BuildShopRequest implements TaskListener {
    private String endpointUrl, namespace;
    public String sessionId;
    public int shopType, shopNr;

    public BuildShopRequest(String url, String namespace, String sessionId, int shopType, int shopNr) {
        this.endpointUrl = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.shopType = shopType;
        this.shopNr = shopNr;
    }

    @Override
    public void onDone(QueuedTask queuedTask) {
        // Any task other than a QueuedObjectTask makes this cast throw ClassCastException.
        QueuedObjectTask task = (QueuedObjectTask) queuedTask;
        // Fields are read at call time and appended in decimal, so shopType 3 and shopNr 12 give
        // <shopType>3</shopType><shopNr>12</shopNr>.
        QueuedStringTask soapTask = HttpClient.post(
            this.endpointUrl,
            new StringBuffer()
                .append(SoapEnvelope.header)
                .append("<EllaTecBuildShop xmlns=\"")
                .append(this.namespace)
                .append("\">")
                .append("<sessionID>").append(this.sessionId).append("</sessionID>")
                .append("<shopType>").append(this.shopType).append("</shopType>")
                .append("<shopNr>").append(this.shopNr).append("</shopNr>")
                .append("</EllaTecBuildShop>")
                .append(SoapEnvelope.footer)
                .toString(),
            ContentTypes.soap
        );
        soapTask.finish();
        // Checked only after finish; on failure the outer task gets no value and the reply is
        // never parsed.
        if (!soapTask.isReady()) {
            task.setError(soapTask.getCode(), soapTask.getMessage());
            return;
        }
        else
        {
            String content = soapTask.value;
            XmlParser root = new XmlParser(content);
            XmlParser result = XmlParser.findElement(root, "EllaTecBuildShopResult");
            if (result == null) {
                // -500 marks a reply that came back without EllaTecBuildShopResult; the task is
                // then not marked ready.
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
