/*
 * When its task finishes, posts a PetCollect2 SOAP call with the session id, floor number,
 * building id and mood, and records the outcome in that task. An unsuccessful HTTP result passes
 * its code and message through, and a response without PetCollect2Result yields -500. Otherwise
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

public final class PetCollect2Request implements TaskListener {
    public String sessionId;
    public int floorNr;
    public int buildingId;
    public int mood;
    private String url;
    private String namespace;

    public PetCollect2Request(String url, String namespace, String sessionId, int floorNr, int buildingId, int mood) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.floorNr = floorNr;
        this.buildingId = buildingId;
        this.mood = mood;
    }

    @Override
    public final void onFinished(Task task) {
        // Throws ClassCastException unless the finished task is an ObjectTask, which also receives
        // the result.
        ObjectTask objectTask = (ObjectTask) task;
        String xml = SoapEnvelope.start + "<PetCollect2 xmlns=\"" + this.namespace + "\">";
        xml += "<sessionID>" + this.sessionId + "</sessionID>";
        // The int fields are written as decimal text, so floorNr 3 becomes <floorNr>3</floorNr>.
        xml += "<floorNr>" + this.floorNr + "</floorNr>";
        xml += "<buildingId>" + this.buildingId + "</buildingId>";
        xml += "<mood>" + this.mood + "</mood>";
        xml += "</PetCollect2>";
        xml += SoapEnvelope.end;
        StringTask httpResult = HttpHelper.post(this.url, xml, ContentTypes.SOAP_XML);
        httpResult.cancel();

        if (!httpResult.isSucceeded()) {
            objectTask.setResult(httpResult.getResultCode(), httpResult.getMessage());
            return;
        }

        String responseText = httpResult.value;
        XmlParser resultXml = XmlParser.findElement(new XmlParser(responseText), "PetCollect2Result");
        
        // Any response text lacking a PetCollect2Result element, even after HTTP success, ends
        // here with -500.
        if (resultXml == null) {
            objectTask.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        XmlParser childXml = resultXml.getChild();
        objectTask.value = DecodeText.parse(childXml);
        objectTask.markSucceeded();
    }
}
