/*
 * When its task finishes, posts a PopstarsBuildMember SOAP call with the session id and member id,
 * then records the outcome in that task. An HTTP failure passes its code and message through, and
 * a response without PopstarsBuildMemberResult gives -500. Otherwise DecodeText.parse turns the
 * result's child into the task value, and the task is marked succeeded.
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

public final class PopstarsBuildMemberRequest implements TaskListener {
    public String sessionId;
    /**
     * Being a short, only -32768..32767 can be sent, and it is written in decimal.
     */
    public short memberId;
    private String url;
    private String namespace;

    public PopstarsBuildMemberRequest(String url, String namespace, String sessionId, short memberId) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.memberId = memberId;
    }

    @Override
    public final void onFinished(Task task) {
        // Throws ClassCastException unless the finished task is an ObjectTask, which also receives
        // the result.
        ObjectTask objectTask = (ObjectTask) task;
        String xml = SoapEnvelope.start + "<PopstarsBuildMember xmlns=\"" + this.namespace + "\">";
        xml += "<sessionID>" + this.sessionId + "</sessionID>";
        xml += "<memberId>" + this.memberId + "</memberId>";
        xml += "</PopstarsBuildMember>";
        xml += SoapEnvelope.end;
        StringTask httpResult = HttpHelper.post(this.url, xml, ContentTypes.SOAP_XML);
        httpResult.cancel();

        if (!httpResult.isSucceeded()) {
            objectTask.setResult(httpResult.getResultCode(), httpResult.getMessage());
            return;
        }

        String responseText = httpResult.value;
        XmlParser resultXml = XmlParser.findElement(new XmlParser(responseText), "PopstarsBuildMemberResult");
        
        if (resultXml == null) {
            objectTask.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        XmlParser childXml = resultXml.getChild();
        objectTask.value = DecodeText.parse(childXml);
        objectTask.markSucceeded();
    }
}
