/*
 * Sends a message as a SOAP call when its task completes. onComplete builds a sendMsg envelope
 * from the stored session, recipient, message and text ids, then posts it. It writes either the
 * decoded sendMsgResult content or an error code and message into the task, which must be an
 * ObjectResult.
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

public final class SendMessageRequest implements CompletionListener
{
  private String url;
  private String namespace;
  public String sessionId;
  public int toUserId;
  public int messageId;
  public short textId;

  public SendMessageRequest(String url, String namespace, String sessionId, int toUserId, int messageId, short textId)
  {
    this.url = url;
    this.namespace = namespace;
    this.sessionId = sessionId;
    this.toUserId = toUserId;
    this.messageId = messageId;
    this.textId = textId;
  }

  @Override
  public final void onComplete(Task task)
  {
    // Any other task type fails here with ClassCastException before anything is sent.
    ObjectResult result = (ObjectResult)task;
    StringBuilder builder = new StringBuilder();
    builder.append(EnvelopeStrings.start);
    builder.append("<sendMsg xmlns=\"");
    builder.append(this.namespace);
    builder.append("\">");
    builder.append("<sessionID>");
    builder.append(this.sessionId);
    builder.append("</sessionID>");
    builder.append("<toUserID>");
    builder.append(this.toUserId);
    builder.append("</toUserID>");
    builder.append("<messageId>");
    builder.append(this.messageId);
    builder.append("</messageId>");
    builder.append("<textId>");
    // The short is written as its decimal number, so a textId of 7 gives <textId>7</textId>.
    builder.append((int)this.textId);
    builder.append("</textId>");
    builder.append("</sendMsg>");
    builder.append(EnvelopeStrings.end);
    StringResult response = HttpClient.post(this.url, builder.toString(), ContentTypes.SOAP_XML);
    response.complete();
    if (response.isRunning()) {
      String respString = response.value;
      MarkupParser xmlResult = new MarkupParser(respString);
      xmlResult = MarkupParser.findElement(xmlResult, "sendMsgResult");
      // -500 marks a reply that arrived but lacks the sendMsgResult element; failed posts instead
      // carry the response's own code and message.
      if (xmlResult == null) {
        result.setResult(-500, "Failed to parse result from soap call.");
      } else {
        MarkupParser resultValue = xmlResult.getChild();
        // The value is stored before markRunning so it is in place once the result is flagged.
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
