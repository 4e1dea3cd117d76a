/*
 * Posts an EllaTecFinishLot SOAP envelope whose only argument is the session id, and parses the
 * reply's EllaTecFinishLotResult children into a PlayerState on the completing task. A post that
 * is not running after complete() passes its code and message through, and a missing result
 * element gives -500. Otherwise value is set and the task is marked running.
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
 * Sends the EllaTecFinishLot call, which carries only the session id, and stores the returned
 * PlayerState on the completed task.
 */
public final class FinishLotRequest implements CompletionListener {

	public String sessionId;

	private String url;
	private String namespace;

	public FinishLotRequest(String url, String namespace, String sessionId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		String content = EnvelopeStrings.start + "<EllaTecFinishLot xmlns=\"" + namespace + "\">";
		// With sessionId abc the body is <EllaTecFinishLot
		// xmlns=...><sessionID>abc</sessionID></EllaTecFinishLot>, placed between the envelope
		// start and end strings.
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "</EllaTecFinishLot>";
		content += EnvelopeStrings.end;

		StringResult res = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		res.complete();
		if (!res.isRunning()) {
			result.setResult(res.getCode(), res.getMessage());
			return;
		}

		String resultText = res.value;

		MarkupParser parser = new MarkupParser(resultText);
		parser = MarkupParser.findElement(parser, "EllaTecFinishLotResult");
		if (parser == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		parser = parser.getChild();
		result.value = PlayerState.fromXml(parser);

		result.markRunning();
	}

}
