/*
 * Collects from a shop through a SOAP call fired when the queued task completes, and leaves the
 * parsed player status on the task. The session id and a short shop number make up the body. The
 * post either fails with its own error, lacks ZooCollectShopResult and yields -500, or has its
 * result child parsed.
 */
package app.ellatec.soap;

import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;

public final class CollectShopRequest2 implements app.tasks.TaskListener {
    
    private String url;
    private String namespace;
    public String sessionId;
    public short shopNr;
    
    public CollectShopRequest2(String url, String namespace, String sessionId, short shopNr) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.shopNr = shopNr;
    }
    
    /**
     * Needs a QueuedObjectTask because of the cast, which runs before any request is built.
     */
    @Override
    public final void onDone(app.tasks.QueuedTask task) {
        app.tasks.QueuedObjectTask queued = (app.tasks.QueuedObjectTask)task;
        String message = SoapEnvelope.prefix
                     + "<ZooCollectShop xmlns=\"" + namespace + "\">";
        message += "<sessionID>" + sessionId + "</sessionID>";
        // shopNr is a short written as a decimal. For example, (short) 3 gives <shopNr>3</shopNr>.
        message += "<shopNr>" + shopNr + "</shopNr>";
        message += "</ZooCollectShop>";
        message += SoapEnvelope.suffix;
        app.tasks.QueuedStringTask subTask = HttpClient.post(url, message, ContentTypes.soap);
        subTask.finish();
        // If the post is not ready after finish(), the task takes the post's code and message.
        if (!subTask.isReady()) {
            queued.setError(subTask.getCode(), subTask.getMessage());
        } else {
            String result = subTask.value;
            app.markup.XmlParser parser = new app.markup.XmlParser(result);
            parser = app.markup.XmlParser.findElement(parser, "ZooCollectShopResult");
            // When ZooCollectShopResult is absent, the error is -500 and no status is set.
            if (parser == null) {
                queued.setError(-500, "Failed to parse result from soap call.");
            } else {
                queued.value = PlayerStatus.parse(parser.getChild());
                queued.markReady();
            }
        }
    }
}
