/*
 * Posts a PopstarsBuildMember SOAP call carrying the session id and a member id once its task is
 * done, and stores the parsed PlayerStatus on that task. Errors from the post are copied to the
 * task, and a reply lacking PopstarsBuildMemberResult is reported as -500.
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

public final class PopstarsBuildMemberRequest implements TaskListener
{
    private String serviceUrl;
    private String xmlNamespace;

    public String sessionId;
    /**
     * Held as a short and written as its decimal value, so it ranges from -32768 to 32767.
     */
    public short memberId;

    public PopstarsBuildMemberRequest(String serviceUrl, String xmlNamespace, String sessionId, short memberId)
    {
        this.serviceUrl = serviceUrl;
        this.xmlNamespace = xmlNamespace;
        this.sessionId = sessionId;
        this.memberId = memberId;
    }
    
    @Override
    public final void onDone(QueuedTask task)
    {
        // The task must be a QueuedObjectTask or this cast throws.
        QueuedObjectTask objectTask = (QueuedObjectTask)task;
        
        String content = SoapEnvelope.header
            +"<PopstarsBuildMember xmlns=\""+xmlNamespace+"\">";
        content += "<sessionID>"+sessionId+"</sessionID>";
        content += "<memberId>"+memberId+"</memberId>";
        content += "</PopstarsBuildMember>";
        content += SoapEnvelope.footer;

        // send soap-request.
        QueuedStringTask stringTask = HttpClient.post(serviceUrl, content,
            ContentTypes.soap);
        // The post is finished before isReady is consulted; a failed post ends onDone early, and
        // the task keeps only the copied code and message.
        stringTask.finish();
        if (!stringTask.isReady())
        {
            objectTask.setError(stringTask.getCode(), stringTask.getMessage());
            return;
        }

        // handle response
        String response = stringTask.value;
        XmlParser parser = new XmlParser(response);
        parser = XmlParser.findElement(parser, "PopstarsBuildMemberResult");
        if (parser == null)
        {
            objectTask.setError(-500, "Failed to parse result from soap call.");
        }
        else
        {
            PlayerStatus item = PlayerStatus.parse(parser.getChild());
            objectTask.value = item;
            objectTask.markReady();
        }
    }
}
