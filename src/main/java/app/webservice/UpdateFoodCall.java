/*
 * Asks a SOAP service for the current food state when its task completes. onComplete sends only
 * the session id in an UpdateFood envelope. It then parses the children of UpdateFoodResult into a
 * ServeFoodResult on the ObjectResult task. A missing result element gives -500, and a failed post
 * copies the client's code and message.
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

public final class UpdateFoodCall implements CompletionListener{
    private String url;

    private String namespace;

    public String sessionId;

    public UpdateFoodCall(final String url, final String namespace, final String sessionId){
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }

    @Override
    public final void onComplete(final Task task) {
        // Attaching this listener to a non-ObjectResult task throws ClassCastException at this
        // cast.
        final ObjectResult result = (ObjectResult)task;
        String request = EnvelopeStrings.prefix + "<UpdateFood xmlns=\"" + this.namespace + "\">";
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        request = request + "</UpdateFood>";
        request = request + EnvelopeStrings.suffix;
        final StringResult resp = HttpClient.post(this.url, request, ContentTypes.SOAP_XML);
        resp.complete();
        if(resp.isRunning()){
            final String respStr = resp.value;
            final MarkupParser xmlParser = new MarkupParser(respStr);
            final MarkupParser resultParser = MarkupParser.findElement(xmlParser, "UpdateFoodResult");
            if(resultParser == null){
                result.setResult(-500, "Failed to parse result from soap call.");
            } else{
                // ServeFoodResult.fromXml fills the payouts and the plate and servings lists from
                // the result's children. value is null when getChild gives null.
                result.value = ServeFoodResult.fromXml(resultParser.getChild());
                result.markRunning();
            }
        } else{
            result.setResult(resp.getCode(), resp.getMessage());
        }
    }
}
