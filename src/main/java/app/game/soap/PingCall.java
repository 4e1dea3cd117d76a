/*
 * Listener that sends a ping SOAP request with the client platform and version and stores the
 * integer reply in the task. After the post, a failure passes the HTTP code and message on, a
 * missing pingResult element sets -500, and otherwise the text is parsed into value and the task
 * is marked succeeded.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.IntTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class PingCall implements TaskListener {
    private String url;
    private String namespace;

    public String clientPlatform;
    public String version;

    public PingCall(String url, String namespace, String clientPlatform, String version)
    {
        this.url = url;
        this.namespace = namespace;

        this.clientPlatform = clientPlatform;
        this.version = version;
    }

    @Override
    public final void onFinished(Task task)
    {
        // Only an IntTask works here. Any other task type causes a ClassCastException.
        IntTask rtask = (IntTask)task;

        String body;
        body = SoapEnvelope.START;
        body +=  "<ping xmlns=\"" + namespace + "\">";
        // Neither clientPlatform nor version is escaped, and a null value is written as the text
        // "null".
        body += "<clientPlatform>" + clientPlatform + "</clientPlatform>";

        body += "<version>" + version + "</version>";
        body += "</ping>";
        body += SoapEnvelope.END;

        // Send the request and wait for the result.
        StringTask response = HttpHelper.post(url, body, ContentTypes.SOAP_XML);
        response.cancel();
        if(!response.isSucceeded()) {
            rtask.setResult(response.getResultCode(), response.getMessage());
            return;
        }

        String xml = response.value;
        XmlParser resultElem = XmlParser.findElement(new XmlParser(xml), "pingResult");
        // -500 distinguishes a response without pingResult from a transport failure.
        if(resultElem == null) {
            rtask.setResult(-500, "Failed to parse result from soap call.");
            return;
        }

        // If the content is not a decimal integer, NumberFormatException is thrown and the task is
        // not marked succeeded.
        rtask.value = Integer.parseInt(resultElem.getContent());
        rtask.markSucceeded();
    }
}
