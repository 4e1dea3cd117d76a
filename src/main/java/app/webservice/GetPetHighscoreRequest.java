/*
 * Requests up to maxNr pet highscores from the ranking chosen by lookIn and stores the parsed list
 * on an ObjectArrayResult task. onComplete builds the envelope, posts it and waits, then hands the
 * Result element's children to RankingParser.parseRankings.
 */
package app.webservice;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.CompletionListener;
import app.worker.ObjectArrayResult;
import app.worker.StringResult;
import app.worker.Task;

/**
 * Returns the list of pet highscores.
 */
public final class GetPetHighscoreRequest implements CompletionListener {

	/** The session id that should be used for the call.  */
	public String sessionId;
	/** The ranking to look in.  */
	public int lookIn;
	/** The maximum number of highscores.  */
	public int maxNr;




	private String namespace;
	private String url;

	public GetPetHighscoreRequest(String url, String namespace, String sessionId, int lookIn, int maxNr) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		// lookIn and maxNr are only written into the request; this class does not check their
		// range or limit how many rankings come back.
		this.lookIn = lookIn;
		this.maxNr = maxNr;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectArrayResult result = (ObjectArrayResult)task;

		String requestXml = EnvelopeStrings.prefix +
			"<GetPetHighscore xmlns=\"" + namespace + "\">";
		requestXml += "<sessionID>" + sessionId + "</sessionID>";
		requestXml += "<lookIn>" + lookIn + "</lookIn>";
		requestXml += "<maxNr>" + maxNr + "</maxNr>";
		requestXml += "</GetPetHighscore>";
		requestXml += EnvelopeStrings.suffix;

		StringResult httpResult = HttpClient.post(url, requestXml, ContentTypes.SOAP_XML);
		httpResult.complete();
		if (httpResult.isRunning()) {
			String responseXml = httpResult.value;
			MarkupParser parser = MarkupParser.findElement(new MarkupParser(responseXml), "GetPetHighscoreResult");
			// -500 is used only when the GetPetHighscoreResult element is missing from the reply.
			if (parser == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				// The array assigned comes straight from RankingParser, and whatever length it has
				// is what the caller sees.
				result.value = RankingParser.parseRankings(parser.getChild());
				result.markRunning();
			}
		} else {
			result.setResult(httpResult.getCode(), httpResult.getMessage());
		}
	}
}
