/*
 * Requests the ZooLoadCache data for a given client version through a SOAP post when its
 * ObjectTask finishes, and sends no session id. On success the ZooLoadCacheResult content goes to
 * ZooStateData.parseZooState, and its result becomes the task value. A failed post, or a reply
 * without that element, marks the task failed.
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

public final class LoadCacheCall implements TaskListener {
    private String serviceUrl;
    private String namespace;
    public int clientVersion;

    public LoadCacheCall(String serviceUrl, String namespace, int clientVersion) {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.clientVersion = clientVersion;
    }

    @Override
    public final void onFinished(Task task) {
        ObjectTask self = (ObjectTask)task;
        String request = SoapEnvelope.PREFIX + "<ZooLoadCache xmlns=\"" + this.namespace + "\">";
        // clientVersion is an int written in plain decimal, so 42 gives
        // <clientVersion>42</clientVersion>.
        request = request + "<clientVersion>" + this.clientVersion + "</clientVersion>";
        request = request + "</ZooLoadCache>";
        request = request + SoapEnvelope.SUFFIX;
        StringTask uploader = HttpHelper.post(this.serviceUrl, request, ContentTypes.SOAP_XML);
        uploader.cancel();
        if (!uploader.isSucceeded()) {
            self.setResult(uploader.getResultCode(), uploader.getMessage());
        } else {
            String result = uploader.value;
            XmlParser xml = new XmlParser(result);
            xml = XmlParser.findElement(xml, "ZooLoadCacheResult");
            if (xml == null) {
                self.setResult(-500, "Failed to parse result from soap call.");
            } else {
                // The task is marked succeeded whatever parseZooState returns, including null.
                self.value = ZooStateData.parseZooState(xml.getChild());
                self.markSucceeded();
            }
        }
    }
}
