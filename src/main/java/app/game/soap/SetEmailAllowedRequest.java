/*
 * Posts one setEmailAllowed SOAP call built from a session id and a boolean, and records the
 * outcome in the ObjectTask passed to onFinished. It stores either the HTTP failure or the decoded
 * content of setEmailAllowedResult.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class SetEmailAllowedRequest implements TaskListener {

    public String sessionId;
    public boolean isAllowed;

    private String endpointUrl;
    private String namespace;

    public SetEmailAllowedRequest(String endpointUrl, String namespace,
                                   String sessionId, boolean isAllowed) {
        this.endpointUrl = endpointUrl;
        this.namespace   = namespace;
        this.sessionId   = sessionId;
        this.isAllowed   = isAllowed;
    }

    /** Escapes XML markup characters so that a value cannot alter the request body. */
    private static String escapeXml(String text) {
        // null is handed back unchanged rather than turned into an empty string.
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public final void onFinished(Task task) {
        // The cast fails with ClassCastException for any task that is not an ObjectTask.
        ObjectTask result = (ObjectTask) task;

        StringBuilder sb = new StringBuilder(256);
        sb.append(SoapEnvelope.header);
        sb.append("<setEmailAllowed xmlns=\"");
        sb.append(namespace);
        sb.append("\">");
        sb.append("<sessionID>");
        sb.append(escapeXml(sessionId));
        sb.append("</sessionID>");
        sb.append("<isAllowed>");
        // The boolean is appended as the word true or false.
        sb.append(isAllowed);
        sb.append("</isAllowed>");
        sb.append("</setEmailAllowed>");
        sb.append(SoapEnvelope.footer);

        StringTask httpTask = HttpHelper.post(endpointUrl, sb.toString(), ContentTypes.SOAP_XML);
        httpTask.cancel();

        // A failed post copies its result code and message into the task without parsing a body.
        if (!httpTask.isSucceeded()) {
            result.setResult(httpTask.getResultCode(), httpTask.getMessage());
        } else {
            String xml = httpTask.value;
            XmlParser parser = new XmlParser(xml);
            XmlParser element = XmlParser.findElement(parser, "setEmailAllowedResult");

            if (element == null) {
                result.setResult(-500, "Failed to parse result from soap call.");
            } else {
                // The child of setEmailAllowedResult is decoded by DecodeText and becomes the task
                // value before the task is marked succeeded.
                result.value = DecodeText.decode(element.getChild());
                result.markSucceeded();
            }
        }
    }
}
