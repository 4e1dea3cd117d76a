package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

/**
 * Sends a DeleteEllaTecAttraction SOAP call for attractionNr, and decodes the reply onto the
 * finished task.
 */
public final class DeleteEllaTecAttractionRequest implements TaskListener {
	private String url;
	private String namespace;
	
	public String sessionId;
	public int attractionNr;

	public DeleteEllaTecAttractionRequest(String url, String ns,
	String sessionId, int attractionNr) {
		this.url = url;
		this.namespace = ns;
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
	}

	@Override
	public final void onFinished(Task task) {
		ObjectTask caller = (ObjectTask)task;

		// Create XML post data.
		String post = SoapEnvelope.header +
			"<DeleteEllaTecAttraction xmlns=\"" + namespace + "\">";
		post += "<sessionID>" + this.sessionId + "</sessionID>";
		post += "<attractionNr>" + this.attractionNr + "</attractionNr>";
		post += "</DeleteEllaTecAttraction>";
		post += SoapEnvelope.footer;

		// Call soap.
		StringTask st = HttpHelper.post(this.url, post, ContentTypes.SOAP_XML);
		st.cancel();

		// Check for failed.
		if (!st.isSucceeded()) {
			caller.setResult(st.getResultCode(), st.getMessage());
			return;
		}

		// Parse the result.
		String response = st.value;
		// If the reply has no DeleteEllaTecAttractionResult element, the task fails with -500
		// and a fixed message instead of getting a value.
		XmlParser xml = XmlParser.findElement(new XmlParser(response), "DeleteEllaTecAttractionResult");
		if (xml == null) {
			caller.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Decode text and return.
		caller.value = DecodeText.decode(xml.getChild());
		caller.markSucceeded();
	}
}
