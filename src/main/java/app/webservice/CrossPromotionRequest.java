package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectArrayResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

/**
 * Represents a call to the getCrossPromotionList web service method.
 */
public final class CrossPromotionRequest implements CompletionListener {
	/**
	 * Settles the passed ObjectArrayResult; a task of any other type makes the cast throw
	 * ClassCastException.
	 */
	@Override
	public final void onComplete(final Task task) 	{
		// Resolve task.
		final ObjectArrayResult asyncTask = (ObjectArrayResult) task;

		// Create envelope.
		String envelope = EnvelopeStrings.header + "<getCrossPromotionList xmlns=\"" +
				namespace + "\">";
		envelope += "<sessionID>" + sessionId + "</sessionID>";
		// platformId is written as a decimal integer, and the closing method tag follows it in the
		// same statement.
		envelope += "<platformId>" + platformId + "</platformId></getCrossPromotionList>" + EnvelopeStrings.footer;

		// Perform SOAP request.
		final StringResult result = HttpClient.post(url, envelope,
			ContentTypes.SOAP_XML);
		result.complete();

		// Copy error from web service call.
		if(result.isRunning() == false) {
			// Transport failures pass their code and message through; value stays unset.
			asyncTask.setResult(
				result.getCode(), result.getMessage());
			return;
		}

		// Parse markups from SOAP response.
		final MarkupParser rootParser = new MarkupParser(result.value);
		MarkupParser resultParser = MarkupParser.findElement(
			rootParser, "getCrossPromotionListResult");

		// Return error if execution failed.
		if(resultParser == null) {
			// -500 signals a response lacking getCrossPromotionListResult, separate from the
			// transport errors above.
			asyncTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// Parse and store the result.
		resultParser = resultParser.getChild();
		StoreItem[] items = StoreItemParser.parseStoreItems(resultParser);
		asyncTask.value = items;
		asyncTask.markRunning();
	}

	/**
	 * The session id.
	 */
	public String sessionId;

	/**
	 * The url of the web service.
	 */
	private String url;
	
	/**
	 * The PlatformId of the platform making the request.
	 */
	public int platformId;

	/**
	 * The namespace of the web service.
	 */
	private String namespace;

	/**
	 * Creates a new CrossPromotionRequest using the provided parameters.
	 * @param url The url of the web service.
	 * @param namespace The namespace of the web service.
	 * @param sessionId The session id.
	 * @param platformId The PlatformId of the platform making the request.
	 */
	public CrossPromotionRequest(final String url, final String namespace, final String sessionId, final int platformId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.platformId = platformId;
	}
}
