/*
 * Posts a PetCollect2 SOAP request built from the session id, floor number, building id and mood
 * when its task completes, and returns the parsed PlayerStatus through that task. The three
 * integers are written in decimal between their tags. The post is finished before its state is
 * checked, and failures are reported with setError.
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

public final class PetCollectRequest implements TaskListener
{
    private String serviceUrl;
    private String xmlNamespace;

    public String sessionId;
    public int floorNr;
    public int buildingId;
    public int mood;

    public PetCollectRequest(String serviceUrl, String xmlNamespace, String sessionId, int floorNr, int buildingId, int mood)
    {
        this.serviceUrl = serviceUrl;
        this.xmlNamespace = xmlNamespace;
        this.sessionId = sessionId;
        this.floorNr = floorNr;
        this.buildingId = buildingId;
        this.mood = mood;
    }
    
    @Override
    public final void onDone(QueuedTask task)
    {
        // The task handed to onDone must be a QueuedObjectTask, because the result and any error
        // are stored on it.
        QueuedObjectTask objectTask = (QueuedObjectTask)task;
        
        String content = SoapEnvelope.header
            +"<PetCollect2 xmlns=\""+xmlNamespace+"\">";
        content += "<sessionID>"+sessionId+"</sessionID>";
        content += "<floorNr>"+floorNr+"</floorNr>";
        content += "<buildingId>"+buildingId+"</buildingId>";
        content += "<mood>"+mood+"</mood>";
        content += "</PetCollect2>";
        content += SoapEnvelope.footer;

        // send soap-request.
        QueuedStringTask stringTask = HttpClient.post(serviceUrl, content,
            ContentTypes.soap);
        // finish is called before isReady, so the check sees the outcome of the post; a failed
        // post returns without parsing.
        stringTask.finish();
        if (!stringTask.isReady())
        {
            objectTask.setError(stringTask.getCode(), stringTask.getMessage());
            return;
        }

        // handle response
        String response = stringTask.value;
        XmlParser parser = new XmlParser(response);
        parser = XmlParser.findElement(parser, "PetCollect2Result");
        if (parser == null)
        {
            // Code -500 marks a reply that arrived but lacks a PetCollect2Result element.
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
