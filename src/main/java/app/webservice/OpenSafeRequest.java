/*
 * Sends the OpenSafe SOAP call with a session id and key when given a task, then stores the parsed
 * reward on that task. Failure reaches the task in one of two ways: the transport's code and
 * message, or -500 when OpenSafeResult is absent from the reply.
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

public final class OpenSafeRequest implements CompletionListener {
    private String url;
    private String namespace;
    public String sessionId;
    public String key;


    public OpenSafeRequest(String url, String ns, java.lang.String sessionId, String key) {
        this.url = url;
        this.namespace = ns;
        this.sessionId = sessionId;
        this.key = key;
    }

    @Override
    public final void onComplete(Task task) {
        // Only ObjectResult tasks work here; any other Task type fails the cast.
        ObjectResult r = (ObjectResult) task;
        final String ns = namespace;
        String body = EnvelopeStrings.header + "<OpenSafe xmlns=\""+ns+"\">";
        body += "<sessionID>"+sessionId+"</sessionID>";
        // Both strings are concatenated as given, so a null value becomes the text null.
        body += "<key>"+key+"</key>";
        body += "</OpenSafe>";
        body += EnvelopeStrings.footer;
        StringResult sr = HttpClient.post(url, body, ContentTypes.SOAP_XML);
        sr.complete();
        if (!sr.isRunning()) {
            r.setResult(sr.getCode(), sr.getMessage());
        } else {
            String response = sr.value;
            MarkupParser parser = new MarkupParser(response);
            parser = MarkupParser.findElement(parser, "OpenSafeResult");
            if (parser == null) {
                r.setResult(-500, "Failed to parse result from soap call.");
            } else {
                // The result's child elements go to RewardItem.parseRewardItem, and markRunning
                // then signals success.
                r.value = RewardItem.parseRewardItem(parser.getChild());
                r.markRunning();
            }
        }
    }
}
