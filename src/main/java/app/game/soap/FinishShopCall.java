/*
 * Runs the ZooFinishShop SOAP call for one shop number and payment as the completion step of an
 * ObjectTask. The request text is built by concatenating the stored fields between
 * SoapEnvelope.PREFIX and SUFFIX and is sent with the SOAP XML content type. The
 * ZooFinishShopResult content of the reply is decoded into the task value.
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

public final class FinishShopCall implements TaskListener {
    private String serviceUrl;
    private String namespace;
    public String sessionId;
    public short shopNr;
    public int payment;

    public FinishShopCall(String serviceUrl, String namespace, String sessionId, short shopNr, int payment) {
        this.serviceUrl = serviceUrl;
        this.namespace = namespace;
        this.sessionId = sessionId;
        this.shopNr = shopNr;
        this.payment = payment;
    }

    @Override
    public final void onFinished(Task task) {
        ObjectTask self = (ObjectTask)task;
        String request = SoapEnvelope.PREFIX + "<ZooFinishShop xmlns=\"" + this.namespace + "\">";
        request = request + "<sessionID>" + this.sessionId + "</sessionID>";
        // Shops are addressed by shopNr rather than attractionNr, and the short is printed in
        // decimal, so 3 gives <shopNr>3</shopNr>.
        request = request + "<shopNr>" + (int)this.shopNr + "</shopNr>";
        request = request + "<payment>" + this.payment + "</payment>";
        request = request + "</ZooFinishShop>";
        request = request + SoapEnvelope.SUFFIX;
        StringTask uploader = HttpHelper.post(this.serviceUrl, request, ContentTypes.SOAP_XML);
        uploader.cancel();
        if (!uploader.isSucceeded()) {
            // A failure from the post is copied onto the task unchanged, and the reply body is not
            // parsed.
            self.setResult(uploader.getResultCode(), uploader.getMessage());
        } else {
            String result = uploader.value;
            XmlParser xml = new XmlParser(result);
            xml = XmlParser.findElement(xml, "ZooFinishShopResult");
            if (xml == null) {
                self.setResult(-500, "Failed to parse result from soap call.");
            } else {
                self.value = DecodeText.decode(xml.getChild());
                self.markSucceeded();
            }
        }
    }
}
