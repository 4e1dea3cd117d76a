/*
 * Runs the LoadWorldV6 SOAP call against the stored url and namespace when handed a task, and
 * reports the outcome on that task. The envelope carries the session id and client version, and
 * the children of the reply's LoadWorldV6Result become a GameState stored as the task's value.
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

public final class LoadWorldRequest implements CompletionListener {
    private String url;
    private String namespace;
    public String sessionId;
    public int clientVersion;


    public LoadWorldRequest(String url, String ns, java.lang.String sessionId, int clientVersion) {
        this.url = url;
        this.namespace = ns;
        this.sessionId = sessionId;
        this.clientVersion = clientVersion;
    }

    @Override
    public final void onComplete(Task task) {
        // The task must be an ObjectResult, otherwise the cast throws ClassCastException.
        ObjectResult r = (ObjectResult) task;
        final String ns = namespace;
        String body = EnvelopeStrings.header + "<LoadWorldV6 xmlns=\""+ns+"\">";
        body += "<SessionId>"+sessionId+"</SessionId>";
        body += "<clientVersion>"+clientVersion+"</clientVersion>";
        body += "</LoadWorldV6>";
        body += EnvelopeStrings.footer;
        StringResult sr = HttpClient.post(url, body, ContentTypes.SOAP_XML);
        // The post result is completed before its state is read; here isRunning() returning false
        // counts as failure, and its code and message are copied over.
        sr.complete();
        if (!sr.isRunning()) {
            r.setResult(sr.getCode(), sr.getMessage());
        } else {
            String response = sr.value;
            MarkupParser parser = new MarkupParser(response);
            parser = MarkupParser.findElement(parser, "LoadWorldV6Result");
            if (parser == null) {
                r.setResult(-500, "Failed to parse result from soap call.");
            } else {
                r.value = GameState.parse(parser.getChild());
                // markRunning flags success, the same state this method reads as success on sr.
                r.markRunning();
            }
        }
    }
}
