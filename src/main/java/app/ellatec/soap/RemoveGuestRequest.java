/*
 * Posts the RemoveGuest SOAP call for one guest id in a session. It places the decoded reply or an
 * error in the QueuedObjectTask passed to onDone, and the constructor only stores the endpoint and
 * arguments.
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

public final class RemoveGuestRequest
	implements TaskListener
{
	private String serviceUrl;
	private String namespace;

	public String sessionId;
	public int guestId;

	public RemoveGuestRequest(String serviceUrl, String namespace, String sessionId, int guestId)
	{
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.guestId = guestId;
	}

	@Override
	public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String content = SoapEnvelope.header;
		content += "<RemoveGuest xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		// The element is named guestID, with a capital ID, unlike the Java field.
		content += "<guestID>" + guestId + "</guestID>";
		content += "</RemoveGuest>";
		content += SoapEnvelope.footer;

		QueuedStringTask httpTask = HttpClient.post(this.serviceUrl, content, ContentTypes.soap);
		httpTask.finish();
		// A transport failure is passed through with its own code and message, and no retry is
		// made.
		if (!httpTask.isReady())
		{
			objectTask.setError(httpTask.getCode(), httpTask.getMessage());
			return;
		}

		String response = httpTask.value;

		XmlParser xml = new XmlParser(response);
		xml = XmlParser.findElement(xml, "RemoveGuestResult");
		if (xml == null)
		{
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// Reached only when the result element was found.
		objectTask.value = DecodeText.decode(xml.getChild());
		objectTask.markReady();
	}
}
