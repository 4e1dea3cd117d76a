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
 * Request class to wrap the EllaTecBuildAnimal needs (and allows deferred invocation).
 */
public final class EllaTecBuildAnimalRequest implements TaskListener
{	
	private String endpointUrl;
	private String namespace;
	public String sessionId;
	public int attractionNr;
	public int nestNr;

	public EllaTecBuildAnimalRequest (String endpointUrl, String namespace, String sessionId, int attractionNr, int nestNr)
	{
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
		this.nestNr = nestNr;
	}

	/**
	 * Public fields are read when onFinished runs, not in the constructor, so edits made before
	 * then are what get sent. Needs an ObjectTask and blocks in cancel().
	 */
	@Override
	public final void onFinished (Task task)
	{
		ObjectTask wrapper = (ObjectTask)task;
		String envelope = SoapEnvelope.header;
		envelope += "<EllaTecBuildAnimal xmlns=\"" + this.namespace + "\">";
		envelope += "<sessionID>" + this.sessionId + "</sessionID>";
		envelope += "<attractionNr>" + this.attractionNr + "</attractionNr>";
		envelope += "<nestNr>" + this.nestNr + "</nestNr>";
		envelope += "</EllaTecBuildAnimal>";
		envelope += SoapEnvelope.footer;
		
		StringTask soapTask = HttpHelper.post(this.endpointUrl, envelope, ContentTypes.SOAP_XML);
		soapTask.cancel();

		if (!soapTask.isSucceeded()) {
			wrapper.setResult(soapTask.getResultCode(), soapTask.getMessage());
		}
		else {
			String content = soapTask.value;
			XmlParser dom = new XmlParser(content);

			// The lookup name must stay the operation name plus Result; -500 marks a reply without
			// it.
			XmlParser result = XmlParser.findElement(dom, "EllaTecBuildAnimalResult");
			if (result == null)
				wrapper.setResult(-500, "Failed to parse result from soap call.");
			else {
				wrapper.value = PlayerStatus.parse(result.getChild());
				wrapper.markSucceeded();
			}
		}
	}
}
