/*
 * Fetches the reward list for one reward type and hands the parsed RewardSummary to an ObjectTask,
 * or a code and message on failure.
 */
package app.game.soap;

import app.net.HttpHelper;
import app.net.ContentTypes;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

/**
 * Request class to wrap the GetRewardList needs (and allows deferred invocation).
 */
public final class GetRewardListRequest implements TaskListener
{
	private String endpointUrl;
	private String namespace;
	/**
	 * sessionId and rewardType are read when onFinished runs, so edits made after construction are
	 * sent.
	 */
	public String sessionId;
	public int rewardType;
	
	public GetRewardListRequest (String endpointUrl, String namespace, String sessionId, int rewardType)
	{
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.rewardType = rewardType;
	}

	/**
	 * Builds and posts the envelope on the caller's thread and blocks in cancel(); the task must
	 * be an ObjectTask.
	 */
	@Override
	public final void onFinished (Task task)
	{
		ObjectTask wrapper = (ObjectTask)task;
		String envelope = SoapEnvelope.header;
		envelope += "<GetRewardList xmlns=\"" + this.namespace + "\">";
		envelope += "<sessionID>" + this.sessionId + "</sessionID>";
		envelope += "<rewardType>" + this.rewardType + "</rewardType>";
		envelope += "</GetRewardList>";
		envelope += SoapEnvelope.footer;
		
		StringTask soapTask = HttpHelper.post(this.endpointUrl, envelope, ContentTypes.SOAP_XML);
		soapTask.cancel();

		if (!soapTask.isSucceeded()) {
			wrapper.setResult(soapTask.getResultCode(), soapTask.getMessage());
		}
		else {
			String content = soapTask.value;
			XmlParser dom = new XmlParser(content);

			XmlParser result = XmlParser.findElement(dom, "GetRewardListResult");
			// -500 marks a reply lacking GetRewardListResult, which keeps it apart from the
			// transport codes copied above.
			if (result == null)
				wrapper.setResult(-500, "Failed to parse result from soap call.");
			else {
				// RewardSummary.parse receives the result element's child parser.
				wrapper.value = RewardSummary.parse(result.getChild());
				wrapper.markSucceeded();
			}
		}
	}
}
