/*
 * Sends a LikeUser SOAP call with the session and friend id when its task finishes. It stores the
 * integer from LikeUserResult on the task. The task must be an IntTask. A failed post passes its
 * code and message on, and a reply without LikeUserResult gives -500.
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

public final class LikeUserRequest
	implements TaskListener
{
	private String url;
	private String namespace;
	
	public String sessionId;
	public int friendId;

	public LikeUserRequest(String url, String namespace, String sessionId,
		int friendId)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.friendId = friendId;
	}

	@Override
	public final void onFinished(Task task)
	{
		// Any task that is not an IntTask throws ClassCastException here.
		IntTask intTask = (IntTask)task;

		String request = SoapEnvelope.header;
		request += "<LikeUser xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<friendID>" + friendId + "</friendID>";
		request += "</LikeUser>";
		request += SoapEnvelope.footer;

		StringTask postTask = HttpHelper.post(url, request, ContentTypes.SOAP_XML);
		postTask.cancel();

		if (postTask.isSucceeded() == false)
		{
			intTask.setResult(postTask.getResultCode(), postTask.getMessage());
			return;
		}

		String response = postTask.value;
		XmlParser xml = new XmlParser(response);
		xml = XmlParser.findElement(xml, "LikeUserResult");
		if (xml == null)
		{
			intTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Content that is not an integer makes parseInt throw before markSucceeded, so the task is
		// not marked succeeded.
		intTask.value = Integer.parseInt(xml.getContent());
		intTask.markSucceeded();
	}
}
