/*
 * Posts a BuyJukeboxSong SOAP call for songId when onFinished runs. It leaves one of three
 * outcomes on the ObjectTask: the HTTP failure, a -500 code when BuyJukeboxSongResult is absent,
 * or the decoded result with success marked.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class BuyJukeboxSongRequest implements TaskListener {
	private String url;
	private String namespace;
	
	public String sessionId;
	public int songId;

	public BuyJukeboxSongRequest(String url, String ns,
	String sessionId, int songId) {
		this.url = url;
		this.namespace = ns;
		this.sessionId = sessionId;
		this.songId = songId;
	}

	@Override
	public final void onFinished(Task task) {
		// The task passed in must be an ObjectTask; otherwise the cast throws ClassCastException
		// before anything is sent.
		ObjectTask caller = (ObjectTask)task;

		// Create XML post data.
		String post = SoapEnvelope.header +
			"<BuyJukeboxSong xmlns=\"" + namespace + "\">";
		post += "<sessionID>" + this.sessionId + "</sessionID>";
		post += "<songId>" + this.songId + "</songId>";
		post += "</BuyJukeboxSong>";
		post += SoapEnvelope.footer;

		// Call soap.
		StringTask st = HttpHelper.post(this.url, post, ContentTypes.SOAP_XML);
		st.cancel();

		// Check for failed.
		if (!st.isSucceeded()) {
			// Returning here leaves value untouched, with the failure code and message from the
			// post in place.
			caller.setResult(st.getResultCode(), st.getMessage());
			return;
		}

		// Parse the result.
		String response = st.value;
		XmlParser xml = XmlParser.findElement(new XmlParser(response), "BuyJukeboxSongResult");
		if (xml == null) {
			caller.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Decode text and return.
		caller.value = DecodeText.decode(xml.getChild());
		caller.markSucceeded();
	}
}
