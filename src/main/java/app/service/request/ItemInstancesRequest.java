/*
 * Listener that sends a SOAP 1.2 SelectItemInstances call for one item name and session id, plus
 * an optional raw XML conditions fragment. It sets the string task's value to the text of
 * SelectItemInstancesResult. ServiceClient builds it, and the caller parses the result string as
 * XML again.
 */
package app.service.request;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.service.SharedLock;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class ItemInstancesRequest implements TaskListener {
    public String sessionId;
    public String itemName;
    private String namespace;
    private String url;
    private String conditions;

    public ItemInstancesRequest(String url, String namespace, String sessionId, String itemName, String conditions) {
        this.url = url;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.itemName = itemName;
        this.conditions = conditions;

        // A null conditions value becomes empty, so the text null is not appended.
        if (this.conditions == null || this.conditions.length() == 0) {
            this.conditions = "";
        }
    }

    @Override
    public final void onDone(QueuedTask task) {
        QueuedStringTask output = (QueuedStringTask) task;
        String body = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:ccd=\"" + this.namespace + "\">";
        body = body + "<soap:Header/>";
        body = body + "<soap:Body>";
        body = body + "<SelectItemInstances xmlns=\"" + this.namespace + "\">";
        body = body + "<sessionID>" + this.sessionId + "</sessionID>";
        body = body + "<itemName>" + this.itemName + "</itemName>";
        // Conditions are inserted as raw markup, e.g. the propertyConditions block from
        // BannerRotator.
        body = body + this.conditions;
        body = body + "</SelectItemInstances>";
        body = body + "</soap:Body>";
        body = body + "</soap:Envelope>";

        QueuedStringTask response = HttpClient.post(this.url, body, ContentTypes.soap);

        response.finish();

        if (!response.isReady()) {
            output.setError(response.getCode(), response.getMessage());
        } else {
            String xmlResponse = response.value;
            SharedLock lock = SharedLock.instance;

            // Waits for SharedLock's monitor before parsing; the call returns once the monitor is
            // free.
            lock.awaitLock();

            XmlParser parser = new XmlParser(xmlResponse);
            parser = XmlParser.findElement(parser, "SelectItemInstancesResult");

            if (parser == null) {
                // A reply without the result element fails with code 10.
                output.setError(10, "XmlParser was null!");
            } else {
                String content = parser.getContent();
                if (content.startsWith("<![CDATA[")) {
                    // Strips a CDATA wrapper, 9 characters for the opening marker and 3 for the
                    // closing one, so <![CDATA[<Banners/>]]> becomes <Banners/>.
                    output.value = content.substring(9, content.length() - 3);
                } else {
                    output.value = content;
                }
                output.markReady();
            }
        }
    }
}
