/*
 * Static helpers for the banner flow: building an item query task, opening an XML document and
 * forming image URLs.
 */
package app.service2;

import app.service.request2.SelectItemsRequest;
import app.task.StringTask;
import app.xml.XmlParser;

public final class ServiceClient
{
  static String itemsServiceUrl = "http://live.host.example/items.asmx";
  static String serverUrl = "http://live.host.example/";
  static String bannerBaseUrl = "http://banners.files.host.example/RFLive/";

  public static StringTask selectItemInstances(String name, String condition)
  {
    StringTask task = new StringTask();

    // The session id is read from SessionHolder at this moment, not when the request runs.
    task.setListener(new SelectItemsRequest(
        itemsServiceUrl,
        serverUrl,
        SessionHolder.sessionId,
        name,
        condition));

    return task;
  }

  public static XmlParser parseXmlDocument(String xml)
  {
    XmlParser parser = new XmlParser(xml);

    // An empty document yields null; otherwise the first element's child parser is returned.
    if (!parser.parseNext())
      return null;

    return parser.getChild();
  }

  public static String bannerUrl(String filename)
  {
    // For example, bannerUrl("abc") gives the base followed by abc.png.
    return bannerBaseUrl + filename + ".png";
  }
}
