/*
 * Posts an item-finish request for a session, slot and payment as a SOAP envelope and stores the
 * outcome in the task's ObjectResult. The fields are public and are read only when onComplete
 * builds the envelope, so any change made between construction and onComplete is what gets sent.
 * The child of the reply's PopstarsFinishItemResult element is decoded into the result value, and
 * markRunning() is called after that.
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

/* I'll finish the item in a slot with a payment. */
public final class FinishItemCall implements CompletionListener
{
  private String url, namespace;
  public String sessionId;
  public short slotId;
  public int payment;
  
  public FinishItemCall(String url, String namespace, String sessionId, short slotId, int payment)
  {
    this.url = url;
    this.namespace = namespace;
    this.sessionId = sessionId;
    this.slotId = slotId;
    this.payment = payment;
  }
  
  @Override
  public final void onComplete(Task task)
  {
    ObjectResult rsl = (ObjectResult)task;
    String data;
    data = EnvelopeStrings.PREFIX + "<PopstarsFinishItem xmlns=\"" + namespace + "\">";
    data += "<sessionID>" + sessionId + "</sessionID>";
    // slotId is a short and payment is an int; slot 3 with payment 250 yields
    // <slotId>3</slotId><payment>250</payment>.
    data += "<slotId>" + slotId + "</slotId>";
    data += "<payment>" + payment + "</payment>";
    data += "</PopstarsFinishItem>";
    data += EnvelopeStrings.SUFFIX;
    
    StringResult sr = HttpClient.post(url, data, ContentTypes.SOAP_XML);
    sr.complete();
    
    // A failed post forwards the client's code and message and never reaches markRunning().
    if (!sr.isRunning())
    {
      rsl.setResult(sr.getCode(), sr.getMessage());
      return;
    }
    
    String xml = sr.value;
    MarkupParser mp = new MarkupParser(xml);
    mp = MarkupParser.findElement(mp, "PopstarsFinishItemResult");
    
    if (mp == null)
    {
      // A reply that lacks the result element reports -500 with a fixed message instead of a
      // value.
      rsl.setResult(-500, "Failed to parse result from soap call.");
      return;
    }
    
    rsl.value = DecodeText.decode(mp.getChild());
    rsl.markRunning();
  }
}
