/*
 * Requests the shared game data with a client version number and puts the parsed result on the
 * calling task. Unlike the session calls it sends no session id. onDone builds the envelope, posts
 * it, and hands the result element's child to GameData2.parseGameData when the reply is usable.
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

public final class ZooLoadCacheCall implements TaskListener
{
    private String url;
    private String namespace;
    public int clientVersion;

    public ZooLoadCacheCall(String url, String namespace, int clientVersion)
    {
        this.url = url;
        this.namespace = namespace;
        this.clientVersion = clientVersion;
    }

    @Override
    public final void onDone(QueuedTask task)
    {
        // The task must be a QueuedObjectTask, or this cast throws ClassCastException.
        QueuedObjectTask qt = (QueuedObjectTask)task;

        String xml = SoapEnvelope.prefix;
        xml += "<ZooLoadCache xmlns=\"" + namespace + "\">";
        xml += "<clientVersion>" + clientVersion + "</clientVersion>";
        xml += "</ZooLoadCache>";
        xml += SoapEnvelope.suffix;

        QueuedStringTask resp = HttpClient.post(
            url, xml, ContentTypes.soap
        );
        // finish() is called before isReady is checked.
        resp.finish();

        if (!resp.isReady()) {
            qt.setError(resp.getCode(), resp.getMessage());
            return;
        }

        xml = resp.value;
        XmlParser reader = XmlParser.findElement(
            new XmlParser(xml), "ZooLoadCacheResult"
        );

        if (reader == null) {
            // -500 marks a reply without a ZooLoadCacheResult element.
            qt.setError(-500, "Failed to parse result from soap call.");
            return;
        }

        // A parse error thrown by parseGameData leaves the method without setting a value or
        // marking the task ready.
        qt.value = GameData2.parseGameData(reader.getChild());
        qt.markReady();
    }
}
