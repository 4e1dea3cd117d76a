/*
 * Sends a ServeFood2 request for one floor, building and stove, and reads back an integer.
 * onComplete writes the session id and the three ints into the envelope, posts it, and stores the
 * parsed ServeFood2Result in the IntResult task. A missing result element gives -500, and a failed
 * post copies the client's code and message.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.IntResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

public final class ServeFood2Call implements CompletionListener{
    private String url;

    private String namespace;

    public String sessionId;

    public int floorNr;

    public int buildingId;

    public int stoveNr;

    public ServeFood2Call(final String url, final String namespace, final String sessionId, final int floorNr, final int buildingId, final int stoveNr){
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.floorNr = floorNr;
        this.buildingId = buildingId;
        this.stoveNr = stoveNr;
    }

    @Override
    public final void onComplete(final Task task) {
        // Attaching this listener to a task that is not an IntResult throws ClassCastException
        // here.
        final IntResult result = (IntResult)task;
        String request = EnvelopeStrings.prefix + "<ServeFood2 xmlns=\"" + this.namespace + "\">";
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        request = request + "<floorNr>" + this.floorNr + "</floorNr>";
        request = request + "<buildingId>" + this.buildingId + "</buildingId>";
        request = request + "<stoveNr>" + this.stoveNr + "</stoveNr>";
        request = request + "</ServeFood2>";
        request = request + EnvelopeStrings.suffix;
        final StringResult resp = HttpClient.post(this.url, request, ContentTypes.SOAP_XML);
        resp.complete();
        if(resp.isRunning()){
            final String respStr = resp.value;
            final MarkupParser xmlParser = new MarkupParser(respStr);
            final MarkupParser resultParser = MarkupParser.findElement(xmlParser, "ServeFood2Result");
            if(resultParser == null){
                result.setResult(-500, "Failed to parse result from soap call.");
            } else{
                // Content that is not a decimal int makes parseInt throw NumberFormatException, so
                // onComplete exits without setting either a value or an error.
                result.value = Integer.parseInt(resultParser.getContent());
                result.markRunning();
            }
        } else{
            result.setResult(resp.getCode(), resp.getMessage());
        }
    }
}
