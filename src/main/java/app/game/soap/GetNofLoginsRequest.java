package app.game.soap;

import app.net.HttpHelper;
import app.net.ContentTypes;
import app.net.SoapEnvelope;
import app.task.IntTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

/**
 * Request class to wrap the GetNOFLogins needs (and allows deferred invocation).
 */
public final class GetNofLoginsRequest implements TaskListener
{
	private String endpointUrl;
	private String namespace;
	public String sessionId;
	
	public GetNofLoginsRequest (String endpointUrl, String namespace, String sessionId)
	{
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	/**
	 * Does the whole call on the caller's thread: builds the envelope, posts it and blocks in
	 * cancel(). The task passed in must be an IntTask, or the cast throws.
	 */
	@Override
	public final void onFinished (Task task)
	{
		IntTask wrapper = (IntTask)task;
		String envelope = SoapEnvelope.header;
		envelope += "<GetNOFLogins xmlns=\"" + this.namespace + "\">";
		envelope += "<sessionID>" + this.sessionId + "</sessionID>";
		envelope += "</GetNOFLogins>";
		envelope += SoapEnvelope.footer;
		
		StringTask soapTask = HttpHelper.post(this.endpointUrl, envelope, ContentTypes.SOAP_XML);
		soapTask.cancel();

		// Transport failures pass the HTTP task's code and message through unchanged; -500 marks a
		// reply without GetNOFLoginsResult.
		if (!soapTask.isSucceeded()) {
			wrapper.setResult(soapTask.getResultCode(), soapTask.getMessage());
		}
		else {
			String content = soapTask.value;
			XmlParser dom = new XmlParser(content);

			XmlParser result = XmlParser.findElement(dom, "GetNOFLoginsResult");
			if (result == null)
				wrapper.setResult(-500, "Failed to parse result from soap call.");
			else {
				wrapper.value = Integer.parseInt(result.getContent());
				wrapper.markSucceeded();
			}
		}
	}
}
