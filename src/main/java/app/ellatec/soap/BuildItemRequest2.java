/*
 * Places an item in an attraction slot through a SOAP call issued when the queued task completes,
 * and stores the returned player status on that task. Seven values given to the constructor become
 * the request body, in a fixed element order. The posted response either turns into a task error
 * or is searched for ZooBuildItemResult, whose child PlayerStatus.parse reads.
 */
package app.ellatec.soap;

import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;

public final class BuildItemRequest2 implements app.tasks.TaskListener {
    
    private String url;
    private String namespace;
    public String sessionId;
    public int attractionNr;
    public int slotNr;
    public int itemType;
    public int featureId;
    public int rubyCost;
    /**
     * Java's string conversion turns this into the literal text true or false inside the inCellar
     * element.
     */
    public boolean inCellar;
    
    public BuildItemRequest2(String url, String namespace, String sessionId, int attractionNr, int slotNr, int itemType, int featureId, int rubyCost, boolean inCellar) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.attractionNr = attractionNr;
        this.slotNr = slotNr;
        this.itemType = itemType;
        this.featureId = featureId;
        this.rubyCost = rubyCost;
        this.inCellar = inCellar;
    }
    
    /**
     * Requires a QueuedObjectTask, since the cast runs first. Every path ends with the task
     * holding either an error or a value marked ready.
     */
    @Override
    public final void onDone(app.tasks.QueuedTask task) {
        app.tasks.QueuedObjectTask queued = (app.tasks.QueuedObjectTask)task;
        String message = SoapEnvelope.prefix
                     + "<ZooBuildItem xmlns=\"" + namespace + "\">";
        message += "<sessionID>" + sessionId + "</sessionID>";
        message += "<attractionNr>" + attractionNr + "</attractionNr>";
        message += "<slotNr>" + slotNr + "</slotNr>";
        // itemType goes out under the element name type. For example, slotNr 1, itemType 9 and
        // featureId 0 give <slotNr>1</slotNr><type>9</type><featureId>0</featureId>.
        message += "<type>" + itemType + "</type>";
        message += "<featureId>" + featureId + "</featureId>";
        message += "<rubyCost>" + rubyCost + "</rubyCost>";
        // With inCellar false, this appends <inCellar>false</inCellar>.
        message += "<inCellar>" + inCellar + "</inCellar>";
        message += "</ZooBuildItem>";
        message += SoapEnvelope.suffix;
        app.tasks.QueuedStringTask subTask = HttpClient.post(url, message, ContentTypes.soap);
        subTask.finish();
        // When the post is not ready after finish(), its code and message are copied onto the
        // queued task unchanged.
        if (!subTask.isReady()) {
            queued.setError(subTask.getCode(), subTask.getMessage());
        } else {
            String result = subTask.value;
            app.markup.XmlParser parser = new app.markup.XmlParser(result);
            parser = app.markup.XmlParser.findElement(parser, "ZooBuildItemResult");
            // A missing ZooBuildItemResult element is reported as error -500 with a fixed message,
            // and no status is parsed.
            if (parser == null) {
                queued.setError(-500, "Failed to parse result from soap call.");
            } else {
                queued.value = PlayerStatus.parse(parser.getChild());
                queued.markReady();
            }
        }
    }
}
