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
 * Request class to wrap the GetResponse needs (and allows deferred invocation).
 */
public final class GetResponseRequest implements TaskListener
{
	private String endpointUrl;
	private String namespace;
	public String sessionId;
	
	public GetResponseRequest (String endpointUrl, String namespace, String sessionId)
	{
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	/**
	 * Posts and blocks in cancel() on the caller's thread. The task must be an ObjectTask, which
	 * receives a PlayerStatus on success.
	 */
	@Override
	public final void onFinished (Task task)
	{
		ObjectTask wrapper = (ObjectTask)task;
		String envelope = SoapEnvelope.header;
		envelope += "<GetResponse xmlns=\"" + this.namespace + "\">";
		envelope += "<sessionID>" + this.sessionId + "</sessionID>";
		envelope += "</GetResponse>";
		envelope += SoapEnvelope.footer;
		
		StringTask soapTask = HttpHelper.post(this.endpointUrl, envelope, ContentTypes.SOAP_XML);
		soapTask.cancel();

		// Transport failures copy the HTTP task's code and message unchanged; -500 is kept for a
		// missing GetResponseResult element.
		if (!soapTask.isSucceeded()) {
			wrapper.setResult(soapTask.getResultCode(), soapTask.getMessage());
		}
		else {
			String content = soapTask.value;
			XmlParser dom = new XmlParser(content);

			XmlParser result = XmlParser.findElement(dom, "GetResponseResult");
			if (result == null)
				wrapper.setResult(-500, "Failed to parse result from soap call.");
			else {
				wrapper.value = PlayerStatus.parse(result.getChild());
				wrapper.markSucceeded();
			}
		}
	}
}
