/*
 * Fetches one integer from a SOAP service when its task completes. onComplete wraps the session id
 * in a RubysBoughtToday envelope and posts it. On success it stores the parsed
 * RubysBoughtTodayResult in the IntResult task; otherwise it records an error code and message on
 * the same task.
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

public final class RubysBoughtTodayCall implements CompletionListener{
    private String url;

    private String namespace;

    public String sessionId;

    public RubysBoughtTodayCall(final String url, final String namespace, final String sessionId){
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }

    @Override
    public final void onComplete(final Task task) {
        // Attaching this listener to a task that is not an IntResult throws ClassCastException at
        // this cast.
        final IntResult result = (IntResult)task;
        String request = EnvelopeStrings.prefix + "<RubysBoughtToday xmlns=\"" + this.namespace + "\">";
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        request = request + "</RubysBoughtToday>";
        request = request + EnvelopeStrings.suffix;
        final StringResult resp = HttpClient.post(this.url, request, ContentTypes.SOAP_XML);
        resp.complete();
        if(resp.isRunning()){
            final String respStr = resp.value;
            final MarkupParser xmlParser = new MarkupParser(respStr);
            final MarkupParser resultParser = MarkupParser.findElement(xmlParser, "RubysBoughtTodayResult");
            // -500 is set when a response body arrived but had no RubysBoughtTodayResult element.
            // A failed post instead copies the HTTP client's own code and message in the else
            // branch.
            if(resultParser == null){
                result.setResult(-500, "Failed to parse result from soap call.");
            } else{
                result.value = Integer.parseInt(resultParser.getContent());
                result.markRunning();
            }
        } else{
            result.setResult(resp.getCode(), resp.getMessage());
        }
    }
}
