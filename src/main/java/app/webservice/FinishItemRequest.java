/*
 * Sends EllaTecFinishItem for one slot of one attraction, with a payment, as a SOAP POST and
 * converts the EllaTecFinishItemResult part of the reply into a PlayerState. Three outcomes reach
 * the ObjectResult given to onComplete: the HTTP code and message on a failed post, code -500 when
 * the result element is missing, or value set followed by markRunning.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

/**
 * Sends the EllaTecFinishItem call for one slot of an attraction, with payment, and stores the
 * returned PlayerState on the completed task.
 */
public final class FinishItemRequest implements CompletionListener {

	public String sessionId;
	public short attractionNr;
	/**
	 * A short, like attractionNr, so it holds only -32768..32767; it is sent as decimal text
	 * inside slotId.
	 */
	public short slotId;
	public int payment;

	private String url;
	private String namespace;

	public FinishItemRequest(String url, String namespace, String sessionId, short attractionNr, short slotId, int payment) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
		this.slotId = slotId;
		this.payment = payment;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		String content = EnvelopeStrings.start + "<EllaTecFinishItem xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "<attractionNr>" + attractionNr + "</attractionNr>";
		// The slotId element follows attractionNr and precedes payment; for example, 2, 5 and 100
		// give <attractionNr>2</attractionNr><slotId>5</slotId><payment>100</payment>.
		content += "<slotId>" + slotId + "</slotId>";
		content += "<payment>" + payment + "</payment>";
		content += "</EllaTecFinishItem>";
		content += EnvelopeStrings.end;

		StringResult res = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		res.complete();
		if (!res.isRunning()) {
			result.setResult(res.getCode(), res.getMessage());
			return;
		}

		String resultText = res.value;

		MarkupParser parser = new MarkupParser(resultText);
		parser = MarkupParser.findElement(parser, "EllaTecFinishItemResult");
		if (parser == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		parser = parser.getChild();
		result.value = PlayerState.fromXml(parser);

		result.markRunning();
	}

}
