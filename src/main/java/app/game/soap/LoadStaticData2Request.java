/*
 * Sends LoadStaticData2 with the session id and client version and parses the reply into a
 * ServerConfig. LoadFriendworldRequest uses the same type. onFinished casts its task to ObjectTask
 * and posts the SOAP envelope. It ends in one of three states: the post's own failure, -500 for a
 * missing LoadStaticData2Result, or succeeded with the ServerConfig as the task's value.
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

public final class LoadStaticData2Request
	implements TaskListener
{
	private String url;
	private String namespace;

	public String sessionId;
	public int clientVersion;

	public LoadStaticData2Request(String url, String namespace, String sessionId,
		int clientVersion)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.clientVersion = clientVersion;
	}

	@Override
	public final void onFinished(Task task)
	{
		// The listener must sit on an ObjectTask, or this cast throws ClassCastException.
		ObjectTask objTask = (ObjectTask)task;

		String request = SoapEnvelope.header;
		request += "<LoadStaticData2 xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<clientVersion>" + clientVersion + "</clientVersion>";
		request += "</LoadStaticData2>";
		request += SoapEnvelope.footer;

		StringTask postTask = HttpHelper.post(url, request, ContentTypes.SOAP_XML);
		postTask.cancel();

		if (postTask.isSucceeded() == false)
		{
			objTask.setResult(postTask.getResultCode(), postTask.getMessage());
			return;
		}

		String response = postTask.value;
		XmlParser xml = new XmlParser(response);
		xml = XmlParser.findElement(xml, "LoadStaticData2Result");
		if (xml == null)
		{
			// -500 means the reply had no LoadStaticData2Result element.
			objTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// The value is set before markSucceeded, so it is in place once the task reports success.
		ServerConfig data = ServerConfig.parse(xml.getChild());
		objTask.value = data;
		objTask.markSucceeded();
	}
}
