/*
 * Fetches a session's entities through a ZooLoadEntities SOAP call fired from a worker task's
 * onComplete. The child of the ZooLoadEntitiesResult element goes to ZooCache.parse, so the task's
 * value becomes a ZooCache holding lot, animal, attraction, item, nest and shop data. A missing
 * element gives -500, and a failed post passes on the client's code and message.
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

public final class LoadEntitiesRequest2 implements CompletionListener {
    private String endpoint;
    private String namespace;
    public LoadEntitiesRequest2(String endpoint, String namespace, String sessionId) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }
    public String sessionId;
    @Override
    public void onComplete(Task task) {
        ObjectResult r = (ObjectResult)task;
        String data = EnvelopeStrings.prefix + "<ZooLoadEntities xmlns=\"" + namespace + "\">";
        data += "<sessionID>" + sessionId + "</sessionID>";
        data += "</ZooLoadEntities>";
        data += EnvelopeStrings.suffix;
        StringResult res = HttpClient.post(endpoint, data, ContentTypes.SOAP_XML);
        res.complete();
        if(res.isRunning()) {
            // parse result
            String text = res.value;
            MarkupParser p = new MarkupParser(text);
            MarkupParser ret = MarkupParser.findElement(p, "ZooLoadEntitiesResult");
            if(ret == null) r.setResult(-500, "Failed to parse result from soap call.");
            else {
                // ZooCache.parse returns null for a null parser, so if getChild returns null the
                // task's value is null even though the task is still marked running.
                r.value = ZooCache.parse(ret.getChild());
                r.markRunning();
            }
        }
        else r.setResult(res.getCode(), res.getMessage());
    }
}
