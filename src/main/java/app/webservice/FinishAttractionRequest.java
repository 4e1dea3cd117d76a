/*
 * Builds the EllaTecFinishAttraction SOAP request from a session id, an attraction number and a
 * payment, posts it with the SOAP XML content type, and parses the answer into a PlayerState held
 * on the completing ObjectResult. Error replies never reach the parser; the post's own code and
 * message are copied onto the task instead.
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
 * Sends the EllaTecFinishAttraction call with an attraction number and payment, and stores the
 * returned PlayerState on the completed task.
 */
public final class FinishAttractionRequest implements CompletionListener {

	public String sessionId;
	public short attractionNr;
	/**
	 * Sent as a signed decimal int, so a negative payment keeps its minus sign; for example, -20
	 * becomes <payment>-20</payment>.
	 */
	public int payment;

	private String url;
	private String namespace;

	public FinishAttractionRequest(String url, String namespace, String sessionId, short attractionNr, int payment) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
		this.payment = payment;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		String content = EnvelopeStrings.start + "<EllaTecFinishAttraction xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "<attractionNr>" + attractionNr + "</attractionNr>";
		content += "<payment>" + payment + "</payment>";
		content += "</EllaTecFinishAttraction>";
		content += EnvelopeStrings.end;

		StringResult res = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		res.complete();
		if (!res.isRunning()) {
			result.setResult(res.getCode(), res.getMessage());
			return;
		}

		String resultText = res.value;

		MarkupParser parser = new MarkupParser(resultText);
		parser = MarkupParser.findElement(parser, "EllaTecFinishAttractionResult");
		// A reply lacking EllaTecFinishAttractionResult is reported as code -500, and this
		// method leaves value unassigned.
		if (parser == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		parser = parser.getChild();
		result.value = PlayerState.fromXml(parser);

		// Marking the task running is the last step and happens only after value has been
		// assigned.
		result.markRunning();
	}

}
