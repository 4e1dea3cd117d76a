/*
 * When its task finishes, posts an OpenSafe SOAP call carrying the session id and key, then stores
 * the result in that task. An HTTP failure copies its code and message, and a response lacking
 * OpenSafeResult gives code -500. Otherwise SafeResultParser parses the element's child into the
 * task value, and the task is marked succeeded.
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

public final class OpenSafeRequest implements TaskListener {
    public String sessionId;
    public String key;
    private String url;
    private String namespace;

    public OpenSafeRequest(String url, String namespace, String sessionId, String key) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.key = key;
    }

    @Override
    public final void onFinished(Task task) {
        // Throws ClassCastException unless the finished task is an ObjectTask, which also receives
        // the result.
        ObjectTask objectTask = (ObjectTask) task;
        String xml = SoapEnvelope.start + "<OpenSafe xmlns=\"" + this.namespace + "\">";
        xml += "<sessionID>" + this.sessionId + "</sessionID>";
        xml += "<key>" + this.key + "</key>";
        xml += "</OpenSafe>";
        xml += SoapEnvelope.end;
        StringTask httpResult = HttpHelper.post(this.url, xml, ContentTypes.SOAP_XML);
        httpResult.cancel();

        // Returning here leaves value unset and the task not marked succeeded.
        if (!httpResult.isSucceeded()) {
            objectTask.setResult(httpResult.getResultCode(), httpResult.getMessage());
            return;
        }

        String responseText = httpResult.value;
        XmlParser resultXml = XmlParser.findElement(new XmlParser(responseText), "OpenSafeResult");
        
        if (resultXml == null) {
            objectTask.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        XmlParser childXml = resultXml.getChild();
        objectTask.value = SafeResultParser.parse(childXml);
        objectTask.markSucceeded();
    }
}
