/*
 * Sends the build-animal SOAP call for one nest of an attraction and stores the reply as a
 * PlayerState on the task it is given. The constructor only keeps the endpoint, namespace and
 * arguments. onComplete builds the envelope, posts it and waits on the HTTP result, then either
 * sets the task's value or copies an error code and message onto it.
 */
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
 * Builds an animal in the given nest
 */
public final class EllaTecBuildAnimalRequest implements CompletionListener {

	/** The session id that should be used for the call.  */
	public String sessionId;
	/** The attraction Nr.  */
	public int attractionNr;
	/** The nest Nr.  */
	public int nestNr;





	private String namespace;
	private String url;

	/**
	 * The public fields are read only when onComplete runs, so changing sessionId, attractionNr or
	 * nestNr after construction changes the request that is sent.
	 */
	public EllaTecBuildAnimalRequest(String url, String namespace, String sessionId, int attractionNr, int nestNr) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
		this.nestNr = nestNr;
	}

	@Override
	public final void onComplete(Task task) {
		// The task must be an ObjectResult; any other type throws ClassCastException before
		// anything is sent.
		ObjectResult result = (ObjectResult)task;

		String requestXml = EnvelopeStrings.prefix +
			"<EllaTecBuildAnimal xmlns=\"" + namespace + "\">";
		requestXml += "<sessionID>" + sessionId + "</sessionID>";
		requestXml += "<attractionNr>" + attractionNr + "</attractionNr>";
		requestXml += "<nestNr>" + nestNr + "</nestNr>";
		requestXml += "</EllaTecBuildAnimal>";
		requestXml += EnvelopeStrings.suffix;

		StringResult httpResult = HttpClient.post(url, requestXml, ContentTypes.SOAP_XML);
		httpResult.complete();
		if (httpResult.isRunning()) {
			String responseXml = httpResult.value;
			MarkupParser parser = MarkupParser.findElement(new MarkupParser(responseXml), "EllaTecBuildAnimalResult");
			// -500 means the reply has no EllaTecBuildAnimalResult element.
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
