/*
 * Posts the RequestFriend SOAP call for a friend id within a session. It reads the reply as one
 * integer into the QueuedIntTask passed to onDone, rather than decoding text.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class RequestFriendRequest
	implements TaskListener
{
	private String serviceUrl;
	private String namespace;

	public String sessionId;
	public int friendId;

	public RequestFriendRequest(String serviceUrl, String namespace, String sessionId, int friendId)
	{
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.friendId = friendId;
	}

	@Override
	public final void onDone(QueuedTask task)
	{
		// This listener expects a QueuedIntTask; attaching it to a QueuedObjectTask makes this
		// cast throw ClassCastException.
		QueuedIntTask objectTask = (QueuedIntTask)task;

		String content = SoapEnvelope.header;
		content += "<RequestFriend xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "<friendID>" + friendId + "</friendID>";
		content += "</RequestFriend>";
		content += SoapEnvelope.footer;

		QueuedStringTask httpTask = HttpClient.post(serviceUrl, content, ContentTypes.soap);
		httpTask.finish();

		if (!httpTask.isReady())
		{
			objectTask.setError(httpTask.getCode(), httpTask.getMessage());
			return;
		}

		String response = httpTask.value;

		XmlParser xml = new XmlParser(response);
		xml = XmlParser.findElement(xml, "RequestFriendResult");
		if (xml == null)
		{
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// The result element's own content is parsed with Integer.parseInt, so content 3 gives 3.
		// Empty or non-numeric content throws NumberFormatException out of onDone instead of
		// setting an error.
		objectTask.value = Integer.parseInt(xml.getContent());
		objectTask.markReady();
	}
}
