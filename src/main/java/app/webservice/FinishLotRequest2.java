/*
 * Issues a ZooFinishLot SOAP call that carries only the session id when its worker task completes.
 * DecodeText decodes the child of the reply's ZooFinishLotResult into the task's value, and the
 * task is then marked running. Otherwise the task gets -500 for a missing element, or the HTTP
 * result's code and message.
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

public final class FinishLotRequest2 implements CompletionListener {
    private String endpoint;
    private String namespace;
    public FinishLotRequest2(String endpoint, String namespace, String sessionId) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }
    public String sessionId;
    @Override
    public void onComplete(Task task) {
        // This listener must be registered on an ObjectResult task, because the outcome is written
        // back through that type.
        ObjectResult r = (ObjectResult)task;
        String data = EnvelopeStrings.prefix + "<ZooFinishLot xmlns=\"" + namespace + "\">";
        data += "<sessionID>" + sessionId + "</sessionID>";
        data += "</ZooFinishLot>";
        data += EnvelopeStrings.suffix;
        StringResult res = HttpClient.post(endpoint, data, ContentTypes.SOAP_XML);
        res.complete();
        if(res.isRunning()) {
            // parse result
            String text = res.value;
            MarkupParser p = new MarkupParser(text);
            MarkupParser ret = MarkupParser.findElement(p, "ZooFinishLotResult");
            if(ret == null) r.setResult(-500, "Failed to parse result from soap call.");
            else {
                r.value = DecodeText.decode(ret.getChild());
                r.markRunning();
            }
        }
        else r.setResult(res.getCode(), res.getMessage());
    }
}
