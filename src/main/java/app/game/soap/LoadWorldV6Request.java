/*
 * When its task finishes, sends a LoadWorldV6 SOAP call built from the session id and client
 * version, and writes the outcome into that same task. An HTTP failure passes its code and message
 * through, a response with no LoadWorldV6Result element gives code -500, and otherwise the parsed
 * child value is stored and the task marked succeeded.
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

public final class LoadWorldV6Request implements TaskListener {
    public String sessionId;
    public int clientVersion;
    private String url;
    private String namespace;

    public LoadWorldV6Request(String url, String namespace, String sessionId, int clientVersion) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.clientVersion = clientVersion;
    }

    @Override
    public final void onFinished(Task task) {
        // The finished task must be an ObjectTask, or the cast throws ClassCastException.
        ObjectTask objectTask = (ObjectTask) task;
        String xml = SoapEnvelope.start + "<LoadWorldV6 xmlns=\"" + this.namespace + "\">";
        // This request uses the tag SessionId, while the other requests here send sessionID.
        xml += "<SessionId>" + this.sessionId + "</SessionId>";
        xml += "<clientVersion>" + this.clientVersion + "</clientVersion>";
        xml += "</LoadWorldV6>";
        xml += SoapEnvelope.end;
        StringTask httpResult = HttpHelper.post(this.url, xml, ContentTypes.SOAP_XML);
        httpResult.cancel();

        if (!httpResult.isSucceeded()) {
            objectTask.setResult(httpResult.getResultCode(), httpResult.getMessage());
            return;
        }

        String responseText = httpResult.value;
        XmlParser resultXml = XmlParser.findElement(new XmlParser(responseText), "LoadWorldV6Result");
        
        if (resultXml == null) {
            objectTask.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        XmlParser childXml = resultXml.getChild();
        // ValueParser receives the child of LoadWorldV6Result, not the element itself.
        objectTask.value = ValueParser.parse(childXml);
        objectTask.markSucceeded();
    }
}
