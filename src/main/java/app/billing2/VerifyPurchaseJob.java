/*
 * Runs one receipt check when its BoolResult task completes: the job builds a SOAP VerifyPurchase
 * request from the platform, payload, purchase id and the two receipt strings, posts it, and reads
 * the VerifyPurchaseResult element. A failed post passes the HTTP task's code and message on to
 * the task; a successful one stores the boolean verdict and marks the task as succeeded.
 */
package app.billing2;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.BoolResult;
import app.worker.CompletionListener;
import app.worker.StringResult;
import app.worker.Task;

public final class VerifyPurchaseJob implements CompletionListener
{

  public String clientPlatform;
  public String payload;
  public String receipt1;
  public String receipt2;
  public String iapId;
  private String url;

  public VerifyPurchaseJob(String address, String clientPlatform2, String clientHandle, String iapID, String purchaseData, String purchaseSignature)
  {
    url = address;
    clientPlatform = clientPlatform2;
    payload = clientHandle;
    iapId = iapID;
    receipt1 = purchaseData;
    receipt2 = purchaseSignature;
  }

  // Escapes text placed inside an XML element
  private static String escapeXml(String text)
  {
    // String.valueOf turns null into the text "null"; the & is replaced first so that the entities
    // added for < and > are not escaped a second time.
    return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  @Override
  public final void onComplete(Task instance)
  {
    BoolResult result = (BoolResult) instance;
    // The child elements are written in a fixed order, and each value is escaped before it goes
    // between the tags.
    String soap = EnvelopeStrings.prefix + "<VerifyPurchase xmlns=\"http://receipts.example/\">";
    String soap2 = soap + "<clientPlatform>" + escapeXml(clientPlatform) + "</clientPlatform>";
    String soap3 = soap2 + "<payload>" + escapeXml(payload) + "</payload>";
    String soap4 = soap3 + "<iapID>" + escapeXml(iapId) + "</iapID>";
    String soap5 = soap4 + "<receipt1>" + escapeXml(receipt1) + "</receipt1>";
    String soap6 = soap5 + "<receipt2>" + escapeXml(receipt2) + "</receipt2>";
    soap = soap6 + "</VerifyPurchase>" + EnvelopeStrings.suffix;
    StringResult response = HttpClient.post(url, soap, ContentTypes.SOAP_XML);
    response.complete();
    // isRunning() being false after complete() is how a failed post shows up; its code and message
    // are copied onto this task.
    if (!response.isRunning())
    {
      result.setResult(response.getCode(), response.getMessage());
    }
    else
    {
      String xml = response.value;
      MarkupParser xmlParser = new MarkupParser(xml);
      xmlParser = MarkupParser.findElement(xmlParser, "VerifyPurchaseResult");
      // Only the text "true", in any letter case, counts as acceptance; any other content leaves
      // the value false.
      result.value = "true".equals(xmlParser.getContent().toLowerCase());
      instance.markRunning();
    }
  }

}
