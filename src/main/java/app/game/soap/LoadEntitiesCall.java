/*
 * Loads the entity lists for a session by posting a ZooLoadEntities SOAP request when its
 * ObjectTask finishes. ZooEntities.parse reads the children of the ZooLoadEntitiesResult element
 * into cacheNr, lot and six entity arrays, and that object becomes the task value.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class LoadEntitiesCall implements TaskListener {
    private String serviceUrl;
    private String namespace;
    public String sessionId;

    public LoadEntitiesCall(String serviceUrl, String namespace, String sessionId) {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }

    @Override
    public final void onFinished(Task task) {
        // Only an ObjectTask can carry this listener, because the cast throws for any other Task.
        ObjectTask self = (ObjectTask)task;
        String request = SoapEnvelope.PREFIX + "<ZooLoadEntities xmlns=\"" + this.namespace + "\">";
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        request = request + "</ZooLoadEntities>";
        request = request + SoapEnvelope.SUFFIX;
        StringTask uploader = HttpHelper.post(this.serviceUrl, request, ContentTypes.SOAP_XML);
        uploader.cancel();
        if (!uploader.isSucceeded()) {
            self.setResult(uploader.getResultCode(), uploader.getMessage());
        } else {
            String result = uploader.value;
            XmlParser xml = new XmlParser(result);
            xml = XmlParser.findElement(xml, "ZooLoadEntitiesResult");
            if (xml == null) {
                self.setResult(-500, "Failed to parse result from soap call.");
            } else {
                // If getChild yields null, ZooEntities.parse returns null and markSucceeded still
                // runs, so a successful task can carry a null value. A malformed number makes
                // parse throw before success is marked.
                self.value = ZooEntities.parse(xml.getChild());
                self.markSucceeded();
            }
        }
    }
}
