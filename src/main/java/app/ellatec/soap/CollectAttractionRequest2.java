/*
 * Collects from an attraction through a SOAP call issued when the queued task completes, and
 * stores the resulting player status as the task's value. The attraction number is held as a short
 * and sent with the session id. The response is either passed on as the post's error, reported as
 * -500 when ZooCollectAttractionResult is missing, or parsed.
 */
package app.ellatec.soap;

import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;

public final class CollectAttractionRequest2 implements app.tasks.TaskListener {
    
    private String url;
    private String namespace;
    public String sessionId;
    /**
     * A short, so attraction numbers outside the short range must be narrowed before they reach
     * the constructor.
     */
    public short attractionNr;
    
    public CollectAttractionRequest2(String url, String namespace, String sessionId, short attractionNr) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.attractionNr = attractionNr;
    }
    
    /**
     * Casts to QueuedObjectTask first. Each outcome either sets an error or stores a value and
     * calls markReady.
     */
    @Override
    public final void onDone(app.tasks.QueuedTask task) {
        app.tasks.QueuedObjectTask queued = (app.tasks.QueuedObjectTask)task;
        String message = SoapEnvelope.prefix
                     + "<ZooCollectAttraction xmlns=\"" + namespace + "\">";
        message += "<sessionID>" + sessionId + "</sessionID>";
        // The short is written as a decimal. For example, (short) 7 gives
        // <attractionNr>7</attractionNr>.
        message += "<attractionNr>" + attractionNr + "</attractionNr>";
        message += "</ZooCollectAttraction>";
        message += SoapEnvelope.suffix;
        app.tasks.QueuedStringTask subTask = HttpClient.post(url, message, ContentTypes.soap);
        subTask.finish();
        // A post that is not ready after finish() passes its code and message to the queued task.
        if (!subTask.isReady()) {
            queued.setError(subTask.getCode(), subTask.getMessage());
        } else {
            String result = subTask.value;
            app.markup.XmlParser parser = new app.markup.XmlParser(result);
            parser = app.markup.XmlParser.findElement(parser, "ZooCollectAttractionResult");
            // With no ZooCollectAttractionResult in the response, the task gets error -500.
            if (parser == null) {
                queued.setError(-500, "Failed to parse result from soap call.");
            } else {
                queued.value = PlayerStatus.parse(parser.getChild());
                queued.markReady();
            }
        }
    }
}
