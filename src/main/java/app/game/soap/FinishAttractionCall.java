/*
 * Sends the ZooFinishAttraction request for one attraction number and payment when its ObjectTask
 * finishes. onFinished builds the envelope from the stored fields and posts it to serviceUrl. It
 * then either copies the post's failure onto the task, or decodes the ZooFinishAttractionResult
 * content into the task value and marks the task succeeded. The post-and-decode steps match the
 * other finish calls in this package and differ only in element names and fields.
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

public final class FinishAttractionCall implements TaskListener {
    private String serviceUrl;
    private String namespace;
    public String sessionId;
    public short attractionNr;
    public int payment;

    public FinishAttractionCall(String serviceUrl, String namespace, String sessionId, short attractionNr, int payment) {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.attractionNr = attractionNr;
        this.payment = payment;
    }

    @Override
    public final void onFinished(Task task) {
        ObjectTask self = (ObjectTask)task;
        String request = SoapEnvelope.PREFIX + "<ZooFinishAttraction xmlns=\"" + this.namespace + "\">";
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        // Casting the short to int prints the same decimal digits, so 5 becomes
        // <attractionNr>5</attractionNr> and a negative value keeps its minus sign.
        request = request + "<attractionNr>" + (int)this.attractionNr + "</attractionNr>";
        request = request + "<payment>" + this.payment + "</payment>";
        request = request + "</ZooFinishAttraction>";
        request = request + SoapEnvelope.SUFFIX;
        StringTask uploader = HttpHelper.post(this.serviceUrl, request, ContentTypes.SOAP_XML);
        uploader.cancel();
        if (!uploader.isSucceeded()) {
            self.setResult(uploader.getResultCode(), uploader.getMessage());
        } else {
            String result = uploader.value;
            XmlParser xml = new XmlParser(result);
            xml = XmlParser.findElement(xml, "ZooFinishAttractionResult");
            // A reply that arrived but lacks the result element is reported as failed rather than
            // leaving a null value.
            if (xml == null) {
                self.setResult(-500, "Failed to parse result from soap call.");
            } else {
                self.value = DecodeText.decode(xml.getChild());
                self.markSucceeded();
            }
        }
    }
}
