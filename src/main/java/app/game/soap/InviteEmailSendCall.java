/*
 * Listener that sends an inviteEmailSend SOAP request when invoked with its task and writes the
 * integer result back into that task. onFinished builds the envelope from the stored fields, posts
 * it, and then either copies the HTTP failure into the task, sets -500 if the result element is
 * missing, or parses the element's text into value and marks the task succeeded.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.IntTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class InviteEmailSendCall implements TaskListener {
    private String url;
    private String namespace;

    public String sessionId;
    public String emailAddress;
    public int languageId;

    public InviteEmailSendCall(String url, String namespace, String sessionId, String emailAddress, int languageId)
    {
        this.url = url;
        this.namespace = namespace;

        this.sessionId = sessionId;
        this.emailAddress = emailAddress;
        this.languageId = languageId;
    }

    // Escapes the XML special characters of a value placed in the request body.
    private static String escapeXml(String value)
    {
        // A null value passes through as null, and the string concatenation in onFinished then
        // writes the text "null" into the element.
        if(value == null)
            return null;
        // Sized to the input, and it grows when entities are added. For example, "a<b" (3 chars)
        // becomes "a&lt;b" (6 chars).
        StringBuffer sb = new StringBuffer(value.length());
        // Each character is mapped once, so input that is already escaped is escaped again. For
        // example, "&amp;" becomes "&amp;amp;".
        for(int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if(ch == '&') sb.append("&amp;");
            else if(ch == '<') sb.append("&lt;");
            else if(ch == '>') sb.append("&gt;");
            else if(ch == '"') sb.append("&quot;");
            else if(ch == '\'') sb.append("&apos;");
            else sb.append(ch);
        }
        return sb.toString();
    }

    @Override
    public final void onFinished(Task task)
    {
        // The task must be an IntTask, or this cast throws ClassCastException before any request
        // is sent.
        IntTask rtask = (IntTask)task;

        String body;
        body = SoapEnvelope.START;
        body +=  "<inviteEmailSend xmlns=\"" + namespace + "\">";
        // Only emailAddress goes through escapeXml. sessionId is inserted as is, and languageId is
        // written as a decimal number.
        body += "<sessionID>" + sessionId + "</sessionID>";
        body += "<emailAddress>" + escapeXml(emailAddress) + "</emailAddress>";

        body += "<languageId>" + languageId + "</languageId>";
        body += "</inviteEmailSend>";
        body += SoapEnvelope.END;

        // Send the request and wait for the result.
        StringTask response = HttpHelper.post(url, body, ContentTypes.SOAP_XML);
        response.cancel();
        // On an HTTP failure, the code and message from the response task are passed on to the
        // caller's task unchanged.
        if(!response.isSucceeded()) {
            rtask.setResult(response.getResultCode(), response.getMessage());
            return;
        }

        String xml = response.value;
        XmlParser resultElem = XmlParser.findElement(new XmlParser(xml), "inviteEmailSendResult");
        // -500 marks a response that arrived but has no inviteEmailSendResult element.
        if(resultElem == null) {
            rtask.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        // Non-numeric content makes Integer.parseInt throw NumberFormatException, so markSucceeded
        // is not reached.
        rtask.value = Integer.parseInt(resultElem.getContent());
        rtask.markSucceeded();
    }
}
