/*
 * Sends a friend request for a session and friend id as a SOAP envelope and stores an integer
 * reply in the task's IntResult. Unlike the ObjectResult calls, it reads the value from the text
 * content of RequestFriendResult itself rather than from a child element.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.IntResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

public final class RequestFriendCall implements CompletionListener
{
  private String url, namespace;
  public String sessionId;
  public int friendId;
  
  public RequestFriendCall(String url, String namespace, String sessionId, int friendId)
  {
    this.url = url;
    this.namespace = namespace;
    this.sessionId = sessionId;
    this.friendId = friendId;
  }
  
  @Override
  public final void onComplete(Task task)
  {
    // The task must be an IntResult, so pairing this listener with an ObjectResult task throws
    // ClassCastException.
    IntResult rsl = (IntResult) task;
    String data;
    data = EnvelopeStrings.PREFIX + "<RequestFriend xmlns=\"" + namespace + "\">";
    data += "<sessionID>" + sessionId + "</sessionID>";
    // friendID uses a capital ID like sessionID; friend 17 goes out as <friendID>17</friendID>.
    data += "<friendID>" + friendId + "</friendID>";
    data += "</RequestFriend>";
    data += EnvelopeStrings.SUFFIX;
    
    StringResult sr = HttpClient.post(url, data, ContentTypes.SOAP_XML);
    sr.complete();
    
    if (!sr.isRunning())
    {
      // A failed post forwards its code and message and skips markRunning().
      rsl.setResult(sr.getCode(), sr.getMessage());
      return;
    }
    
    String xml = sr.value;
    MarkupParser mp = new MarkupParser(xml);
    mp = MarkupParser.findElement(mp, "RequestFriendResult");
    
    if (mp == null)
    {
      rsl.setResult(-500, "Failed to parse result from soap call.");
      return;
    }
    
    // The result element's own content must be decimal integer text. Otherwise Integer.parseInt
    // throws, and neither setResult nor markRunning runs.
    rsl.value = Integer.parseInt(mp.getContent());
    // For a reply whose result content is 4, the value becomes 4 before markRunning() is called.
    rsl.markRunning();
  }
}
