/*
 * Posts a concert-cooldown finish request, carrying a session id and an int payment, as a SOAP
 * envelope and fills the given ObjectResult from the reply. onComplete builds the XML from the
 * fields set in the constructor and calls complete() on the HTTP result. It ends in one of three
 * outcomes: a forwarded client error, a -500 parse failure, or a decoded value followed by
 * markRunning().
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

/* I'll finish the concert cooldown with a payment. */
public final class FinishConcertCooldownCall implements CompletionListener
{
  private String url, namespace;
  public String sessionId;
  public int payment;
  
  public FinishConcertCooldownCall(String url, String namespace, String sessionId, int payment)
  {
    this.url = url;
    this.namespace = namespace;
    this.sessionId = sessionId;
    this.payment = payment;
  }
  
  @Override
  public final void onComplete(Task task)
  {
    ObjectResult rsl = (ObjectResult)task;
    String data;
    data = EnvelopeStrings.PREFIX + "<PopstarsFinishConcertCooldown xmlns=\"" + namespace + "\">";
    data += "<sessionID>" + sessionId + "</sessionID>";
    // A payment of 50 is written as <payment>50</payment>, and a negative value keeps its minus
    // sign.
    data += "<payment>" + payment + "</payment>";
    data += "</PopstarsFinishConcertCooldown>";
    data += EnvelopeStrings.SUFFIX;
    
    StringResult sr = HttpClient.post(url, data, ContentTypes.SOAP_XML);
    sr.complete();
    
    // A failed post passes the client's code and message through and never calls markRunning().
    if (!sr.isRunning())
    {
      rsl.setResult(sr.getCode(), sr.getMessage());
      return;
    }
    
    String xml = sr.value;
    MarkupParser mp = new MarkupParser(xml);
    mp = MarkupParser.findElement(mp, "PopstarsFinishConcertCooldownResult");
    
    if (mp == null)
    {
      rsl.setResult(-500, "Failed to parse result from soap call.");
      return;
    }
    
    // The decoded child of PopstarsFinishConcertCooldownResult is assigned before markRunning() is
    // called.
    rsl.value = DecodeText.decode(mp.getChild());
    rsl.markRunning();
  }
}
