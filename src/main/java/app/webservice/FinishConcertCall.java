/*
 * Sends the concert-finish request for a session and score as a SOAP envelope and turns the reply
 * into the task's result. The constructor only stores the endpoint, namespace and arguments.
 * onComplete builds the XML, posts it through HttpClient and calls complete() on the returned
 * StringResult. It then either copies the client's failure onto the ObjectResult or stores the
 * decoded reply and calls markRunning().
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

/* I'll finish the concert and send the score. */
public final class FinishConcertCall implements CompletionListener
{
  private String url, namespace;
  public String sessionId;
  public short score;
  
  public FinishConcertCall(String url, String namespace, String sessionId, short score)
  {
    this.url = url;
    this.namespace = namespace;
    this.sessionId = sessionId;
    this.score = score;
  }
  
  @Override
  public final void onComplete(Task task)
  {
    // The task must be an ObjectResult, or the cast throws ClassCastException before anything is
    // posted.
    ObjectResult rsl = (ObjectResult)task;
    String data;
    data = EnvelopeStrings.PREFIX + "<PopstarsFinishConcert xmlns=\"" + namespace + "\">";
    data += "<sessionID>" + sessionId + "</sessionID>";
    // The short score is written as decimal text, so a score of 1200 becomes <score>1200</score>.
    data += "<score>" + score + "</score>";
    data += "</PopstarsFinishConcert>";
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
    mp = MarkupParser.findElement(mp, "PopstarsFinishConcertResult");
    
    if (mp == null)
    {
      // A reply without the result element is reported as code -500 with a fixed message, and no
      // value is set.
      rsl.setResult(-500, "Failed to parse result from soap call.");
      return;
    }
    
    rsl.value = DecodeText.decode(mp.getChild());
    rsl.markRunning();
  }
}
