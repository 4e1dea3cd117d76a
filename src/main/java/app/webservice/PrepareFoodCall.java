/*
 * Sends a food-preparation request for a floor, building and stove number as a PrepareFood2 SOAP
 * envelope and records the reply in the task's ObjectResult. The constructor only stores
 * arguments, and onComplete does the whole exchange. It builds the XML, posts it and calls
 * complete(). Then it forwards an HTTP failure, reports -500 if PrepareFood2Result is missing, or
 * decodes that element's child into the value and calls markRunning().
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

/**
 * The task passed to onComplete must be an ObjectResult, or the cast throws ClassCastException.
 */
public final class PrepareFoodCall implements CompletionListener
{
  private String url, namespace;
  public String sessionId;
  public int floorNr, buildingId, stoveNr;
  
  public PrepareFoodCall(String url, String namespace, String sessionId, int floorNr, int buildingId, int stoveNr)
  {
    this.url = url;
    this.namespace = namespace;
    this.sessionId = sessionId;
    this.floorNr = floorNr;
    this.buildingId = buildingId;
    this.stoveNr = stoveNr;
  }
  
  @Override
  public final void onComplete(Task task)
  {
    ObjectResult rsl = (ObjectResult)task;
    String data;
    data = EnvelopeStrings.PREFIX + "<PrepareFood2 xmlns=\"" + namespace + "\">";
    data += "<sessionID>" + sessionId + "</sessionID>";
    // The three ints go out in this order as decimal text; floor 2, building 7 and stove 1 give
    // <floorNr>2</floorNr><buildingId>7</buildingId><stoveNr>1</stoveNr>.
    data += "<floorNr>" + floorNr + "</floorNr>";
    data += "<buildingId>" + buildingId + "</buildingId>";
    data += "<stoveNr>" + stoveNr + "</stoveNr>";
    data += "</PrepareFood2>";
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
    mp = MarkupParser.findElement(mp, "PrepareFood2Result");
    
    if (mp == null)
    {
      rsl.setResult(-500, "Failed to parse result from soap call.");
      return;
    }
    
    rsl.value = DecodeText.decode(mp.getChild());
    rsl.markRunning();
  }
}
