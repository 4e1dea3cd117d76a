/*
 * Posts a PopstarsBuildItem2 SOAP call carrying slot number, type, feature id, ruby and sapphire
 * costs and a cellar flag, and returns the parsed PlayerStatus through the task passed to onDone.
 * The steps run in a fixed order: build the envelope, post and finish it, check readiness, locate
 * PopstarsBuildItem2Result, then parse and mark ready.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class PopstarsBuildItemRequest implements TaskListener
{
    private String serviceUrl;
    private String xmlNamespace;

    public String sessionId;
    public int slotNr;
    public int type;
    public int featureId;
    public int rubyCost;
    public int sapphireCost;
    public boolean inCellar;

    public PopstarsBuildItemRequest(String serviceUrl, String xmlNamespace, String sessionId, int slotNr, int type, int featureId, int rubyCost, int sapphireCost, boolean inCellar)
    {
        this.serviceUrl = serviceUrl;
        this.xmlNamespace = xmlNamespace;
        this.sessionId = sessionId;
        this.slotNr = slotNr;
        this.type = type;
        this.featureId = featureId;
        this.rubyCost = rubyCost;
        this.sapphireCost = sapphireCost;
        this.inCellar = inCellar;
    }
    
    @Override
    public final void onDone(QueuedTask task)
    {
        // Throws ClassCastException unless the listener is attached to a QueuedObjectTask.
        QueuedObjectTask objectTask = (QueuedObjectTask)task;
        
        String content = SoapEnvelope.header
            +"<PopstarsBuildItem2 xmlns=\""+xmlNamespace+"\">";
        content += "<sessionID>"+sessionId+"</sessionID>";
        content += "<slotNr>"+slotNr+"</slotNr>";
        content += "<type>"+type+"</type>";
        content += "<featureId>"+featureId+"</featureId>";
        // Both costs are taken from the fields as set by the caller and sent as decimal integers.
        content += "<rubyCost>"+rubyCost+"</rubyCost>";
        content += "<sapphireCost>"+sapphireCost+"</sapphireCost>";
        // The flag becomes the text true or false.
        content += "<inCellar>"+inCellar+"</inCellar>";
        content += "</PopstarsBuildItem2>";
        content += SoapEnvelope.footer;

        // send soap-request.
        QueuedStringTask stringTask = HttpClient.post(serviceUrl, content,
            ContentTypes.soap);
        // isReady is checked only after finish, and a failure returns before any parsing, so value
        // is left untouched.
        stringTask.finish();
        if (!stringTask.isReady())
        {
            objectTask.setError(stringTask.getCode(), stringTask.getMessage());
            return;
        }

        // handle response
        String response = stringTask.value;
        XmlParser parser = new XmlParser(response);
        parser = XmlParser.findElement(parser, "PopstarsBuildItem2Result");
        if (parser == null)
        {
            // -500 means the reply arrived but had no PopstarsBuildItem2Result element.
            objectTask.setError(-500, "Failed to parse result from soap call.");
        }
        else
        {
            PlayerStatus item = PlayerStatus.parse(parser.getChild());
            objectTask.value = item;
            objectTask.markReady();
        }
    }
}
