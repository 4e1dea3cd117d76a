/*
 * Acts as the listener of a StringTask. onFinished posts a SOAP 1.2 SelectItemInstances call built
 * from the constructor's values. It then stores either the failure code and message or the result
 * text on that task.
 */
package app.service.request2;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.service2.SyncLock;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class SelectItemsRequest implements TaskListener
{
  public String sessionId;
  public String itemName;
  private String conditions;

  private String serviceUrl;
  private String namespace;

  public SelectItemsRequest(String serviceUrl, String serviceNamespace,
      String sessionId, String itemName, String conditions)
  {
    this.serviceUrl = serviceUrl;
    namespace = serviceNamespace;

    this.sessionId = sessionId;
    this.itemName = itemName;
    this.conditions = conditions;

    // A null conditions fragment becomes empty, so no literal null is sent.
    if (this.conditions != null)
    {
      if (this.conditions.length() == 0)
        this.conditions = "";
    }
    else
    {
      this.conditions = "";
    }
  }

  @Override
  public final void onFinished(Task finishedTask)
  {
    StringTask request = (StringTask)finishedTask;

    String xml;

    xml = "<soap:Envelope";
    xml += " xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"";
    xml += " xmlns:ccd=\""+namespace+"\"><soap:Header/><soap:Body>";

    xml += "<SelectItemInstances xmlns=\""+namespace+"\">";
    xml += "<sessionID>"+sessionId+"</sessionID>";
    xml += "<itemName>"+itemName+"</itemName>";
    // Inserted as raw XML, so the caller supplies a well-formed fragment such as
    // propertyConditions.
    xml += conditions;
    xml += "</SelectItemInstances>";

    xml += "</soap:Body></soap:Envelope>";

    StringTask response = HttpHelper.post(serviceUrl, xml, ContentTypes.SOAP_XML);

    response.cancel();

    if (!response.isSucceeded())
    {
      // The HTTP failure code and message are passed through to the caller's task.
      request.setResult(response.getResultCode(), response.getMessage());
      return;
    }

    String responseXml = response.value;

    SyncLock.instance.lock();

    XmlParser result = new XmlParser(responseXml);
    result = XmlParser.findElement(result, "SelectItemInstancesResult");

    // If the response has no SelectItemInstancesResult element, the task gets code 10 instead of
    // succeeding.
    if (result == null)
    {
      request.setResult(10, "XmlParser was null!");
    }
    else
    {
      String response2 = result.getContent();

      // Strips a CDATA wrapper, 9 characters in front and 3 behind, so <![CDATA[<a/>]]> gives
      // <a/>.
      if (response2.startsWith("<![CDATA["))
        request.value = response2.substring(9, response2.length() - 3);
      else
        request.value = response2;

      request.markSucceeded();
    }
  }
}
