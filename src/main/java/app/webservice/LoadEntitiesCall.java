/*
 * Requests a session's entities over SOAP and stores the parsed reply in the task's ObjectResult.
 * onComplete builds an envelope that holds only the session id and posts it. On success it hands
 * the child of PopstarsLoadEntitiesResult to ScoreResponse.parse instead of decoding text.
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

/* I want to load the entities from the server. */
public final class LoadEntitiesCall implements CompletionListener
{
  private String url, namespace;
  public String sessionId;
  
  public LoadEntitiesCall(String url, String namespace, String sessionId)
  {
    this.url = url;
    this.namespace = namespace;
    this.sessionId = sessionId;
  }
  
  @Override
  public final void onComplete(Task task)
  {
    // The task must be an ObjectResult, or the cast throws ClassCastException before any request
    // is sent.
    ObjectResult rsl = (ObjectResult)task;
    String data;
    data = EnvelopeStrings.PREFIX + "<PopstarsLoadEntities xmlns=\"" + namespace + "\">";
    data += "<sessionID>" + sessionId + "</sessionID>";
    data += "</PopstarsLoadEntities>";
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
    mp = MarkupParser.findElement(mp, "PopstarsLoadEntitiesResult");
    
    if (mp == null)
    {
      rsl.setResult(-500, "Failed to parse result from soap call.");
      return;
    }
    
    // Whatever ScoreResponse.parse returns becomes the value, and markRunning() follows without
    // checking it.
    rsl.value = ScoreResponse.parse(mp.getChild());
    rsl.markRunning();
  }
}
