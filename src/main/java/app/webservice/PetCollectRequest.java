/*
 * Posts the PetCollect2 SOAP call for one floor and building with a mood value, then parses the
 * PetCollect2Result children into a PlayerState held on the given task. The call ends without a
 * value in two cases: a transport failure, whose code and message are copied, or a missing result
 * element, reported as -500.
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

public final class PetCollectRequest implements CompletionListener {
    private String url;
    private String namespace;
    public String sessionId;
    public int floorNr;
    public int buildingId;
    public int mood;


    /**
     * Stores the target address and request fields; nothing is sent until onComplete runs.
     */
    public PetCollectRequest(String url, String ns, java.lang.String sessionId, int floorNr, int buildingId, int mood) {
        this.url = url;
        this.namespace = ns;
        this.sessionId = sessionId;
        this.floorNr = floorNr;
        this.buildingId = buildingId;
        this.mood = mood;
    }

    @Override
    public final void onComplete(Task task) {
        ObjectResult r = (ObjectResult) task;
        final String ns = namespace;
        String body = EnvelopeStrings.header + "<PetCollect2 xmlns=\""+ns+"\">";
        body += "<sessionID>"+sessionId+"</sessionID>";
        // Ints are written in decimal, so floorNr 3 and buildingId 12 give
        // <floorNr>3</floorNr><buildingId>12</buildingId>.
        body += "<floorNr>"+floorNr+"</floorNr>";
        body += "<buildingId>"+buildingId+"</buildingId>";
        body += "<mood>"+mood+"</mood>";
        body += "</PetCollect2>";
        body += EnvelopeStrings.footer;
        StringResult sr = HttpClient.post(url, body, ContentTypes.SOAP_XML);
        // The post is completed first, and a result that is no longer running is treated as
        // failure.
        sr.complete();
        if (!sr.isRunning()) {
            r.setResult(sr.getCode(), sr.getMessage());
        } else {
            String response = sr.value;
            MarkupParser parser = new MarkupParser(response);
            parser = MarkupParser.findElement(parser, "PetCollect2Result");
            if (parser == null) {
                r.setResult(-500, "Failed to parse result from soap call.");
            } else {
                r.value = PlayerState.fromXml(parser.getChild());
                r.markRunning();
            }
        }
    }
}
