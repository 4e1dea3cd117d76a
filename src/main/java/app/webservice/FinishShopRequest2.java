/*
 * Completes a shop through a ZooFinishShop SOAP request sent from a worker task's onComplete. The
 * body holds the session id, shop number and payment. DecodeText decodes the child of the reply's
 * ZooFinishShopResult into the task's value, while a missing element yields -500 and a failed post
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

public final class FinishShopRequest2 implements CompletionListener {
    private String endpoint;
    private String namespace;
    public FinishShopRequest2(String endpoint, String namespace, String sessionId, short shopNr, int payment) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.shopNr = shopNr;
        this.payment = payment;
    }
    public String sessionId;
    public short shopNr;
    public int payment;
    @Override
    public void onComplete(Task task) {
        // The task object is also the output: its value, code and message are all set on it here.
        ObjectResult r = (ObjectResult)task;
        String data = EnvelopeStrings.prefix + "<ZooFinishShop xmlns=\"" + namespace + "\">";
        data += "<sessionID>" + sessionId + "</sessionID>";
        // Unlike the attraction and animal calls, this body sends a shopNr element and no
        // attractionNr.
        data += "<shopNr>" + shopNr + "</shopNr>";
        data += "<payment>" + payment + "</payment>";
        data += "</ZooFinishShop>";
        data += EnvelopeStrings.suffix;
        StringResult res = HttpClient.post(endpoint, data, ContentTypes.SOAP_XML);
        res.complete();
        if(res.isRunning()) {
            // parse result
            String text = res.value;
            MarkupParser p = new MarkupParser(text);
            MarkupParser ret = MarkupParser.findElement(p, "ZooFinishShopResult");
            if(ret == null) r.setResult(-500, "Failed to parse result from soap call.");
            else {
                r.value = DecodeText.decode(ret.getChild());
                r.markRunning();
            }
        }
        else r.setResult(res.getCode(), res.getMessage());
    }
}
