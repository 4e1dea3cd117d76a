/*
 * When its task finishes, posts a PopstarsBuildAcc SOAP call with the session id, member id, uid
 * and cellar flag, then writes the outcome into that task. An unsuccessful HTTP result passes its
 * code and message through, and a response without PopstarsBuildAccResult gives -500. Otherwise
 * DecodeText.parse turns the result's child into the task value, and the task is marked succeeded.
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

public final class PopstarsBuildAccRequest implements TaskListener {
    public String sessionId;
    public int memberId;
    public int uid;
    public boolean inCellar;
    private String url;
    private String namespace;

    public PopstarsBuildAccRequest(String url, String namespace, String sessionId, int memberId, int uid, boolean inCellar) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.memberId = memberId;
        this.uid = uid;
        this.inCellar = inCellar;
    }

    @Override
    public final void onFinished(Task task) {
        // Throws ClassCastException unless the finished task is an ObjectTask, which also receives
        // the result.
        ObjectTask objectTask = (ObjectTask) task;
        String xml = SoapEnvelope.start + "<PopstarsBuildAcc xmlns=\"" + this.namespace + "\">";
        xml += "<sessionID>" + this.sessionId + "</sessionID>";
        xml += "<memberId>" + this.memberId + "</memberId>";
        // The uid field is sent under the upper-case tag UID, and inCellar as the text true or
        // false.
        xml += "<UID>" + this.uid + "</UID>";
        xml += "<inCellar>" + this.inCellar + "</inCellar>";
        xml += "</PopstarsBuildAcc>";
        xml += SoapEnvelope.end;
        StringTask httpResult = HttpHelper.post(this.url, xml, ContentTypes.SOAP_XML);
        httpResult.cancel();

        if (!httpResult.isSucceeded()) {
            objectTask.setResult(httpResult.getResultCode(), httpResult.getMessage());
            return;
        }

        String responseText = httpResult.value;
        XmlParser resultXml = XmlParser.findElement(new XmlParser(responseText), "PopstarsBuildAccResult");
        
        // Reached when the response has no PopstarsBuildAccResult element, even after HTTP
        // success.
        if (resultXml == null) {
            objectTask.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        XmlParser childXml = resultXml.getChild();
        objectTask.value = DecodeText.parse(childXml);
        objectTask.markSucceeded();
    }
}
