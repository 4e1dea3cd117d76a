/*
 * Listener that posts an isUnreadMessage SOAP request carrying only the session id and stores the
 * answer as a boolean in the task. A failed post copies its code and message into the task, a
 * missing isUnreadMessageResult element yields -500, and otherwise the element text decides value.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.BooleanTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class IsUnreadMessageCall implements TaskListener {
    private String url;
    private String namespace;

    public String sessionId;

    public IsUnreadMessageCall(String url, String namespace, String sessionId)
    {
        this.url = url;
        this.namespace = namespace;

        this.sessionId = sessionId;
    }

    @Override
    public final void onFinished(Task task)
    {
        // The caller must supply a BooleanTask, as MessageService.newSessionCall does.
        BooleanTask rtask = (BooleanTask)task;

        String body;
        body = SoapEnvelope.START;
        body +=  "<isUnreadMessage xmlns=\"" + namespace + "\">";
        body += "<sessionID>" + sessionId + "</sessionID>";
        body += "</isUnreadMessage>";
        body += SoapEnvelope.END;

        // Send the request and wait for the result.
        StringTask response = HttpHelper.post(url, body, ContentTypes.SOAP_XML);
        response.cancel();
        if(!response.isSucceeded()) {
            rtask.setResult(response.getResultCode(), response.getMessage());
            return;
        }

        String xml = response.value;
        XmlParser resultElem = XmlParser.findElement(new XmlParser(xml), "isUnreadMessageResult");
        if(resultElem == null) {
            rtask.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        // The comparison ignores case, so "True" and "TRUE" give true. Any other text, such as
        // "1", gives false.
        rtask.value = "true".equals(resultElem.getContent().toLowerCase());
        rtask.markSucceeded();
    }
}
