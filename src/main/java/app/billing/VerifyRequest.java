/*
 * Task listener that performs one receipt check. When its BooleanTask runs, it builds a SOAP
 * VerifyPurchase body from the five stored fields, posts it to url and sets the task's value from
 * the VerifyPurchaseResult element. A transport failure passes the HTTP task's code and message
 * through. Any parsed answer marks the task succeeded, so callers tell a rejection from a failure
 * by the value.
 */
package app.billing;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.BooleanTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlElement;
import app.xml.XmlParser;

public final class VerifyRequest implements TaskListener
{
    private String url;

    public String clientPlatform;
    public String payload;
    public String iapId;
    public String receiptData;
    public String receiptSignature;

    public VerifyRequest(String url, String clientPlatform, String payload, String iapId, String receiptData, String receiptSignature)
    {
        this.url = url;

        this.clientPlatform = clientPlatform;
        this.payload = payload;
        this.iapId = iapId;
        this.receiptData = receiptData;
        this.receiptSignature = receiptSignature;
    }

    // escape text for use as XML element content
    private static String escapeXml(String value)
    {
        // Ampersands are replaced first so the entities added for < and > are not escaped again;
        // "a<b&c" becomes "a&lt;b&amp;c". String.valueOf turns a null field into the text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public final void onFinished(Task task)
    {
        BooleanTask operation = (BooleanTask) task;
        String body = "";

        // header
        body += SoapEnvelope.head;
        body += "<VerifyPurchase xmlns=\"http://receipts.example/\">";

        // fill args here...
        body += "<clientPlatform>" + escapeXml(clientPlatform) + "</clientPlatform>";
        body += "<payload>" + escapeXml(payload) + "</payload>";
        body += "<iapID>" + escapeXml(iapId) + "</iapID>";
        body += "<receipt1>" + escapeXml(receiptData) + "</receipt1>";
        body += "<receipt2>" + escapeXml(receiptSignature) + "</receipt2>";

        // end
        body += "</VerifyPurchase>";
        body += SoapEnvelope.tail;

        StringTask tmp = HttpHelper.post(this.url, body, ContentTypes.SOAP_XML);
        tmp.cancel();

        if (!tmp.isSucceeded())
        {
            // The operation keeps the HTTP task's own result code and message, which VerifyClient
            // treats as an unsuccessful attempt to retry.
            operation.setResult(tmp.getResultCode(), tmp.getMessage());
        }
        else
        {
            String response;
            response = tmp.value;
            XmlParser tmpxml = new XmlParser(response);
            XmlElement el = XmlParser.findElement(tmpxml, "VerifyPurchaseResult");
            String result = el.getContent();
            // Lower-casing makes "True" and "TRUE" count as acceptance; any other content,
            // including "true" with surrounding whitespace, gives false.
            String resultTrimmed = result.toLowerCase();

            if (resultTrimmed.equals("true"))
            {
                operation.value = true;
            }
            else
            {
                operation.value = false;
            }
            operation.markSucceeded();
        }
    }
}
