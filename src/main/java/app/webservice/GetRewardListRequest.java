/*
 * Requests the rewards of one reward type for a session and stores them on an ObjectResult task as
 * a RewardSummary. onComplete builds the envelope from sessionId and rewardType, posts it and
 * waits, then parses GetRewardListResult or records the error.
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

/**
 * Returns the list of rewards of the given type.
 */
public final class GetRewardListRequest implements CompletionListener {

	/** The session id that should be used for the call.  */
	public String sessionId;
	/** The reward type.  */
	public int rewardType;





	private String namespace;
	private String url;

	public GetRewardListRequest(String url, String namespace, String sessionId, int rewardType) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		// rewardType is sent as its decimal value; for example, 2 becomes
		// <rewardType>2</rewardType>. No check is made here on which types exist.
		this.rewardType = rewardType;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;

		String requestXml = EnvelopeStrings.prefix +
			"<GetRewardList xmlns=\"" + namespace + "\">";
		requestXml += "<sessionID>" + sessionId + "</sessionID>";
		requestXml += "<rewardType>" + rewardType + "</rewardType>";
		requestXml += "</GetRewardList>";
		requestXml += EnvelopeStrings.suffix;

		StringResult httpResult = HttpClient.post(url, requestXml, ContentTypes.SOAP_XML);
		httpResult.complete();
		if (httpResult.isRunning()) {
			String responseXml = httpResult.value;
			MarkupParser parser = MarkupParser.findElement(new MarkupParser(responseXml), "GetRewardListResult");
			if (parser == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				// The value stored here is a RewardSummary, not a PlayerState as in the build
				// requests, though both travel in an ObjectResult.
				result.value = RewardSummary.fromXml(parser.getChild());
				result.markRunning();
			}
		} else {
			result.setResult(httpResult.getCode(), httpResult.getMessage());
		}
	}
}
