/*
 * Sends an email and a phone in a SetPlayerData SOAP call once the queued task fires and stores
 * the integer reply as the task's int value. Both strings pass through escapeXml before insertion,
 * and the envelope is posted. The text of SetPlayerDataResult is then parsed as the value.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class SetPlayerDataRequest implements TaskListener {
    private String endpoint;
    private String namespace;
    public String sessionId;
    public String email;
    public String phone;

    public SetPlayerDataRequest(String endpoint, String namespace, String sessionId, String email, String phone) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.email = email;
        this.phone = phone;
    }

    @Override
    public final void onDone(QueuedTask mTask) {
        var task = (QueuedIntTask) mTask;
        var soap = new StringBuilder()
                .append(SoapEnvelope.prefix)
                .append("<SetPlayerData xmlns=\"").append(namespace).append("\">")
                .append("<sessionID>").append(sessionId).append("</sessionID>")
                .append("<email>").append(escapeXml(email)).append("</email>")
                .append("<phone>").append(escapeXml(phone)).append("</phone>")
                .append("</SetPlayerData>")
                .append(SoapEnvelope.suffix)
                .toString();
        var http = HttpClient.post(endpoint, soap, ContentTypes.soap);
        http.finish();
        // On an HTTP failure the task receives the client's code and message, and the reply body
        // is never parsed.
        if (!http.isReady()) {
            task.setError(http.getCode(), http.getMessage());
            return;
        }
        var func = new XmlParser(http.value);
        var result = XmlParser.findElement(func, "SetPlayerDataResult");
        if (result == null) {
            task.setError(-500, "Failed to parse result from soap call.");
            return;
        }
        // Integer.parseInt throws NumberFormatException for non-numeric result text, which leaves
        // the task neither ready nor in error here.
        task.value = Integer.parseInt(result.getContent());
        task.markReady();
    }

    // Escapes user-entered text for an XML element body; null passes through unchanged.
    private static String escapeXml(String text) {
        if (text == null) return null;
        // & must be replaced first, or the &lt; and &gt; just added would become &amp;lt; and
        // &amp;gt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
