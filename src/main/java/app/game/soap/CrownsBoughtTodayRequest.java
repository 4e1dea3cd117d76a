/*
 * Fetches an integer result through a CrownsBoughtToday SOAP call that carries only the session
 * id. It puts the result on the IntTask passed to onFinished.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.IntTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class CrownsBoughtTodayRequest implements TaskListener {
	private String url;
	private String namespace;
	
	public String sessionId;

	public CrownsBoughtTodayRequest(String url, String ns,
	String sessionId) {
		this.url = url;
		this.namespace = ns;
		this.sessionId = sessionId;
	}

	@Override
	public final void onFinished(Task task) {
		// The task given must be an IntTask, since the result is stored as an int.
		IntTask caller = (IntTask)task;

		// Create XML post data.
		String post = SoapEnvelope.header +
			"<CrownsBoughtToday xmlns=\"" + namespace + "\">";
		post += "<sessionID>" + this.sessionId + "</sessionID>";
		post += "</CrownsBoughtToday>";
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
		XmlParser xml = XmlParser.findElement(new XmlParser(response), "CrownsBoughtTodayResult");
		if (xml == null) {
			// -500 marks a reply without the CrownsBoughtTodayResult element.
			caller.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Decode text and return.
		caller.value = Integer.parseInt(xml.getContent());
		// value comes from Integer.parseInt on the element text, so non-numeric text throws
		// NumberFormatException out of onFinished and success is never marked.
		caller.markSucceeded();
	}
}
