/*
 * Sends a ZooFinishLot SOAP request that carries only the session id, run when its ObjectTask
 * finishes. The outcome of the post decides the task result. A failed post passes its code and
 * message on, a missing ZooFinishLotResult element gives -500, and otherwise the decoded element
 * content becomes the value.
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

public final class FinishLotCall implements TaskListener {
    private String serviceUrl;
    private String namespace;
    public String sessionId;

    public FinishLotCall(String serviceUrl, String namespace, String sessionId) {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }

    @Override
    public final void onFinished(Task task) {
        ObjectTask self = (ObjectTask)task;
        String request = SoapEnvelope.PREFIX + "<ZooFinishLot xmlns=\"" + this.namespace + "\">";
        // sessionId is inserted as given, so a null field puts the literal text null inside the
        // element.
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        request = request + "</ZooFinishLot>";
        request = request + SoapEnvelope.SUFFIX;
        StringTask uploader = HttpHelper.post(this.serviceUrl, request, ContentTypes.SOAP_XML);
        uploader.cancel();
        if (!uploader.isSucceeded()) {
            self.setResult(uploader.getResultCode(), uploader.getMessage());
        } else {
            String result = uploader.value;
            XmlParser xml = new XmlParser(result);
            xml = XmlParser.findElement(xml, "ZooFinishLotResult");
            if (xml == null) {
                self.setResult(-500, "Failed to parse result from soap call.");
            } else {
                self.value = DecodeText.decode(xml.getChild());
                self.markSucceeded();
            }
        }
    }
}
