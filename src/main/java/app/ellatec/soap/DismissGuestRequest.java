/*
 * Sends a DismissGuest SOAP call built from sessionId and guestId once the task it listens to
 * completes. It then writes either the HTTP failure or the PlayerStatus found in
 * DismissGuestResult back into that task.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

/** Soap wrapper for the call DismissGuest(sessionID, guestID);
  * the result is parsed as a PlayerStatus.
  */

public final class DismissGuestRequest implements TaskListener
{
	private String url;
	private String namespace;

	public String sessionId;
	public int guestId;


	public DismissGuestRequest(String url, String namespace, String sessionId,
			int guestId)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.guestId = guestId;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		QueuedObjectTask task = (QueuedObjectTask) result;
		String xml = SoapEnvelope.prefix + "<DismissGuest xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		xml += "<guestID>" + guestId + "</guestID>";
		xml += "</DismissGuest>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		// A post that is not ready after finishing passes its own code and message through
		// unchanged, and nothing is parsed.
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		parser = XmlParser.findElement(parser, "DismissGuestResult");
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// Only the child of DismissGuestResult is handed to PlayerStatus.parse. markReady follows,
		// so the task is never marked ready before value is assigned.
		task.value = PlayerStatus.parse(parser.getChild());
		task.markReady();
	}

}
