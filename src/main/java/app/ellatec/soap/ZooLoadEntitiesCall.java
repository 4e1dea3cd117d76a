/*
 * Loads the session's zoo entities over SOAP and puts a parsed ZooCache on the calling task.
 * onDone builds a ZooLoadEntities envelope with the session id, posts it, and passes the child of
 * the ZooLoadEntitiesResult element to ZooCache.parse.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class ZooLoadEntitiesCall implements TaskListener
{
    private String url;
    private String namespace;
    public String sessionId;

    public ZooLoadEntitiesCall(String url, String namespace, String sessionId)
    {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }

    @Override
    public final void onDone(QueuedTask task)
    {
        // Requires a QueuedObjectTask; other task types make the cast throw ClassCastException.
        QueuedObjectTask qt = (QueuedObjectTask)task;

        String xml = SoapEnvelope.prefix;
        xml += "<ZooLoadEntities xmlns=\"" + namespace + "\">";
        xml += "<sessionID>" + sessionId + "</sessionID>";
        xml += "</ZooLoadEntities>";
        xml += SoapEnvelope.suffix;

        QueuedStringTask resp = HttpClient.post(
            url, xml, ContentTypes.soap
        );
        // The response is finished before its readiness is checked.
        resp.finish();

        if (!resp.isReady()) {
            qt.setError(resp.getCode(), resp.getMessage());
            return;
        }

        xml = resp.value;
        XmlParser reader = XmlParser.findElement(
            new XmlParser(xml), "ZooLoadEntitiesResult"
        );

        if (reader == null) {
            // -500 means the reply has no ZooLoadEntitiesResult element.
            qt.setError(-500, "Failed to parse result from soap call.");
            return;
        }

        // If the result element has no child, ZooCache.parse returns null, and the task is still
        // marked ready with a null value.
        qt.value = ZooCache.parse(reader.getChild());
        qt.markReady();
    }
}
