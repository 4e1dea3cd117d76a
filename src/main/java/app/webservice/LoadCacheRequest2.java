/*
 * Requests game cache data with a ZooLoadCache SOAP call that sends only the client version and no
 * session id. When the task completes, the reply is searched for ZooLoadCacheResult, and that
 * element's child is handed to GameData2.parseGameData, whose return becomes the task's value.
 * Otherwise the task gets -500, or the HTTP code and message.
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

public final class LoadCacheRequest2 implements CompletionListener {
    private String endpoint;
    private String namespace;
    public LoadCacheRequest2(String endpoint, String namespace, int clientVersion) {
        this.endpoint = endpoint;
        this.namespace = namespace;
        this.clientVersion = clientVersion;
    }
    public int clientVersion;
    @Override
    public void onComplete(Task task) {
        ObjectResult r = (ObjectResult)task;
        String data = EnvelopeStrings.prefix + "<ZooLoadCache xmlns=\"" + namespace + "\">";
        data += "<clientVersion>" + clientVersion + "</clientVersion>";
        data += "</ZooLoadCache>";
        data += EnvelopeStrings.suffix;
        StringResult res = HttpClient.post(endpoint, data, ContentTypes.SOAP_XML);
        res.complete();
        if(res.isRunning()) {
            // parse result
            String text = res.value;
            MarkupParser p = new MarkupParser(text);
            MarkupParser ret = MarkupParser.findElement(p, "ZooLoadCacheResult");
            if(ret == null) r.setResult(-500, "Failed to parse result from soap call.");
            else {
                // Unlike the Finish requests, the result is not decoded as text; the structured
                // child goes straight to GameData2.
                r.value = GameData2.parseGameData(ret.getChild());
                r.markRunning();
            }
        }
        else r.setResult(res.getCode(), res.getMessage());
    }
}
