/*
 * Sends one sendMsg SOAP call when its task finishes and stores the decoded reply in that task.
 * The constructor keeps the endpoint, the namespace and four message fields. onFinished builds the
 * envelope from them and posts it through HttpHelper. It then either copies the HTTP failure into
 * the task, or finds the sendMsgResult element and decodes its child.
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

public final class SendMessageRequest implements TaskListener {

    public String sessionId;
    public int toUserId;
    public int messageId;
    public short textId;

    private String endpointUrl;
    private String namespace;

    public SendMessageRequest(String endpointUrl, String namespace,
                               String sessionId, int toUserId,
                               int messageId, short textId) {
        this.endpointUrl = endpointUrl;
        this.namespace   = namespace;
        this.sessionId   = sessionId;
        this.toUserId    = toUserId;
        this.messageId   = messageId;
        this.textId      = textId;
    }

    /** Escapes XML markup characters so that a value cannot alter the request body. */
    private static String escapeXml(String text) {
        // A null session id is returned as null, and StringBuilder.append then writes the four
        // letters null.
        if (text == null) {
            return null;
        }
        // Ampersands are replaced first; replacing them later would turn the & of &lt; into
        // &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public final void onFinished(Task task) {
        // Only an ObjectTask is accepted; any other task type throws ClassCastException before a
        // request is built.
        ObjectTask result = (ObjectTask) task;

        StringBuilder sb = new StringBuilder(256);
        sb.append(SoapEnvelope.header);
        sb.append("<sendMsg xmlns=\"");
        sb.append(namespace);
        sb.append("\">");
        sb.append("<sessionID>");
        sb.append(escapeXml(sessionId));
        sb.append("</sessionID>");
        sb.append("<toUserID>");
        sb.append(toUserId);
        sb.append("</toUserID>");
        sb.append("<messageId>");
        sb.append(messageId);
        sb.append("</messageId>");
        sb.append("<textId>");
        // The short is written as its decimal value, so a textId of 7 becomes <textId>7</textId>.
        sb.append((int) textId);
        sb.append("</textId>");
        sb.append("</sendMsg>");
        sb.append(SoapEnvelope.footer);

        StringTask httpTask = HttpHelper.post(endpointUrl, sb.toString(), ContentTypes.SOAP_XML);
        httpTask.cancel();

        if (!httpTask.isSucceeded()) {
            result.setResult(httpTask.getResultCode(), httpTask.getMessage());
        } else {
            String xml = httpTask.value;
            XmlParser parser = new XmlParser(xml);
            XmlParser element = XmlParser.findElement(parser, "sendMsgResult");

            if (element == null) {
                // -500 marks a reply that arrived but held no sendMsgResult element.
                result.setResult(-500, "Failed to parse result from soap call.");
            } else {
                result.value = DecodeText.decode(element.getChild());
                result.markSucceeded();
            }
        }
    }
}
