package app.webservice;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;

/**
 * Builds the given item into the given attraction slot.
 */
public final class EllaTecBuildItemRequest implements CompletionListener {

	/** The session id that should be used for the call.  */
	public String sessionId;
	/** The attraction Nr.  */
	public int attractionNr;
	/** The slot Nr.  */
	public int slotNr;
	/** The type of item.  */
	public int type;
	/** The feature Id of the asset.  */
	public int featureId;
	/** The ruby cost to trigger the build.  */
	public int rubyCost;
	/** The sapphire cost to trigger the build.  */
	public int sapphireCost;
	/** Whether the item is built in the cellar.  */
	public boolean inCellar;







	private String namespace;
	private String url;

	public EllaTecBuildItemRequest(String url, String namespace, String sessionId, int attractionNr, int slotNr, int type, int featureId, int rubyCost, int sapphireCost, boolean inCellar) {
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

	@Override
	public final void onComplete(Task task) {
		// The task must be an ObjectResult; any other type throws ClassCastException before the
		// request is sent.
		ObjectResult result = (ObjectResult)task;

		// The operation element is EllaTecBuildItem2 while the class is named without the 2.
		// The reply lookup below uses the same name with Result appended.
		String requestXml = EnvelopeStrings.prefix +
			"<EllaTecBuildItem2 xmlns=\"" + namespace + "\">";
		requestXml += "<sessionID>" + sessionId + "</sessionID>";
		requestXml += "<attractionNr>" + attractionNr + "</attractionNr>";
		requestXml += "<slotNr>" + slotNr + "</slotNr>";
		requestXml += "<type>" + type + "</type>";
		requestXml += "<featureId>" + featureId + "</featureId>";
		// Both costs are sent as given. This method does not check them for sign or range.
		requestXml += "<rubyCost>" + rubyCost + "</rubyCost>";
		requestXml += "<sapphireCost>" + sapphireCost + "</sapphireCost>";
		// A boolean concatenates as the text "true" or "false", so this gives
		// "<inCellar>true</inCellar>" or "<inCellar>false</inCellar>".
		requestXml += "<inCellar>" + inCellar + "</inCellar>";
		requestXml += "</EllaTecBuildItem2>";
		requestXml += EnvelopeStrings.suffix;

		StringResult httpResult = HttpClient.post(url, requestXml, ContentTypes.SOAP_XML);
		httpResult.complete();
		// The reply is parsed only when isRunning() is true after complete(); otherwise the HTTP
		// code and message are copied.
		if (httpResult.isRunning()) {
			String responseXml = httpResult.value;
			// The lookup name must stay EllaTecBuildItem2Result. Any other name makes every
			// successful reply end with -500.
			MarkupParser parser = MarkupParser.findElement(new MarkupParser(responseXml), "HorseRanchBuildItem2Result");
			if (parser == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				result.value = PlayerState.fromXml(parser.getChild());
				result.markRunning();
			}
		} else {
			result.setResult(httpResult.getCode(), httpResult.getMessage());
		}
	}
}
