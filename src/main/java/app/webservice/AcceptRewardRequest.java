/*
 * Performs an AcceptReward SOAP call as the body of a task. onComplete builds the envelope from
 * the stored session, reward type and timestamp, posts it synchronously, and fills the given
 * ObjectResult either with the post's failing code and message or with a PlayerState read from the
 * AcceptRewardResult element.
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

public final class AcceptRewardRequest implements CompletionListener {
  private String url;
  private String namespace;

  public String sessionId;
  public int rewardType;
  public long timestamp;

  public AcceptRewardRequest(String _url, String _namespace, String _sessionId, int _rewardType, long _timestamp) {
    this.url = _url;
    this.namespace = _namespace;
    this.sessionId = _sessionId;
    this.rewardType = _rewardType;
    this.timestamp = _timestamp;
  }

  @Override
  public final void onComplete(Task _task) {
    // The task passed in must be an ObjectResult; any other Task type throws ClassCastException
    // here.
    ObjectResult task = (ObjectResult)_task;

    // Construct query content.
    String soapContent = EnvelopeStrings.header + "<AcceptReward xmlns=\"" + this.namespace + "\">";
    // Each field becomes one child element of AcceptReward; string concatenation writes a null
    // sessionId as the text null.
    soapContent += "<sessionID>" + this.sessionId + "</sessionID>";
    soapContent += "<rewardType>" + this.rewardType + "</rewardType>";
    soapContent += "<timestamp>" + this.timestamp + "</timestamp>";
    soapContent += "</AcceptReward>";
    soapContent += EnvelopeStrings.footer;

    // Execute the query.
    StringResult result = HttpClient.post(this.url, soapContent, ContentTypes.SOAP_XML);
    result.complete();

    // Fail entire operation if query failed.
    if(!result.isRunning()) {
      // The post's own code and message are copied into the task, so callers see the transport
      // failure unchanged.
      task.setResult(result.getCode(), result.getMessage());
      return;
    }

    // Parse result from received data.
    String soapResponse = result.value;
    MarkupParser parser = new MarkupParser(soapResponse);
    parser = MarkupParser.findElement(parser, "AcceptRewardResult");
    // -500 marks a response that arrived but held no AcceptRewardResult element.
    if(parser == null) {
      task.setResult(-500, "Failed to parse result from soap call.");
      return;
    }

    // Parse the player state.
    task.value = PlayerState.fromXml(parser.getChild());

    // Complete the operation.
    task.markRunning();
  }
}
