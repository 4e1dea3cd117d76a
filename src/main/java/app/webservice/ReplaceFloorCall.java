/*
 * Sends a floor replacement request, naming a type, floor, building, pet id and pet name, as a
 * ReplaceFloor SOAP envelope. The decoded ReplaceFloorResult child is stored in the task's
 * ObjectResult. The pet name is the one value escaped before insertion. onComplete then posts and
 * calls complete(), and either forwards the HTTP failure, reports -500 for a missing result
 * element, or sets the value and calls markRunning().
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

public final class ReplaceFloorCall implements CompletionListener
{
  private String url, namespace;
  public String sessionId, petName;
  public int typeId, floorNr, buildingId, petId;
  
  public ReplaceFloorCall(String url, String namespace, String sessionId, int typeId, int floorNr,
      int buildingId, int petId, String petName)
  {
    this.url = url;
    this.namespace = namespace;
    this.sessionId = sessionId;
    this.typeId = typeId;
    this.floorNr = floorNr;
    this.buildingId = buildingId;
    this.petId = petId;
    this.petName = petName;
  }
  
  /* escapes the XML markup characters of user entered text */
  private static String escape(String text)
  {
    // A null petName returns null, which onComplete concatenates as the text null inside the
    // petName element.
    if (text == null)
      return null;
    // Only &, < and > are replaced, because element content needs no quote escaping. For example,
    // Rex & Co becomes Rex &amp; Co.
    StringBuffer sb = new StringBuffer();
    // This escape() is a separate copy of the one in RenamePetCall, so a change to the escaping
    // rules has to be made in both.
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
    data = EnvelopeStrings.PREFIX + "<ReplaceFloor xmlns=\"" + namespace + "\">";
    data += "<sessionID>" + sessionId + "</sessionID>";
    // Fields are written in this fixed order; typeId 5, floor 1, building 3 and pet 9 give
    // <typeId>5</typeId><floorNr>1</floorNr><buildingId>3</buildingId><petId>9</petId>.
    data += "<typeId>" + typeId + "</typeId>";
    data += "<floorNr>" + floorNr + "</floorNr>";
    data += "<buildingId>" + buildingId + "</buildingId>";
    data += "<petId>" + petId + "</petId>";
    data += "<petName>" + escape(petName) + "</petName>";
    data += "</ReplaceFloor>";
    data += EnvelopeStrings.SUFFIX;
    
    StringResult sr = HttpClient.post(url, data, ContentTypes.SOAP_XML);
    sr.complete();
    
    // A failed post forwards its code and message and never reaches markRunning().
    if (!sr.isRunning())
    {
      rsl.setResult(sr.getCode(), sr.getMessage());
      return;
    }
    
    String xml = sr.value;
    MarkupParser mp = new MarkupParser(xml);
    mp = MarkupParser.findElement(mp, "ReplaceFloorResult");
    
    if (mp == null)
    {
      rsl.setResult(-500, "Failed to parse result from soap call.");
      return;
    }
    
    rsl.value = DecodeText.decode(mp.getChild());
    rsl.markRunning();
  }
}
