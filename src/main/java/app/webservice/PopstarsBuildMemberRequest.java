/*
 * Sends the PopstarsBuildMember SOAP call for a single member id and, when the reply holds
 * PopstarsBuildMemberResult, stores the PlayerState built from its children on the given task.
 * Transport failures and missing result elements are instead written to the task as a code and
 * message.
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

public final class PopstarsBuildMemberRequest implements CompletionListener {
    private String url;
    private String namespace;
    public String sessionId;
    /**
     * Because this is held as a short, the body carries a value from -32768 to 32767.
     */
    public short memberId;


    public PopstarsBuildMemberRequest(String url, String ns, java.lang.String sessionId, short memberId) {
        this.url = url;
        this.namespace = ns;
        this.sessionId = sessionId;
        this.memberId = memberId;
    }

    @Override
    public final void onComplete(Task task) {
        // The cast requires an ObjectResult task.
        ObjectResult r = (ObjectResult) task;
        final String ns = namespace;
        String body = EnvelopeStrings.header + "<PopstarsBuildMember xmlns=\""+ns+"\">";
        body += "<sessionID>"+sessionId+"</sessionID>";
        body += "<memberId>"+memberId+"</memberId>";
        body += "</PopstarsBuildMember>";
        body += EnvelopeStrings.footer;
        StringResult sr = HttpClient.post(url, body, ContentTypes.SOAP_XML);
        sr.complete();
        // complete() runs first, and a result that is not running is copied over as an error.
        if (!sr.isRunning()) {
            r.setResult(sr.getCode(), sr.getMessage());
        } else {
            String response = sr.value;
            MarkupParser parser = new MarkupParser(response);
            parser = MarkupParser.findElement(parser, "PopstarsBuildMemberResult");
            if (parser == null) {
                r.setResult(-500, "Failed to parse result from soap call.");
            } else {
                r.value = PlayerState.fromXml(parser.getChild());
                r.markRunning();
            }
        }
    }
}
