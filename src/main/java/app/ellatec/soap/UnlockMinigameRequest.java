/*
 * Sends minigameId in an UnlockMinigame SOAP call when the queued task fires and returns the
 * resulting PlayerStatus as the task's object value. onDone builds the envelope from the
 * namespace, session id and minigameId and posts it. It then parses the children of
 * UnlockMinigameResult.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class UnlockMinigameRequest implements TaskListener {
    private String endpoint;
    private String namespace;
    public String sessionId;
    public int minigameId;

    public UnlockMinigameRequest(String endpoint, String namespace, String sessionId, int minigameId) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.minigameId = minigameId;
    }

    @Override
    public final void onDone(QueuedTask mTask) {
        var task = (QueuedObjectTask) mTask;
        var soap = new StringBuilder()
                .append(SoapEnvelope.prefix)
                .append("<UnlockMinigame xmlns=\"").append(namespace).append("\">")
                .append("<sessionID>").append(sessionId).append("</sessionID>")
                .append("<minigameId>").append(minigameId).append("</minigameId>")
                .append("</UnlockMinigame>")
                .append(SoapEnvelope.suffix)
                .toString();
        var http = HttpClient.post(endpoint, soap, ContentTypes.soap);
        http.finish();
        // When the HTTP exchange is not ready after finish(), its code and message become the
        // task's error and parsing is skipped.
        if (!http.isReady()) {
            task.setError(http.getCode(), http.getMessage());
            return;
        }
        var func = new XmlParser(http.value);
        var result = XmlParser.findElement(func, "UnlockMinigameResult");
        if (result == null) {
            task.setError(-500, "Failed to parse result from soap call.");
            return;
        }
        // value is assigned before markReady, so the task is never reported ready without the
        // parsed status.
        task.value = PlayerStatus.parse(result.getChild());
        task.markReady();
    }
}
