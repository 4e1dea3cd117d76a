/*
 * Sends a LoadWorldV6 SOAP call when its task completes and stores the parsed ServerResponse on
 * that task. onDone builds the envelope from the namespace, session id and client version, posts
 * it and calls finish() on the post. It then either copies the HTTP error onto the task or parses
 * the result element.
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

public final class LoadWorldRequest implements TaskListener
{
    private String serviceUrl;
    private String xmlNamespace;

    public String sessionId;
    public int clientVersion;

    public LoadWorldRequest(String serviceUrl, String xmlNamespace, String sessionId, int clientVersion)
    {
        this.serviceUrl = serviceUrl;
        this.xmlNamespace = xmlNamespace;
        this.sessionId = sessionId;
        this.clientVersion = clientVersion;
    }
    
    @Override
    public final void onDone(QueuedTask task)
    {
        // The listener must be attached to a QueuedObjectTask, since the cast throws
        // ClassCastException for any other task type.
        QueuedObjectTask objectTask = (QueuedObjectTask)task;
        
        String content = SoapEnvelope.header
            +"<LoadWorldV6 xmlns=\""+xmlNamespace+"\">";
        content += "<SessionId>"+sessionId+"</SessionId>";
        content += "<clientVersion>"+clientVersion+"</clientVersion>";
        content += "</LoadWorldV6>";
        content += SoapEnvelope.footer;

        // send soap-request.
        QueuedStringTask stringTask = HttpClient.post(serviceUrl, content,
            ContentTypes.soap);
        // The response is checked only after finish() has been called on the post task.
        stringTask.finish();
        if (!stringTask.isReady())
        {
            objectTask.setError(stringTask.getCode(), stringTask.getMessage());
            return;
        }

        // handle response
        String response = stringTask.value;
        XmlParser parser = new XmlParser(response);
        parser = XmlParser.findElement(parser, "LoadWorldV6Result");
        if (parser == null)
        {
            // A reply without a LoadWorldV6Result element is reported with code -500, and
            // markReady is not called.
            objectTask.setError(-500, "Failed to parse result from soap call.");
        }
        else
        {
            ServerResponse item = ServerResponse.parse(parser.getChild());
            objectTask.value = item;
            objectTask.markReady();
        }
    }
}
