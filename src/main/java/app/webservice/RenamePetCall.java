/*
 * Sends a rename request for the pet at a floor and building as a RenamePet SOAP envelope,
 * escaping the typed name first. escape() is used only while onComplete builds the envelope. The
 * post, complete() call and isRunning() check then decide between a forwarded failure, code -500,
 * or the decoded RenamePetResult child as the value followed by markRunning().
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

public final class RenamePetCall implements CompletionListener
{
  private String url, namespace;
  public String sessionId, name;
  public int floorNr, buildingId;
  
  public RenamePetCall(String url, String namespace, String sessionId, int floorNr, int buildingId, String name)
  {
    this.url = url;
    this.namespace = namespace;
    this.sessionId = sessionId;
    this.floorNr = floorNr;
    this.buildingId = buildingId;
    this.name = name;
  }
  
  /* escapes the XML markup characters of user entered text */
  private static String escape(String text)
  {
    // A null name returns null, and the string concatenation in onComplete then writes the four
    // letters null into the name element.
    if (text == null)
      return null;
    // Only &, < and > are replaced, since the text lands in element content where quotes need no
    // escaping. For example, a<b&c becomes a&lt;b&amp;c.
    StringBuffer sb = new StringBuffer();
    // Each character is copied or expanded exactly once, so the output is at least as long as the
    // input, and an empty name stays empty.
    for (int i = 0; i < text.length(); ++i)
    {
      char ch = text.charAt(i);
      if (ch == '&')
        sb.append("&amp;");
      else if (ch == '<')
        sb.append("&lt;");
      else if (ch == '>')
        sb.append("&gt;");
      else
        sb.append(ch);
    }
    return sb.toString();
  }
  
  @Override
  public final void onComplete(Task task)
  {
    ObjectResult rsl = (ObjectResult)task;
    String data;
    data = EnvelopeStrings.PREFIX + "<RenamePet xmlns=\"" + namespace + "\">";
    data += "<sessionID>" + sessionId + "</sessionID>";
    data += "<floorNr>" + floorNr + "</floorNr>";
    data += "<buildingId>" + buildingId + "</buildingId>";
    // The name goes through escape() before insertion, while floorNr and buildingId are written as
    // decimal text.
    data += "<name>" + escape(name) + "</name>";
    data += "</RenamePet>";
    data += EnvelopeStrings.SUFFIX;
    
    StringResult sr = HttpClient.post(url, data, ContentTypes.SOAP_XML);
    sr.complete();
    
    // A failed post forwards its code and message and skips markRunning().
    if (!sr.isRunning())
    {
      rsl.setResult(sr.getCode(), sr.getMessage());
      return;
    }
    
    String xml = sr.value;
    MarkupParser mp = new MarkupParser(xml);
    mp = MarkupParser.findElement(mp, "RenamePetResult");
    
    if (mp == null)
    {
      rsl.setResult(-500, "Failed to parse result from soap call.");
      return;
    }
    
    rsl.value = DecodeText.decode(mp.getChild());
    rsl.markRunning();
  }
}
