/*
 * Requests a food update through the UpdateFood SOAP operation when the queued task fires and
 * stores a FoodUpdateResult as the task's object value. Only the session id is sent. The children
 * of the UpdateFoodResult element go to FoodUpdateResult.parse, which fills plate numbers,
 * servings left and the three payouts.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class UpdateFoodRequest implements TaskListener {
    private String endpoint;
    private String namespace;
    public String sessionId;

    public UpdateFoodRequest(String endpoint, String namespace, String sessionId) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }

    @Override
    public final void onDone(QueuedTask mTask) {
        var task = (QueuedObjectTask) mTask;
        var soap = new StringBuilder()
                .append(SoapEnvelope.prefix)
                .append("<UpdateFood xmlns=\"").append(namespace).append("\">")
                .append("<sessionID>").append(sessionId).append("</sessionID>")
                .append("</UpdateFood>")
                .append(SoapEnvelope.suffix)
                .toString();
        var http = HttpClient.post(endpoint, soap, ContentTypes.soap);
        http.finish();
        // An HTTP failure copies the client's code and message into the task and returns before
        // any XML parsing.
        if (!http.isReady()) {
            task.setError(http.getCode(), http.getMessage());
            return;
        }
        var func = new XmlParser(http.value);
        var result = XmlParser.findElement(func, "UpdateFoodResult");
        // The code -500 with a fixed message is used for a reply without UpdateFoodResult; the
        // task is then not marked ready.
        if (result == null) {
            task.setError(-500, "Failed to parse result from soap call.");
            return;
        }
        task.value = FoodUpdateResult.parse(result.getChild());
        task.markReady();
    }
}
