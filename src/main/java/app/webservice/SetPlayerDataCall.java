/*
 * Updates a player's email and phone through SOAP when its task completes. Both strings pass
 * through escapeXml and are placed, with the session id, in a SetPlayerData envelope that is then
 * posted. The integer inside SetPlayerDataResult becomes the IntResult's value. A missing element
 * gives -500, and a failed post copies the client's code and message.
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

public final class SetPlayerDataCall implements CompletionListener{
    private String url;

    private String namespace;

    public String sessionId;

    public String email;

    public String phone;

    public SetPlayerDataCall(final String url, final String namespace, final String sessionId, final String email, final String phone){
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.email = email;
        this.phone = phone;
    }

    // escapes characters that would break or alter the SOAP body
    private static String escapeXml(final String text){
        // Null is returned unchanged, and concatenation in onComplete then writes the text null,
        // so a missing phone is sent as <phone>null</phone>.
        if(text == null){
            return null;
        }
        // The ampersand must be replaced first, or entities from later replacements get escaped
        // twice. For example, "<" would end up as "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    public final void onComplete(final Task task) {
        final IntResult result = (IntResult)task;
        String request = EnvelopeStrings.prefix + "<SetPlayerData xmlns=\"" + this.namespace + "\">";
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        // Example: the value x'y is sent as x&apos;y, and a double quote becomes &quot;.
        request = request + "<email>" + escapeXml(this.email) + "</email>";
        request = request + "<phone>" + escapeXml(this.phone) + "</phone>";
        request = request + "</SetPlayerData>";
        request = request + EnvelopeStrings.suffix;
        final StringResult resp = HttpClient.post(this.url, request, ContentTypes.SOAP_XML);
        resp.complete();
        if(resp.isRunning()){
            final String respStr = resp.value;
            final MarkupParser xmlParser = new MarkupParser(respStr);
            final MarkupParser resultParser = MarkupParser.findElement(xmlParser, "SetPlayerDataResult");
            if(resultParser == null){
                result.setResult(-500, "Failed to parse result from soap call.");
            } else{
                // Non-numeric content makes parseInt throw NumberFormatException before any value
                // or error is recorded.
                result.value = Integer.parseInt(resultParser.getContent());
                result.markRunning();
            }
        } else{
            result.setResult(resp.getCode(), resp.getMessage());
        }
    }
}
