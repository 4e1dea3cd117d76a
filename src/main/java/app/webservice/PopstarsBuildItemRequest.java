/*
 * Places an item through the PopstarsBuildItem2 SOAP call, sending the slot number, type, feature
 * id, ruby and sapphire costs and a cellar flag along with the session id. The children of the
 * returned PopstarsBuildItem2Result become a PlayerState stored on the task. Transport errors, or
 * a missing result element, are written to the task as a code and message instead.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

public final class PopstarsBuildItemRequest implements CompletionListener {
    private String url;
    private String namespace;
    public String sessionId;
    public int slotNr;
    public int type;
    public int featureId;
    public int rubyCost;
    public int sapphireCost;
    public boolean inCellar;


    /**
     * Arguments are stored in the order the body later writes them, and none are validated.
     */
    public PopstarsBuildItemRequest(String url, String ns, java.lang.String sessionId, int slotNr, int type, int featureId, int rubyCost, int sapphireCost, boolean inCellar) {
        this.url = url;
        this.namespace = ns;
        this.sessionId = sessionId;
        this.slotNr = slotNr;
        this.type = type;
        this.featureId = featureId;
        this.rubyCost = rubyCost;
        this.sapphireCost = sapphireCost;
        this.inCellar = inCellar;
    }

    @Override
    public final void onComplete(Task task) {
        ObjectResult r = (ObjectResult) task;
        final String ns = namespace;
        String body = EnvelopeStrings.header + "<PopstarsBuildItem2 xmlns=\""+ns+"\">";
        body += "<sessionID>"+sessionId+"</sessionID>";
        body += "<slotNr>"+slotNr+"</slotNr>";
        body += "<type>"+type+"</type>";
        body += "<featureId>"+featureId+"</featureId>";
        // Costs are sent as given, so rubyCost 0 and sapphireCost 5 give
        // <rubyCost>0</rubyCost><sapphireCost>5</sapphireCost>.
        body += "<rubyCost>"+rubyCost+"</rubyCost>";
        body += "<sapphireCost>"+sapphireCost+"</sapphireCost>";
        body += "<inCellar>"+inCellar+"</inCellar>";
        body += "</PopstarsBuildItem2>";
        body += EnvelopeStrings.footer;
        StringResult sr = HttpClient.post(url, body, ContentTypes.SOAP_XML);
        sr.complete();
        // State is read only after complete(), and false from isRunning means failure.
        if (!sr.isRunning()) {
            r.setResult(sr.getCode(), sr.getMessage());
        } else {
            String response = sr.value;
            MarkupParser parser = new MarkupParser(response);
            parser = MarkupParser.findElement(parser, "PopstarsBuildItem2Result");
            if (parser == null) {
                r.setResult(-500, "Failed to parse result from soap call.");
            } else {
                // PlayerState.fromXml reads the result's children, then markRunning marks the task
                // successful.
                r.value = PlayerState.fromXml(parser.getChild());
                r.markRunning();
            }
        }
    }
}
