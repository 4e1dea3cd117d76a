/*
 * Builds a SOAP build-item request from ten constructor values once its task finishes, posts it,
 * then parses the status out of the reply's result element. Failures at the HTTP level, or a reply
 * without the result element, go into the task's error state; otherwise value is set and the task
 * is marked ready. onDone expects a QueuedObjectTask.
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

/**
 * Posts the EllaTecBuildItem2 SOAP operation, not EllaTecBuildItem, and stores the returned
 * PlayerStatus in the task.
 */
public final class EllaTecBuildItemRequest implements TaskListener
{
	private String url;
	private String namespace;
	public String sessionId;
	public int attractionNr;
	public int slotNr;
	public int type;
	public int featureId;
	public int rubyCost;
	public int sapphireCost;
	/**
	 * Sent as the literal text true or false, since Java string concatenation prints booleans that
	 * way.
	 */
	public boolean inCellar;

	public EllaTecBuildItemRequest(String url, String namespace, String sessionId, int attractionNr, int slotNr, int type, int featureId, int rubyCost, int sapphireCost, boolean inCellar)
	{
		this.url = url;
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
	
	@Override public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		// The operation name here must match the EllaTecBuildItem2Result element searched for
		// below.
		String message = SoapEnvelope.header + "<EllaTecBuildItem2 xmlns=\"" + namespace + "\">";
		// Fields are appended in this fixed order: session, attraction, slot, type, feature, ruby
		// cost, sapphire cost, then the cellar flag.
		message += "<sessionID>" + sessionId + "</sessionID>";
		message += "<attractionNr>" + attractionNr + "</attractionNr>";
		message += "<slotNr>" + slotNr + "</slotNr>";
		message += "<type>" + type + "</type>";
		message += "<featureId>" + featureId + "</featureId>";
		message += "<rubyCost>" + rubyCost + "</rubyCost>";
		message += "<sapphireCost>" + sapphireCost + "</sapphireCost>";
		message += "<inCellar>" + inCellar + "</inCellar>";
		message += "</EllaTecBuildItem2>";
		message += SoapEnvelope.footer;

		QueuedStringTask response = HttpClient.post(url, message, ContentTypes.soap);
		response.finish();

		// If the post did not become ready, the HTTP code and message are passed on and parsing is
		// skipped.
		if (!response.isReady()) 
		{
			objectTask.setError(response.getCode(), response.getMessage());
			return;
		}

		String body = response.value;
		XmlParser node = XmlParser.findElement(new XmlParser(body), "HorseRanchBuildItem2Result");

		if (node == null)
		{
			// -500 marks a reply without a EllaTecBuildItem2Result element.
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// The parser from node.getChild() goes to PlayerStatus.parse, and whatever that returns
		// becomes the task value before markReady.
		objectTask.value = PlayerStatus.parse(node.getChild());
		objectTask.markReady();
	}
}
