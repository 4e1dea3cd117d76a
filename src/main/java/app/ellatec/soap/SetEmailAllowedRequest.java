/*
 * Acts as the listener for a QueuedObjectTask and, when onDone runs, sends a setEmailAllowed SOAP
 * call carrying the session ID and the allowed flag. The response is searched for
 * setEmailAllowedResult, and its first child is decoded and stored as the task value. Any failure
 * is reported through setError instead.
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

public final class SetEmailAllowedRequest implements TaskListener {

    private String serviceUrl;
    private String namespace;
    public String sessionId;
    public boolean isAllowed;

    /**
     * Only stores the values; the request is built and posted later, in onDone.
     */
    public SetEmailAllowedRequest(String serviceUrl, String namespace, String sessionId, boolean allowed) {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.isAllowed = allowed;
    }

    @Override
    public final void onDone(QueuedTask task) {
        // The boolean is concatenated as the text true or false, and the session ID and namespace
        // pass through escapeXml.
        QueuedObjectTask return_task = (QueuedObjectTask) task;
        // Creating the call
        String soapRequest = SoapEnvelope.header + "" + "<setEmailAllowed xmlns=\"" + escapeXml(namespace) + "\">" + "<sessionID>" + escapeXml(sessionId) + "</sessionID>" + "<isAllowed>" + isAllowed + "</isAllowed>" + "</setEmailAllowed>" + SoapEnvelope.footer;

        // Sending the call to the server
        QueuedStringTask r = HttpClient.post(serviceUrl, soapRequest, ContentTypes.soap);
        // The ready check comes after finish() has been called on the post task.
        r.finish();

        // Parsing the result
        if (!r.isReady()) {
            // An HTTP failure carries over its own code and message.
            return_task.setError(r.getCode(), r.getMessage());
        } else {
            String response = r.value;
            XmlParser parser = XmlParser.findElement(new XmlParser(response), "setEmailAllowedResult");
            if (parser == null) {
                // Code -500 signals a reply without the expected result element, as opposed to a
                // failed post.
                return_task.setError(-500, "Failed to parse result from soap call.");
            } else {
                return_task.value = parser.getChild();
                // The task ends up holding the DecodeText result, not the parser child written on
                // the line before.
                return_task.value = DecodeText.decode((XmlParser) return_task.value);
                // markReady is reached only on the success path; the error paths above rely on
                // setError alone.
                return_task.markReady();
            }
        }
    }

    /**
     * Same escaping as in the other request classes. For example, Tom & "Jerry" becomes Tom &amp;
     * &quot;Jerry&quot;. A null input returns null, which concatenation writes as the text null.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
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
