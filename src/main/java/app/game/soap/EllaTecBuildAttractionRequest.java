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
 * Request class to wrap the EllaTecBuildAttraction needs (and allows deferred invocation).
 */
public final class EllaTecBuildAttractionRequest implements TaskListener
{
	private String endpointUrl;
	private String namespace;
	public String sessionId;
	public int type;
	public int attractionNr;

	public EllaTecBuildAttractionRequest (String endpointUrl, String namespace, String sessionId, int type, int attractionNr)
	{
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.type = type;
		this.attractionNr = attractionNr;
	}

	/**
	 * Runs on the caller's thread and blocks in cancel(). sessionId, type and attractionNr are read
	 * now, so changes made after construction are sent.
	 */
	@Override
	public final void onFinished (Task task)
	{
		ObjectTask wrapper = (ObjectTask)task;
		String envelope = SoapEnvelope.header;
		envelope += "<EllaTecBuildAttraction xmlns=\"" + this.namespace + "\">";
		envelope += "<sessionID>" + this.sessionId + "</sessionID>";
		envelope += "<type>" + this.type + "</type>";
		envelope += "<attractionNr>" + this.attractionNr + "</attractionNr>";
		envelope += "</EllaTecBuildAttraction>";
		envelope += SoapEnvelope.footer;
		
		StringTask soapTask = HttpHelper.post(this.endpointUrl, envelope, ContentTypes.SOAP_XML);
		soapTask.cancel();

		if (!soapTask.isSucceeded()) {
			wrapper.setResult(soapTask.getResultCode(), soapTask.getMessage());
		}
		else {
			String content = soapTask.value;
			XmlParser dom = new XmlParser(content);

			// A reply missing EllaTecBuildAttractionResult gives -500; transport errors keep
			// their own code and message.
			XmlParser result = XmlParser.findElement(dom, "EllaTecBuildAttractionResult");
			if (result == null)
				wrapper.setResult(-500, "Failed to parse result from soap call.");
			else {
				wrapper.value = PlayerStatus.parse(result.getChild());
				wrapper.markSucceeded();
			}
		}
	}
}
