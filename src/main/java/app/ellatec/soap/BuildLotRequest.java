/*
 * Requests a new lot through a SOAP call made when the queued task completes; the only argument
 * sent is the session id. The response's ZooBuildLotResult child is parsed into a player status
 * and stored as the task's value. A failed post or a missing result element becomes an error on
 * the task.
 */
package app.ellatec.soap;

import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;

public final class BuildLotRequest implements app.tasks.TaskListener {
    
    private String url;
    private String namespace;
    public String sessionId;
    
    public BuildLotRequest(String url, String namespace, String sessionId) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }
    
    /**
     * The task must be a QueuedObjectTask. It ends with either setError or a value followed by
     * markReady.
     */
    @Override
    public final void onDone(app.tasks.QueuedTask task) {
        app.tasks.QueuedObjectTask queued = (app.tasks.QueuedObjectTask)task;
        String message = SoapEnvelope.prefix
                     + "<ZooBuildLot xmlns=\"" + namespace + "\">";
        // The body carries only the session element, for example <sessionID>abc</sessionID> for
        // session id abc.
        message += "<sessionID>" + sessionId + "</sessionID>";
        message += "</ZooBuildLot>";
        message += SoapEnvelope.suffix;
        app.tasks.QueuedStringTask subTask = HttpClient.post(url, message, ContentTypes.soap);
        subTask.finish();
        // On a failed post, its code and message pass straight to the queued task.
        if (!subTask.isReady()) {
            queued.setError(subTask.getCode(), subTask.getMessage());
        } else {
            String result = subTask.value;
            app.markup.XmlParser parser = new app.markup.XmlParser(result);
            parser = app.markup.XmlParser.findElement(parser, "ZooBuildLotResult");
            // If ZooBuildLotResult is absent, the error is the fixed -500 and message, with no
            // parsing.
            if (parser == null) {
                queued.setError(-500, "Failed to parse result from soap call.");
            } else {
                queued.value = PlayerStatus.parse(parser.getChild());
                queued.markReady();
            }
        }
    }
}
