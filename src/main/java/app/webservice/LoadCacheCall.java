package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

/* I want the game data from the server. */
public final class LoadCacheCall implements CompletionListener
{
  private String url, namespace;
  public int clientVersion;
  
  public LoadCacheCall(String url, String namespace, int clientVersion)
  {
    this.url = url;
    this.namespace = namespace;
    this.clientVersion = clientVersion;
  }
  
  @Override
  public final void onComplete(Task task)
  {
    // The task must be an ObjectResult, or this cast fails before the post.
    ObjectResult rsl = (ObjectResult)task;
    String data;
    data = EnvelopeStrings.PREFIX + "<PopstarsLoadCache xmlns=\"" + namespace + "\">";
    // Only the client version is sent. This request carries no session ID.
    data += "<clientVersion>" + clientVersion + "</clientVersion>";
    data += "</PopstarsLoadCache>";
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
    mp = MarkupParser.findElement(mp, "PopstarsLoadCacheResult");
    
    if (mp == null)
    {
      rsl.setResult(-500, "Failed to parse result from soap call.");
      return;
    }
    
    // The reply is parsed into a GameData rather than decoded text. If getChild() yields null,
    // GameData.parse returns null and markRunning() still runs.
    rsl.value = GameData.parse(mp.getChild());
    rsl.markRunning();
  }
}
