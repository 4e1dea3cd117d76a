/*
 * Calls the OpenSafe SOAP operation with a session id and key once its task is done, then parses
 * the OpenSafeResult element into an ItemRewardData on that task. A transport failure copies the
 * post task's code and message to the task. A reply without the result element sets error -500
 * instead.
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

public final class OpenSafeRequest implements TaskListener
{
    private String serviceUrl;
    private String xmlNamespace;

    public String sessionId;
    public String key;

    public OpenSafeRequest(String serviceUrl, String xmlNamespace, String sessionId, String key)
    {
        this.serviceUrl = serviceUrl;
        this.xmlNamespace = xmlNamespace;
        this.sessionId = sessionId;
        this.key = key;
    }
    
    @Override
    public final void onDone(QueuedTask task)
    {
        // Assumes a QueuedObjectTask; any other QueuedTask makes this cast throw.
        QueuedObjectTask objectTask = (QueuedObjectTask)task;
        
        String content = SoapEnvelope.header
            +"<OpenSafe xmlns=\""+xmlNamespace+"\">";
        content += "<sessionID>"+sessionId+"</sessionID>";
        content += "<key>"+key+"</key>";
        content += "</OpenSafe>";
        content += SoapEnvelope.footer;

        // send soap-request.
        QueuedStringTask stringTask = HttpClient.post(serviceUrl, content,
            ContentTypes.soap);
        // isReady is read only after finish() has been called; on failure the method returns early
        // without parsing.
        stringTask.finish();
        if (!stringTask.isReady())
        {
            objectTask.setError(stringTask.getCode(), stringTask.getMessage());
            return;
        }

        // handle response
        String response = stringTask.value;
        XmlParser parser = new XmlParser(response);
        parser = XmlParser.findElement(parser, "OpenSafeResult");
        if (parser == null)
        {
            objectTask.setError(-500, "Failed to parse result from soap call.");
        }
        else
        {
            ItemRewardData item = ItemRewardData.parse(parser.getChild());
            // value is assigned before markReady is called, so when the task reports ready its
            // result is already set.
            objectTask.value = item;
            objectTask.markReady();
        }
    }
}
