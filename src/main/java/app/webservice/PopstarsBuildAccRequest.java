/*
 * Issues the PopstarsBuildAcc SOAP call for a member id, a UID and a cellar flag, and on success
 * sets the task's value to the PlayerState parsed from PopstarsBuildAccResult. A failed post
 * copies its code and message onto the task, and an unparsable reply gives -500.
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

public final class PopstarsBuildAccRequest implements CompletionListener {
    private String url;
    private String namespace;
    public String sessionId;
    public int memberId;
    public int uid;
    public boolean inCellar;


    /**
     * Keeps url and namespace private, while the request fields stay public and are read when
     * onComplete builds the body.
     */
    public PopstarsBuildAccRequest(String url, String ns, java.lang.String sessionId, int memberId, int uid, boolean inCellar) {
        this.url = url;
        this.namespace = ns;
        this.sessionId = sessionId;
        this.memberId = memberId;
        this.uid = uid;
        this.inCellar = inCellar;
    }

    @Override
    public final void onComplete(Task task) {
        ObjectResult r = (ObjectResult) task;
        final String ns = namespace;
        String body = EnvelopeStrings.header + "<PopstarsBuildAcc xmlns=\""+ns+"\">";
        body += "<sessionID>"+sessionId+"</sessionID>";
        body += "<memberId>"+memberId+"</memberId>";
        // The uid field goes out under the element name UID, and inCellar is sent as true or
        // false.
        body += "<UID>"+uid+"</UID>";
        body += "<inCellar>"+inCellar+"</inCellar>";
        body += "</PopstarsBuildAcc>";
        body += EnvelopeStrings.footer;
        StringResult sr = HttpClient.post(url, body, ContentTypes.SOAP_XML);
        sr.complete();
        // After complete(), a result that is no longer running is treated as a failed post.
        if (!sr.isRunning()) {
            r.setResult(sr.getCode(), sr.getMessage());
        } else {
            String response = sr.value;
            MarkupParser parser = new MarkupParser(response);
            parser = MarkupParser.findElement(parser, "PopstarsBuildAccResult");
            if (parser == null) {
                r.setResult(-500, "Failed to parse result from soap call.");
            } else {
                r.value = PlayerState.fromXml(parser.getChild());
                r.markRunning();
            }
        }
    }
}
