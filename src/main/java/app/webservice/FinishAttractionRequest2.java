/*
 * Posts a ZooFinishAttraction SOAP request once its task completes, carrying the session id,
 * attraction number and payment captured at construction. The reply is searched for
 * ZooFinishAttractionResult, and DecodeText decodes that element's child into the task's value. If
 * the element is missing or the post fails, a code and message are set on the task instead.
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

public final class FinishAttractionRequest2 implements CompletionListener {
    private String endpoint;
    private String namespace;
    public FinishAttractionRequest2(String endpoint, String namespace, String sessionId, short attractionNr, int payment) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.attractionNr = attractionNr;
        this.payment = payment;
    }
    public String sessionId;
    public short attractionNr;
    public int payment;
    @Override
    public void onComplete(Task task) {
        ObjectResult r = (ObjectResult)task;
        String data = EnvelopeStrings.prefix + "<ZooFinishAttraction xmlns=\"" + namespace + "\">";
        data += "<sessionID>" + sessionId + "</sessionID>";
        data += "<attractionNr>" + attractionNr + "</attractionNr>";
        data += "<payment>" + payment + "</payment>";
        data += "</ZooFinishAttraction>";
        data += EnvelopeStrings.suffix;
        StringResult res = HttpClient.post(endpoint, data, ContentTypes.SOAP_XML);
        res.complete();
        // The response body is parsed only on this branch; the else branch passes on the client's
        // own code and message unchanged.
        if(res.isRunning()) {
            // parse result
            String text = res.value;
            MarkupParser p = new MarkupParser(text);
            MarkupParser ret = MarkupParser.findElement(p, "ZooFinishAttractionResult");
            if(ret == null) r.setResult(-500, "Failed to parse result from soap call.");
            else {
                r.value = DecodeText.decode(ret.getChild());
                // markRunning comes after the value is assigned, so the task is marked only once
                // its value is in place.
                r.markRunning();
            }
        }
        else r.setResult(res.getCode(), res.getMessage());
    }
}
