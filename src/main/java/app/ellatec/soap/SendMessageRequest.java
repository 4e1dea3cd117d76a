/*
 * Runs as the listener of a QueuedObjectTask and performs a sendMsg SOAP call built from the
 * values stored at construction. onDone builds the envelope, posts it, and then fills the task
 * with either the decoded result child or an error. The task must be a QueuedObjectTask, and
 * string fields are escaped before they go into the XML.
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

public final class SendMessageRequest implements TaskListener {

    private String serviceUrl;
    private String namespace;
    public String sessionId;
    public int toUserId;
    public int messageId;
    public short textId;

    /**
     * The constructor only stores its arguments; nothing is sent until onDone runs. toUserID is
     * kept in the field toUserId.
     */
    public SendMessageRequest(String serviceUrl, String namespace, String sessionId, int toUserID, int messageId, short textId) {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.toUserId = toUserID;
        this.messageId = messageId;
        this.textId = textId;
    }

    @Override
    public final void onDone(QueuedTask task) {
        // The cast throws ClassCastException if the listener is attached to any task type other
        // than QueuedObjectTask. Numeric fields go into the envelope as decimal text without
        // escaping.
        QueuedObjectTask return_task = (QueuedObjectTask) task;
        // Creating the call
        String soapRequest = SoapEnvelope.header + "" + "<sendMsg xmlns=\"" + escapeXml(namespace) + "\">" + "<sessionID>" + escapeXml(sessionId) + "</sessionID>" + "<toUserID>" + toUserId + "</toUserID>" + "<messageId>" + messageId + "</messageId>" + "<textId>" + textId + "</textId>" + "</sendMsg>" + SoapEnvelope.footer;

        // Sending the call to the server
        QueuedStringTask r = HttpClient.post(serviceUrl, soapRequest, ContentTypes.soap);
        // finish() is called on the HTTP task before its ready state is read.
        r.finish();

        // Parsing the result
        if (!r.isReady()) {
            // A transport failure passes the HTTP task's code and message on unchanged.
            return_task.setError(r.getCode(), r.getMessage());
        } else {
            String response = r.value;
            XmlParser parser = XmlParser.findElement(new XmlParser(response), "sendMsgResult");
            if (parser == null) {
                // -500 marks a reply that arrived but has no sendMsgResult element, which keeps it
                // apart from HTTP-level errors.
                return_task.setError(-500, "Failed to parse result from soap call.");
            } else {
                return_task.value = parser.getChild();
                // The raw child parser stored just before is replaced by the DecodeText result,
                // and only that decoded value is left when markReady runs.
                return_task.value = DecodeText.decode((XmlParser) return_task.value);
                return_task.markReady();
            }
        }
    }

    /**
     * Escapes all five XML special characters, so the result can go in element text or the
     * double-quoted xmlns attribute. For example, a<"b" becomes a&lt;&quot;b&quot;. Null stays
     * null, and string concatenation then writes the literal text null into the envelope.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        // The initial capacity equals the input length, and the builder grows when an entity
        // expands one character to as many as six.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
