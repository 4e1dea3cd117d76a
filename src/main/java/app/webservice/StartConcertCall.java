/*
 * Starts a concert for a session by posting a PopstarsStartConcert SOAP envelope, and puts the
 * decoded reply into the task's ObjectResult. The envelope carries only the session id. After
 * complete() on the HTTP result, a failure is forwarded and a missing PopstarsStartConcertResult
 * gives -500. Otherwise its child is decoded into the value before markRunning().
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

/* I'll start a concert. */
public final class StartConcertCall implements CompletionListener
{
  private String url, namespace;
  public String sessionId;
  
  public StartConcertCall(String url, String namespace, String sessionId)
  {
    this.url = url;
    this.namespace = namespace;
    this.sessionId = sessionId;
  }
  
  @Override
  public final void onComplete(Task task)
  {
    // The task must be an ObjectResult, or the cast throws ClassCastException before anything is
    // posted.
    ObjectResult rsl = (ObjectResult)task;
    String data;
    data = EnvelopeStrings.PREFIX + "<PopstarsStartConcert xmlns=\"" + namespace + "\">";
    data += "<sessionID>" + sessionId + "</sessionID>";
    data += "</PopstarsStartConcert>";
    data += EnvelopeStrings.SUFFIX;
    
    StringResult sr = HttpClient.post(url, data, ContentTypes.SOAP_XML);
    sr.complete();
    
    // A failed post forwards its code and message and never calls markRunning().
    if (!sr.isRunning())
    {
      rsl.setResult(sr.getCode(), sr.getMessage());
      return;
    }
    
    String xml = sr.value;
    MarkupParser mp = new MarkupParser(xml);
    mp = MarkupParser.findElement(mp, "PopstarsStartConcertResult");
    
    if (mp == null)
    {
      rsl.setResult(-500, "Failed to parse result from soap call.");
      return;
    }
    
    rsl.value = DecodeText.decode(mp.getChild());
    rsl.markRunning();
  }
}
