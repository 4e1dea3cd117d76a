/*
 * Sends a ZooFinishLot SOAP request carrying only the session id and puts the decoded reply on the
 * calling task. onDone builds the envelope, posts it, and then sets either the HTTP error, a -500
 * parse error, or the decoded value followed by markReady.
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

public final class ZooFinishLotCall implements TaskListener
{
    private String url;
    private String namespace;
    public String sessionId;

    public ZooFinishLotCall(String url, String namespace, String sessionId)
    {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
    }

    @Override
    public final void onDone(QueuedTask task)
    {
        // Casting fails with ClassCastException unless the task is a QueuedObjectTask.
        QueuedObjectTask qt = (QueuedObjectTask)task;

        String xml = SoapEnvelope.prefix;
        xml += "<ZooFinishLot xmlns=\"" + namespace + "\">";
        xml += "<sessionID>" + sessionId + "</sessionID>";
        xml += "</ZooFinishLot>";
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
            new XmlParser(xml), "ZooFinishLotResult"
        );

        if (reader == null) {
            // -500 means no ZooFinishLotResult element was found in the reply.
            qt.setError(-500, "Failed to parse result from soap call.");
            return;
        }

        // Assigning value before markReady keeps a ready task from showing an empty value.
        qt.value = DecodeText.decode(reader.getChild());
        qt.markReady();
    }
}
