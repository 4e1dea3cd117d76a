/*
 * Requests a reward list of the given type for the session and stores what RewardSummary.parse
 * builds from the result element's child in a QueuedObjectTask. Errors from the post, or a missing
 * GetRewardListResult element, end the call through setError.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class GetRewardListRequest implements TaskListener
{
	private String url;
	private String namespace;
	public String sessionId;
	public int rewardType;

	public GetRewardListRequest(String url, String namespace, String sessionId, int rewardType)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.rewardType = rewardType;
	}
	
	@Override public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String message = SoapEnvelope.header + "<GetRewardList xmlns=\"" + namespace + "\">";
		message += "<sessionID>" + sessionId + "</sessionID>";
		// rewardType is sent as a decimal integer, so 4 gives <rewardType>4</rewardType>.
		message += "<rewardType>" + rewardType + "</rewardType>";
		message += "</GetRewardList>";
		message += SoapEnvelope.footer;

		QueuedStringTask response = HttpClient.post(url, message, ContentTypes.soap);
		response.finish();

		if (!response.isReady()) 
		{
			objectTask.setError(response.getCode(), response.getMessage());
			return;
		}

		String body = response.value;
		XmlParser node = XmlParser.findElement(new XmlParser(body), "GetRewardListResult");

		if (node == null)
		{
			// -500 marks a reply that lacks the result element.
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// The parsed summary is stored before markReady, so it is present once the task is ready.
		objectTask.value = RewardSummary.parse(node.getChild());
		objectTask.markReady();
	}
}
