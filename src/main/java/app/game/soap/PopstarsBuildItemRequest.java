/*
 * When its task finishes, posts a SOAP call whose operation element is PopstarsBuildItem2,
 * carrying the slot, type, feature id, two costs and a cellar flag, then writes the outcome into
 * that task. An HTTP failure copies its code and message, and a missing PopstarsBuildItem2Result
 * gives -500. Otherwise DecodeText.parse turns the result's child into the task value, and the
 * task is marked succeeded.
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

public final class PopstarsBuildItemRequest implements TaskListener {
    public String sessionId;
    public int slotNr;
    public int type;
    public int featureId;
    public int rubyCost;
    public int sapphireCost;
    public boolean inCellar;
    private String url;
    private String namespace;

    public PopstarsBuildItemRequest(String url, String namespace, String sessionId, int slotNr, int type, int featureId, int rubyCost, int sapphireCost, boolean inCellar) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.slotNr = slotNr;
        this.type = type;
        this.featureId = featureId;
        this.rubyCost = rubyCost;
        this.sapphireCost = sapphireCost;
        this.inCellar = inCellar;
    }

    @Override
    public final void onFinished(Task task) {
        // The finished task must be an ObjectTask, or the cast throws ClassCastException.
        ObjectTask objectTask = (ObjectTask) task;
        // The request element and the PopstarsBuildItem2Result searched for below share one name,
        // so changing one means changing the other.
        String xml = SoapEnvelope.start + "<PopstarsBuildItem2 xmlns=\"" + this.namespace + "\">";
        xml += "<sessionID>" + this.sessionId + "</sessionID>";
        xml += "<slotNr>" + this.slotNr + "</slotNr>";
        xml += "<type>" + this.type + "</type>";
        xml += "<featureId>" + this.featureId + "</featureId>";
        // Costs are sent as given, with no check here, so zero or negative values go out
        // unchanged.
        xml += "<rubyCost>" + this.rubyCost + "</rubyCost>";
        xml += "<sapphireCost>" + this.sapphireCost + "</sapphireCost>";
        xml += "<inCellar>" + this.inCellar + "</inCellar>";
        xml += "</PopstarsBuildItem2>";
        xml += SoapEnvelope.end;
        StringTask httpResult = HttpHelper.post(this.url, xml, ContentTypes.SOAP_XML);
        httpResult.cancel();

        if (!httpResult.isSucceeded()) {
            objectTask.setResult(httpResult.getResultCode(), httpResult.getMessage());
            return;
        }

        String responseText = httpResult.value;
        XmlParser resultXml = XmlParser.findElement(new XmlParser(responseText), "PopstarsBuildItem2Result");
        
        if (resultXml == null) {
            objectTask.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        XmlParser childXml = resultXml.getChild();
        objectTask.value = DecodeText.parse(childXml);
        objectTask.markSucceeded();
    }
}
