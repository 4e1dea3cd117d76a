/*
 * Builds an attraction through a SOAP call made when the queued task completes, and stores the
 * resulting player status as the task's value. onDone builds the envelope from the fixed endpoint,
 * namespace, session and the two numbers, then posts it. It then takes one of three outcomes: it
 * copies a failed post's code and message, sets -500 if ZooBuildAttractionResult is missing, or
 * parses the child of that element.
 */
package app.ellatec.soap;

import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;

public final class BuildAttractionRequest implements app.tasks.TaskListener {
                
    private String url;
    private String namespace;
    public String sessionId;
    public int attractionType;
    public int attractionNr;
    
    public BuildAttractionRequest(String url, String namespace, String sessionId, int attractionType, int attractionNr) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.attractionType = attractionType;
        this.attractionNr = attractionNr;
    }
    
    /**
     * Casts the incoming task to QueuedObjectTask, so any other task type fails with
     * ClassCastException before any request is sent.
     */
    @Override
    public final void onDone(app.tasks.QueuedTask task) {
        app.tasks.QueuedObjectTask queued = (app.tasks.QueuedObjectTask)task;
        String message = SoapEnvelope.prefix;
        message += "<ZooBuildAttraction xmlns=\"" + namespace + "\">";
        message += "<sessionID>" + sessionId + "</sessionID>";
        // attractionType is sent under the element name type, not attractionType. A type of 4
        // gives <type>4</type>.
        message += "<type>" + attractionType + "</type>";
        message += "<attractionNr>" + attractionNr + "</attractionNr>";
        message += "</ZooBuildAttraction>";
        message += SoapEnvelope.suffix;
        app.tasks.QueuedStringTask subTask = HttpClient.post(url, message, ContentTypes.soap);
        subTask.finish();
        // The result is only parsed after finish() has been called and isReady() reports success;
        // otherwise the post's code and message become the task's error.
        if (!subTask.isReady()) {
            queued.setError(subTask.getCode(), subTask.getMessage());
        } else {
            String result = subTask.value;
            app.markup.XmlParser parser = new app.markup.XmlParser(result);
            parser = app.markup.XmlParser.findElement(parser, "ZooBuildAttractionResult");
            if (parser == null) {
                queued.setError(-500, "Failed to parse result from soap call.");
            } else {
                // markReady comes after value is assigned, so the task is flagged ready with its
                // status already stored.
                queued.value = PlayerStatus.parse(parser.getChild());
                queued.markReady();
            }
        }
    }
}
