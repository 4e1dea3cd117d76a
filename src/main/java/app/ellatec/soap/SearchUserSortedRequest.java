/*
 * Sends a SearchUserSorted SOAP call when the queued task fires and stores the users found as the
 * task's object-array value. The constructor captures every search parameter. onDone writes them
 * in a fixed element order, escaping the three free-text fields, posts the envelope, and parses
 * the children of SearchUserSortedResult with NestedRecordParser.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectArrayTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class SearchUserSortedRequest implements TaskListener {
    private String endpoint;
    private String namespace;
    public String sessionId;
    public int orderBy;
    public String userName;
    public String phone;
    public String email;
    public int maxNr;

    public SearchUserSortedRequest(String endpoint, String namespace, String sessionId, int orderBy, String userName, String phone, String email, int maxNr) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.orderBy = orderBy;
        this.userName = userName;
        this.phone = phone;
        this.email = email;
        this.maxNr = maxNr;
    }

    @Override
    public final void onDone(QueuedTask mTask) {
        // The cast requires a QueuedObjectArrayTask; another task type throws ClassCastException.
        var task = (QueuedObjectArrayTask) mTask;
        var soap = new StringBuilder()
                .append(SoapEnvelope.prefix)
                .append("<SearchUserSorted xmlns=\"").append(namespace).append("\">")
                .append("<sessionID>").append(sessionId).append("</sessionID>")
                .append("<orderBy>").append(orderBy).append("</orderBy>")
                .append("<userName>").append(escapeXml(userName)).append("</userName>")
                .append("<phone>").append(escapeXml(phone)).append("</phone>")
                .append("<email>").append(escapeXml(email)).append("</email>")
                .append("<maxNr>").append(maxNr).append("</maxNr>")
                .append("</SearchUserSorted>")
                .append(SoapEnvelope.suffix)
                .toString();
        var http = HttpClient.post(endpoint, soap, ContentTypes.soap);
        http.finish();
        // If the exchange is not ready after finish(), the task gets the HTTP code and message and
        // no parsing happens.
        if (!http.isReady()) {
            task.setError(http.getCode(), http.getMessage());
            return;
        }
        var func = new XmlParser(http.value);
        var result = XmlParser.findElement(func, "SearchUserSortedResult");
        if (result == null) {
            task.setError(-500, "Failed to parse result from soap call.");
            return;
        }
        // value is assigned before markReady, so the task is never marked ready without its
        // records.
        task.value = NestedRecordParser.parseNestedRecords(result.getChild());
        task.markReady();
    }

    // Escapes user-entered text for an XML element body; null passes through unchanged.
    private static String escapeXml(String text) {
        if (text == null) return null;
        // & must be replaced first so the ampersands added by the later replacements are not
        // escaped again: "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
