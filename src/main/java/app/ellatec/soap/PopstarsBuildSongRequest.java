/*
 * Sends a PopstarsBuildSong SOAP call with the session id and a song id when its task completes,
 * then parses PopstarsBuildSongResult into a PlayerStatus stored on that task. The HTTP failure
 * path forwards the post task's code and message. A reply without the result element is reported
 * with code -500 instead.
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

public final class PopstarsBuildSongRequest implements TaskListener
{
    private String serviceUrl;
    private String xmlNamespace;

    public String sessionId;
    public int songId;

    public PopstarsBuildSongRequest(String serviceUrl, String xmlNamespace, String sessionId, int songId)
    {
        this.serviceUrl = serviceUrl;
        this.xmlNamespace = xmlNamespace;
        this.sessionId = sessionId;
        this.songId = songId;
    }
    
    @Override
    public final void onDone(QueuedTask task)
    {
        // Requires a QueuedObjectTask, which receives either the result or the error.
        QueuedObjectTask objectTask = (QueuedObjectTask)task;
        
        String content = SoapEnvelope.header
            +"<PopstarsBuildSong xmlns=\""+xmlNamespace+"\">";
        content += "<sessionID>"+sessionId+"</sessionID>";
        content += "<songId>"+songId+"</songId>";
        content += "</PopstarsBuildSong>";
        content += SoapEnvelope.footer;

        // send soap-request.
        QueuedStringTask stringTask = HttpClient.post(serviceUrl, content,
            ContentTypes.soap);
        // Readiness is checked only once finish has run on the post task.
        stringTask.finish();
        if (!stringTask.isReady())
        {
            objectTask.setError(stringTask.getCode(), stringTask.getMessage());
            return;
        }

        // handle response
        String response = stringTask.value;
        XmlParser parser = new XmlParser(response);
        parser = XmlParser.findElement(parser, "PopstarsBuildSongResult");
        if (parser == null)
        {
            objectTask.setError(-500, "Failed to parse result from soap call.");
        }
        else
        {
            // value is set before markReady, so the task is never marked ready without its
            // PlayerStatus.
            PlayerStatus item = PlayerStatus.parse(parser.getChild());
            objectTask.value = item;
            objectTask.markReady();
        }
    }
}
