/*
 * Sets the player's language through SOAP once its task completes. onComplete sends the session id
 * and language id in a SetLanguageId envelope. It then parses the children of SetLanguageIdResult
 * into a PlayerState on the ObjectResult task. A missing result element records -500, and a failed
 * post copies the client's code and message.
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

public final class SetLanguageIdCall implements CompletionListener{
    private String url;

    private String namespace;

    public String sessionId;

    public int languageId;

    public SetLanguageIdCall(final String url, final String namespace, final String sessionId, final int languageId){
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.languageId = languageId;
    }

    @Override
    public final void onComplete(final Task task) {
        // Using a task that is not an ObjectResult makes this cast throw ClassCastException.
        final ObjectResult result = (ObjectResult)task;
        String request = EnvelopeStrings.prefix + "<SetLanguageId xmlns=\"" + this.namespace + "\">";
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        request = request + "<languageID>" + this.languageId + "</languageID>";
        request = request + "</SetLanguageId>";
        request = request + EnvelopeStrings.suffix;
        final StringResult resp = HttpClient.post(this.url, request, ContentTypes.SOAP_XML);
        resp.complete();
        if(resp.isRunning()){
            final String respStr = resp.value;
            final MarkupParser xmlParser = new MarkupParser(respStr);
            final MarkupParser resultParser = MarkupParser.findElement(xmlParser, "SetLanguageIdResult");
            if(resultParser == null){
                result.setResult(-500, "Failed to parse result from soap call.");
            } else{
                // value is null when getChild returns null, because PlayerState.fromXml maps a
                // null parser to null.
                result.value = PlayerState.fromXml(resultParser.getChild());
                result.markRunning();
            }
        } else{
            result.setResult(resp.getCode(), resp.getMessage());
        }
    }
}
