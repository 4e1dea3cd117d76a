/*
 * Builds a nest through a SOAP call fired when the queued task completes, and leaves the parsed
 * player status as the task's value. The constructor stores the endpoint, namespace, session and a
 * short nest number. onDone builds the envelope from them and posts it, then turns the response
 * into either an error or a parsed status.
 */
package app.ellatec.soap;

import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;

public final class BuildNestRequest implements app.tasks.TaskListener {
                
    private String url;
    private String namespace;
    public String sessionId;
    /**
     * Stored as a short, so a caller's int must be cast down before construction.
     */
    public short nestNr;
    
    public BuildNestRequest(String url, String namespace, String sessionId, short nestNr) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.nestNr = nestNr;
    }
    
    /**
     * The cast to QueuedObjectTask happens before anything is sent, so a wrong task type fails at
     * once.
     */
    @Override
    public final void onDone(app.tasks.QueuedTask task) {
        app.tasks.QueuedObjectTask queued = (app.tasks.QueuedObjectTask)task;
        String message = SoapEnvelope.prefix
                     + "<ZooBuildNest xmlns=\"" + namespace + "\">";
        message += "<sessionID>" + sessionId + "</sessionID>";
        // Concatenation writes the short as a decimal: (short) 12 gives <nestNr>12</nestNr>.
        message += "<nestNr>" + nestNr + "</nestNr>";
        message += "</ZooBuildNest>";
        message += SoapEnvelope.suffix;
        app.tasks.QueuedStringTask subTask = HttpClient.post(url, message, ContentTypes.soap);
        subTask.finish();
        // If the post is not ready after finish(), the task takes the post's code and message.
        if (!subTask.isReady()) {
            queued.setError(subTask.getCode(), subTask.getMessage());
        } else {
            String result = subTask.value;
            app.markup.XmlParser parser = new app.markup.XmlParser(result);
            parser = app.markup.XmlParser.findElement(parser, "ZooBuildNestResult");
            // A response lacking ZooBuildNestResult gives error -500 rather than a status.
            if (parser == null) {
                queued.setError(-500, "Failed to parse result from soap call.");
            } else {
                queued.value = PlayerStatus.parse(parser.getChild());
                queued.markReady();
            }
        }
    }
}
