/*
 * Builds a shop of a given type at a shop number through a SOAP call made when the queued task
 * completes. The player status parsed from the response is stored as the task's value. A failed
 * post, or a response missing ZooBuildShopResult, instead leaves an error on the task.
 */
package app.ellatec.soap;

import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;

public final class BuildShopRequest2 implements app.tasks.TaskListener {
    
    private String url;
    private String namespace;
    public String sessionId;
    public int shopType;
    public int shopNr;
    
    public BuildShopRequest2(String url, String namespace, String sessionId, int shopType, int shopNr) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.shopType = shopType;
        this.shopNr = shopNr;
    }
    
    /**
     * The task given must be a QueuedObjectTask, or the cast throws ClassCastException.
     */
    @Override
    public final void onDone(app.tasks.QueuedTask task) {
        app.tasks.QueuedObjectTask queued = (app.tasks.QueuedObjectTask)task;
        String message = SoapEnvelope.prefix
                     + "<ZooBuildShop xmlns=\"" + namespace + "\">";
        message += "<sessionID>" + sessionId + "</sessionID>";
        // The type comes before the number. shopType 2 with shopNr 6 gives
        // <shopType>2</shopType><shopNr>6</shopNr>.
        message += "<shopType>" + shopType + "</shopType>";
        message += "<shopNr>" + shopNr + "</shopNr>";
        message += "</ZooBuildShop>";
        message += SoapEnvelope.suffix;
        app.tasks.QueuedStringTask subTask = HttpClient.post(url, message, ContentTypes.soap);
        subTask.finish();
        // When the post is not ready after finish(), its own code and message become the task's
        // error.
        if (!subTask.isReady()) {
            queued.setError(subTask.getCode(), subTask.getMessage());
        } else {
            String result = subTask.value;
            app.markup.XmlParser parser = new app.markup.XmlParser(result);
            parser = app.markup.XmlParser.findElement(parser, "ZooBuildShopResult");
            // A missing ZooBuildShopResult element is reported as -500, and nothing is parsed.
            if (parser == null) {
                queued.setError(-500, "Failed to parse result from soap call.");
            } else {
                queued.value = PlayerStatus.parse(parser.getChild());
                queued.markReady();
            }
        }
    }
}
