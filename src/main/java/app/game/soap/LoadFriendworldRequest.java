/*
 * Sends LoadFriendworld with the session, the friend's user id and the client version. The reply
 * is parsed into a ServerConfig, the same type LoadStaticData2Request produces. onFinished casts
 * its task to ObjectTask and posts the envelope. It then either copies the post's failure onto
 * that task, sets -500 when LoadFriendworldResult is absent, or stores the ServerConfig and marks
 * the task succeeded.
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

public final class LoadFriendworldRequest
	implements TaskListener
{
	private String url;
	private String namespace;

	public String sessionId;
	public int friendUserId;
	public int clientVersion;

	public LoadFriendworldRequest(String url, String namespace, String sessionId,
		int friendUserId, int clientVersion)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.friendUserId = friendUserId;
		this.clientVersion = clientVersion;
	}

	@Override
	public final void onFinished(Task task)
	{
		// Any task that is not an ObjectTask throws ClassCastException here.
		ObjectTask objTask = (ObjectTask)task;

		String request = SoapEnvelope.header;
		request += "<LoadFriendworld xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<friendUserId>" + friendUserId + "</friendUserId>";
		request += "<clientVersion>" + clientVersion + "</clientVersion>";
		request += "</LoadFriendworld>";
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
		xml = XmlParser.findElement(xml, "LoadFriendworldResult");
		if (xml == null)
		{
			// -500 means the reply held no LoadFriendworldResult element.
			objTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// ServerConfig.parse is handed the children of the result element.
		ServerConfig data = ServerConfig.parse(xml.getChild());
		objTask.value = data;
		objTask.markSucceeded();
	}
}
