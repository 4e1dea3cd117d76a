/*
 * Posts a setEmailAllowed SOAP call when its task completes, sending the session ID and the
 * allowed flag. It then stores the decoded setEmailAllowedResult content in the task or copies the
 * failure code and message into it. The task passed to onComplete must be the ObjectResult this
 * listener was attached to, as createToggleRequest in SbvClient sets up.
 */
package app.webservice;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;

public final class SetEmailAllowedRequest implements CompletionListener
{
  private String url;
  private String namespace;
  public String sessionId;
  public boolean allowed;

  public SetEmailAllowedRequest(String url, String namespace, String sessionID, boolean isAllowed)
  {
    this.url = url;
    this.namespace = namespace;
    this.sessionId = sessionID;
    this.allowed = isAllowed;
  }

  @Override
  public final void onComplete(Task task)
  {
    ObjectResult result = (ObjectResult)task;
    StringBuilder builder = new StringBuilder();
    builder.append(EnvelopeStrings.start);
    builder.append("<setEmailAllowed xmlns=\"");
    builder.append(this.namespace);
    builder.append("\">");
    builder.append("<sessionID>");
    builder.append(this.sessionId);
    builder.append("</sessionID>");
    builder.append("<isAllowed>");
    // StringBuilder writes the boolean as the text true or false.
    builder.append(this.allowed);
    builder.append("</isAllowed>");
    builder.append("</setEmailAllowed>");
    builder.append(EnvelopeStrings.end);
    StringResult response = HttpClient.post(this.url, builder.toString(), ContentTypes.SOAP_XML);
    response.complete();
    // Only when isRunning reports true after complete is the body parsed; otherwise the HTTP
    // result's code and message are passed on unchanged.
    if (response.isRunning()) {
      String respString = response.value;
      MarkupParser xmlResult = new MarkupParser(respString);
      xmlResult = MarkupParser.findElement(xmlResult, "setEmailAllowedResult");
      if (xmlResult == null) {
        result.setResult(-500, "Failed to parse result from soap call.");
      } else {
        MarkupParser resultValue = xmlResult.getChild();
        result.value = DecodeText.decode(resultValue);
        result.markRunning();
      }
    }
    else
    {
      result.setResult(response.getCode(), response.getMessage());
    }
  }
}
