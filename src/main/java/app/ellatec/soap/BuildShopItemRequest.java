/*
 * Adds an item to a shop through a SOAP call issued when the queued task completes, and stores the
 * returned player status on the task. The constructor fixes the endpoint, namespace and session
 * together with the shop number, item type and cellar flag. onDone posts the envelope built from
 * them, then records either the post's error, -500 for a missing ZooBuildShopItemResult, or the
 * parsed status.
 */
package app.ellatec.soap;

import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;

public final class BuildShopItemRequest implements app.tasks.TaskListener {
    
    private String url;
    private String namespace;
    public String sessionId;
    public int shopNr;
    public int itemType;
    public boolean inCellar;
    
    public BuildShopItemRequest(String url, String namespace, String sessionId, int shopNr, int itemType, boolean inCellar) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.shopNr = shopNr;
        this.itemType = itemType;
        this.inCellar = inCellar;
    }
    
    /**
     * Works only with a QueuedObjectTask, because of the cast at the start.
     */
    @Override
    public final void onDone(app.tasks.QueuedTask task) {
        app.tasks.QueuedObjectTask queued = (app.tasks.QueuedObjectTask)task;
        String message = SoapEnvelope.prefix
                     + "<ZooBuildShopItem xmlns=\"" + namespace + "\">";
        message += "<sessionID>" + sessionId + "</sessionID>";
        message += "<shopNr>" + shopNr + "</shopNr>";
        // Unlike the item request, which writes type, this call sends the type under the element
        // itemType. For example, itemType 5 gives <itemType>5</itemType>.
        message += "<itemType>" + itemType + "</itemType>";
        // The boolean becomes the text true or false. inCellar true gives
        // <inCellar>true</inCellar>.
        message += "<inCellar>" + inCellar + "</inCellar>";
        message += "</ZooBuildShopItem>";
        message += SoapEnvelope.suffix;
        app.tasks.QueuedStringTask subTask = HttpClient.post(url, message, ContentTypes.soap);
        subTask.finish();
        // A post that is not ready after finish() hands its code and message to the queued task.
        if (!subTask.isReady()) {
            queued.setError(subTask.getCode(), subTask.getMessage());
        } else {
            String result = subTask.value;
            app.markup.XmlParser parser = new app.markup.XmlParser(result);
            parser = app.markup.XmlParser.findElement(parser, "ZooBuildShopItemResult");
            // If the response has no ZooBuildShopItemResult, the task gets -500 and no status.
            if (parser == null) {
                queued.setError(-500, "Failed to parse result from soap call.");
            } else {
                queued.value = PlayerStatus.parse(parser.getChild());
                // The value is stored first and the task is marked ready after it, so the status
                // is in place when ready is set.
                queued.markReady();
            }
        }
    }
}
