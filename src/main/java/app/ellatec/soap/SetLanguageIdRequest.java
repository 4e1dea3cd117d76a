/*
 * Sends languageId through the SetLanguageId SOAP operation when the queued task fires and returns
 * the reply as a PlayerStatus object value. The session id goes in sessionID and languageId in
 * languageID, and the request is posted and finished. The children of the SetLanguageIdResult
 * element are then parsed.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class SetLanguageIdRequest implements TaskListener {
    private String endpoint;
    private String namespace;
    public String sessionId;
    public int languageId;

    public SetLanguageIdRequest(String endpoint, String namespace, String sessionId, int languageId) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.languageId = languageId;
    }

    @Override
    public final void onDone(QueuedTask mTask) {
        // The task must be a QueuedObjectTask, since the parsed PlayerStatus is stored as a plain
        // object; any other type fails the cast.
        var task = (QueuedObjectTask) mTask;
        var soap = new StringBuilder()
                .append(SoapEnvelope.prefix)
                .append("<SetLanguageId xmlns=\"").append(namespace).append("\">")
                .append("<sessionID>").append(sessionId).append("</sessionID>")
                .append("<languageID>").append(languageId).append("</languageID>")
                .append("</SetLanguageId>")
                .append(SoapEnvelope.suffix)
                .toString();
        var http = HttpClient.post(endpoint, soap, ContentTypes.soap);
        http.finish();
        if (!http.isReady()) {
            task.setError(http.getCode(), http.getMessage());
            return;
        }
        var func = new XmlParser(http.value);
        var result = XmlParser.findElement(func, "SetLanguageIdResult");
        // An HTTP success without SetLanguageIdResult sets error -500 with a fixed message and
        // leaves value unset.
        if (result == null) {
            task.setError(-500, "Failed to parse result from soap call.");
            return;
        }
        task.value = PlayerStatus.parse(result.getChild());
        task.markReady();
    }
}
