/*
 * Reports a finished item through a ZooFinishItem SOAP call run from onComplete of a worker task.
 * The envelope carries the session id, attraction number, slot id and payment in that order, and
 * the decoded ZooFinishItemResult text becomes the task's value. A missing result element gives
 * -500, and a failed post passes on the client's code and message.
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

public final class FinishItemRequest2 implements CompletionListener {
    private String endpoint;
    private String namespace;
    public FinishItemRequest2(String endpoint, String namespace, String sessionId, short attractionNr, short slotId, int payment) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.attractionNr = attractionNr;
        this.slotId = slotId;
        this.payment = payment;
    }
    public String sessionId;
    public short attractionNr;
    public short slotId;
    public int payment;
    @Override
    public void onComplete(Task task) {
        ObjectResult r = (ObjectResult)task;
        String data = EnvelopeStrings.prefix + "<ZooFinishItem xmlns=\"" + namespace + "\">";
        data += "<sessionID>" + sessionId + "</sessionID>";
        data += "<attractionNr>" + attractionNr + "</attractionNr>";
        // The two shorts and the int payment are written as decimal text by string concatenation,
        // so a negative value appears with a leading minus sign.
        data += "<slotId>" + slotId + "</slotId>";
        data += "<payment>" + payment + "</payment>";
        data += "</ZooFinishItem>";
        data += EnvelopeStrings.suffix;
        StringResult res = HttpClient.post(endpoint, data, ContentTypes.SOAP_XML);
        res.complete();
        if(res.isRunning()) {
            // parse result
            String text = res.value;
            MarkupParser p = new MarkupParser(text);
            // findElement looks for the result element in the parsed reply; a null return means no
            // such element was found and leads to the -500 branch.
            MarkupParser ret = MarkupParser.findElement(p, "ZooFinishItemResult");
            if(ret == null) r.setResult(-500, "Failed to parse result from soap call.");
            else {
                r.value = DecodeText.decode(ret.getChild());
                r.markRunning();
            }
        }
        else r.setResult(res.getCode(), res.getMessage());
    }
}
