/*
 * Asks the server over SOAP to remove a guest by id for a session, and puts the decoded
 * RemoveGuestResult reply into the task's ObjectResult. An HTTP failure is passed through
 * unchanged, and a reply without the result element becomes code -500. Only a found result sets
 * the value and calls markRunning().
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

public final class RemoveGuestCall implements CompletionListener
{
  private String url, namespace;
  public String sessionId;
  public int guestId;
  
  public RemoveGuestCall(String url, String namespace, String sessionId, int guestId)
  {
    this.url = url;
    this.namespace = namespace;
    this.sessionId = sessionId;
    this.guestId = guestId;
  }
  
  @Override
  public final void onComplete(Task task)
  {
    ObjectResult rsl = (ObjectResult)task;
    String data;
    data = EnvelopeStrings.PREFIX + "<RemoveGuest xmlns=\"" + namespace + "\">";
    data += "<sessionID>" + sessionId + "</sessionID>";
    // The element is named guestID with a capital ID, like sessionID; guest 42 is sent as
    // <guestID>42</guestID>.
    data += "<guestID>" + guestId + "</guestID>";
    data += "</RemoveGuest>";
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
    mp = MarkupParser.findElement(mp, "RemoveGuestResult");
    
    if (mp == null)
    {
      rsl.setResult(-500, "Failed to parse result from soap call.");
      return;
    }
    
    rsl.value = DecodeText.decode(mp.getChild());
    rsl.markRunning();
  }
}
