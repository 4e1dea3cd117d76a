/*
 * Sends a build-animal SOAP call when its queued task finishes, and leaves the parsed player
 * status on that task. The constructor fixes the endpoint, namespace, session and target numbers.
 * onDone then builds the envelope from them and posts it. It either copies the post's error onto
 * the task or finds the result element and hands its child to PlayerStatus.parse.
 */
package app.ellatec.soap;

import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;

public final class BuildAnimalRequest implements app.tasks.TaskListener {
    
    private String url;
    private String namespace;
    public String sessionId;
    public int attractionNr;
    public int nestNr;
    
    public BuildAnimalRequest(String url, String namespace, String sessionId, int attractionNr, int nestNr) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.attractionNr = attractionNr;
        this.nestNr = nestNr;
    }
    
    /**
     * The task passed in must be a QueuedObjectTask, or the cast throws ClassCastException. Its
     * value is set only on a parsed result, and only then is markReady called.
     */
    @Override
    public final void onDone(app.tasks.QueuedTask task) {
        app.tasks.QueuedObjectTask queued = (app.tasks.QueuedObjectTask)task;
        String message = SoapEnvelope.prefix
                     + "<ZooBuildAnimal xmlns=\"" + namespace + "\">";
        message += "<sessionID>" + sessionId + "</sessionID>";
        // The ints go in as plain decimals, so attractionNr 3 and nestNr 2 give
        // <attractionNr>3</attractionNr><nestNr>2</nestNr>.
        message += "<attractionNr>" + attractionNr + "</attractionNr>";
        message += "<nestNr>" + nestNr + "</nestNr>";
        message += "</ZooBuildAnimal>";
        message += SoapEnvelope.suffix;
        app.tasks.QueuedStringTask subTask = HttpClient.post(url, message, ContentTypes.soap);
        subTask.finish();
        // A failed post passes its own code and message through unchanged, so callers see the
        // transport error rather than a parse error.
        if (!subTask.isReady()) {
            queued.setError(subTask.getCode(), subTask.getMessage());
        } else {
            String result = subTask.value;
            app.markup.XmlParser parser = new app.markup.XmlParser(result);
            parser = app.markup.XmlParser.findElement(parser, "ZooBuildAnimalResult");
            // A response without a ZooBuildAnimalResult element ends here as error -500, and
            // nothing is parsed.
            if (parser == null) {
                queued.setError(-500, "Failed to parse result from soap call.");
            } else {
                queued.value = PlayerStatus.parse(parser.getChild());
                queued.markReady();
            }
        }
    }
}
