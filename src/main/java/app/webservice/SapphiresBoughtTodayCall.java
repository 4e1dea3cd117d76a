/*
 * Fetches one integer from a SOAP service when its task completes. onComplete puts the session id
 * into a SapphiresBoughtToday envelope and posts it. The number inside SapphiresBoughtTodayResult
 * becomes the IntResult's value; otherwise an error code and message are recorded on the same
 * task.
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

public final class SapphiresBoughtTodayCall implements CompletionListener{
    private String url;

    private String namespace;

    public String sessionId;

    public SapphiresBoughtTodayCall(final String url, final String namespace, final String sessionId){
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }

    @Override
    public final void onComplete(final Task task) {
        // The cast throws ClassCastException if this listener is attached to any task other than
        // an IntResult.
        final IntResult result = (IntResult)task;
        String request = EnvelopeStrings.prefix + "<SapphiresBoughtToday xmlns=\"" + this.namespace + "\">";
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        request = request + "</SapphiresBoughtToday>";
        request = request + EnvelopeStrings.suffix;
        final StringResult resp = HttpClient.post(this.url, request, ContentTypes.SOAP_XML);
        resp.complete();
        if(resp.isRunning()){
            final String respStr = resp.value;
            final MarkupParser xmlParser = new MarkupParser(respStr);
            final MarkupParser resultParser = MarkupParser.findElement(xmlParser, "SapphiresBoughtTodayResult");
            if(resultParser == null){
                result.setResult(-500, "Failed to parse result from soap call.");
            } else{
                // Content that is not a decimal int makes parseInt throw NumberFormatException, so
                // onComplete exits before recording either a value or an error.
                result.value = Integer.parseInt(resultParser.getContent());
                result.markRunning();
            }
        } else{
            result.setResult(resp.getCode(), resp.getMessage());
        }
    }
}
