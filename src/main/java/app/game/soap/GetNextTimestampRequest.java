package app.game.soap;

import app.net.HttpHelper;
import app.net.ContentTypes;
import app.net.SoapEnvelope;
import app.task.LongTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

/**
 * Request class to wrap the GetNextTimestamp needs (and allows deferred invocation).
 */
public final class GetNextTimestampRequest implements TaskListener
{
	private String endpointUrl;
	private String namespace;
	public String sessionId;
	
	public GetNextTimestampRequest (String endpointUrl, String namespace, String sessionId)
	{
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	/**
	 * Runs on the caller's thread and blocks in cancel(). The task must be a LongTask because the
	 * result is parsed as a long.
	 */
	@Override
	public final void onFinished (Task task)
	{
		LongTask wrapper = (LongTask)task;
		String envelope = SoapEnvelope.header;
		envelope += "<GetNextTimestamp xmlns=\"" + this.namespace + "\">";
		envelope += "<sessionID>" + this.sessionId + "</sessionID>";
		envelope += "</GetNextTimestamp>";
		envelope += SoapEnvelope.footer;
		
		StringTask soapTask = HttpHelper.post(this.endpointUrl, envelope, ContentTypes.SOAP_XML);
		soapTask.cancel();

		if (!soapTask.isSucceeded()) {
			wrapper.setResult(soapTask.getResultCode(), soapTask.getMessage());
		}
		else {
			String content = soapTask.value;
			XmlParser dom = new XmlParser(content);

			XmlParser result = XmlParser.findElement(dom, "GetNextTimestampResult");
			if (result == null)
				wrapper.setResult(-500, "Failed to parse result from soap call.");
			else {
				// Long.parseLong throws NumberFormatException on non-decimal content, so the task
				// is then never marked succeeded.
				wrapper.value = Long.parseLong(result.getContent());
				wrapper.markSucceeded();
			}
		}
	}
}
