/*
 * Sends one SellFood2 request covering several food positions and reads back a PlayerState. The
 * three arrays given to the constructor are each written as a wrapper element holding one int
 * child per entry. The envelope is then posted, and the SellFood2Result children are parsed into
 * the ObjectResult task. A missing result element gives -500, and a failed post copies the
 * client's code and message.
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

public final class SellFood2Call implements CompletionListener{
    private String url;

    private String namespace;

    public String sessionId;

    public int[] floorNrs;

    public int[] buildingIds;

    public int[] plateNrs;

    public SellFood2Call(final String url, final String namespace, final String sessionId, final int[] floorNrs, final int[] buildingIds, final int[] plateNrs){
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        // The arrays are stored by reference, so changes made to them before onComplete runs show
        // up in the request.
        this.floorNrs = floorNrs;
        this.buildingIds = buildingIds;
        this.plateNrs = plateNrs;
    }

    @Override
    public final void onComplete(final Task task) {
        final ObjectResult result = (ObjectResult)task;
        String request = EnvelopeStrings.prefix + "<SellFood2 xmlns=\"" + this.namespace + "\">";
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        request = request + "<floorNr>";
        // Example: floorNrs {3, 5} becomes <floorNr><int>3</int><int>5</int></floorNr>. An empty
        // array gives an empty floorNr element, and a null array throws NullPointerException at
        // this length check.
        for(int index = 0;index < this.floorNrs.length;index++){
            request = request + "<int>" + this.floorNrs[index] + "</int>";
        }
        request = request + "</floorNr>";
        request = request + "<buildingId>";
        for(int index = 0;index < this.buildingIds.length;index++){
            request = request + "<int>" + this.buildingIds[index] + "</int>";
        }
        request = request + "</buildingId>";
        request = request + "<plateNr>";
        for(int index = 0;index < this.plateNrs.length;index++){
            request = request + "<int>" + this.plateNrs[index] + "</int>";
        }
        request = request + "</plateNr>";
        request = request + "</SellFood2>";
        request = request + EnvelopeStrings.suffix;
        final StringResult resp = HttpClient.post(this.url, request, ContentTypes.SOAP_XML);
        resp.complete();
        if(resp.isRunning()){
            final String respStr = resp.value;
            final MarkupParser xmlParser = new MarkupParser(respStr);
            final MarkupParser resultParser = MarkupParser.findElement(xmlParser, "SellFood2Result");
            if(resultParser == null){
                result.setResult(-500, "Failed to parse result from soap call.");
            } else{
                // The reply is the same PlayerState shape used by the jukebox, language and
                // minigame calls.
                result.value = PlayerState.fromXml(resultParser.getChild());
                result.markRunning();
            }
        } else{
            result.setResult(resp.getCode(), resp.getMessage());
        }
    }
}
