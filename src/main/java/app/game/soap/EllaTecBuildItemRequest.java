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
 * Request class to wrap the EllaTecBuildItem2 needs (and allows deferred invocation).
 */
public final class EllaTecBuildItemRequest implements TaskListener
{	
	private String endpointUrl;
	private String namespace;
	public String sessionId;
	public int attractionNr;
	public int slotNr;
	public int type;
	public int featureId;
	public int rubyCost;
	public int sapphireCost;
	public boolean inCellar;

	public EllaTecBuildItemRequest (String endpointUrl, String namespace, String sessionId, int attractionNr, int slotNr, int type, int featureId, int rubyCost, int sapphireCost, boolean inCellar)
	{
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
		this.slotNr = slotNr;
		this.type = type;
		this.featureId = featureId;
		this.rubyCost = rubyCost;
		this.sapphireCost = sapphireCost;
		this.inCellar = inCellar;
	}

	/**
	 * Fields are read when onFinished runs, so edits after construction are sent. Blocks in
	 * cancel(); the task must be an ObjectTask.
	 */
	@Override
	public final void onFinished (Task task)
	{
		ObjectTask wrapper = (ObjectTask)task;
		String envelope = SoapEnvelope.header;
		// The operation is EllaTecBuildItem2, unlike the class name; the result lookup below
		// must use the same name plus Result.
		envelope += "<EllaTecBuildItem2 xmlns=\"" + this.namespace + "\">";
		envelope += "<sessionID>" + this.sessionId + "</sessionID>";
		envelope += "<attractionNr>" + this.attractionNr + "</attractionNr>";
		envelope += "<slotNr>" + this.slotNr + "</slotNr>";
		envelope += "<type>" + this.type + "</type>";
		envelope += "<featureId>" + this.featureId + "</featureId>";
		// Costs go out as decimal ints, e.g. rubyCost 5 becomes <rubyCost>5</rubyCost>.
		envelope += "<rubyCost>" + this.rubyCost + "</rubyCost>";
		envelope += "<sapphireCost>" + this.sapphireCost + "</sapphireCost>";
		// A boolean concatenates as the literal text true or false.
		envelope += "<inCellar>" + this.inCellar + "</inCellar>";
		envelope += "</EllaTecBuildItem2>";
		envelope += SoapEnvelope.footer;
		
		StringTask soapTask = HttpHelper.post(this.endpointUrl, envelope, ContentTypes.SOAP_XML);
		soapTask.cancel();

		if (!soapTask.isSucceeded()) {
			wrapper.setResult(soapTask.getResultCode(), soapTask.getMessage());
		}
		else {
			String content = soapTask.value;
			XmlParser dom = new XmlParser(content);

			XmlParser result = XmlParser.findElement(dom, "HorseRanchBuildItem2Result");
			if (result == null)
				wrapper.setResult(-500, "Failed to parse result from soap call.");
			else {
				wrapper.value = PlayerStatus.parse(result.getChild());
				wrapper.markSucceeded();
			}
		}
	}
}
