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
 * Request class to wrap the GetSeasonValue needs (and allows deferred invocation).
 */
public final class GetSeasonValueRequest implements TaskListener
{
	private String endpointUrl;
	private String namespace;
	
	public GetSeasonValueRequest (String endpointUrl, String namespace)
	{
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
	}

	/**
	 * Unlike the other calls, no sessionID is sent and the operation element is empty. Blocks in
	 * cancel() and needs an IntTask.
	 */
	@Override
	public final void onFinished (Task task)
	{
		IntTask wrapper = (IntTask)task;
		String envelope = SoapEnvelope.header;
		envelope += "<GetSeasonValue xmlns=\"" + this.namespace + "\">";
		envelope += "</GetSeasonValue>";
		envelope += SoapEnvelope.footer;
		
		StringTask soapTask = HttpHelper.post(this.endpointUrl, envelope, ContentTypes.SOAP_XML);
		soapTask.cancel();

		if (!soapTask.isSucceeded()) {
			wrapper.setResult(soapTask.getResultCode(), soapTask.getMessage());
		}
		else {
			String content = soapTask.value;
			XmlParser dom = new XmlParser(content);

			XmlParser result = XmlParser.findElement(dom, "GetSeasonValueResult");
			if (result == null)
				wrapper.setResult(-500, "Failed to parse result from soap call.");
			else {
				// parseInt throws NumberFormatException on non-decimal content, so the task is
				// then never marked succeeded.
				wrapper.value = Integer.parseInt(result.getContent());
				wrapper.markSucceeded();
			}
		}
	}
}
