/*
 * Builds an envelope from SoapEnvelope.header, the EllaTecFoundBalloon element and
 * SoapEnvelope.footer, then posts it through HttpHelper. It searches the reply for the result
 * element. onFinished only works with an ObjectTask. A failed post hands its result code and
 * message to that task unchanged. A successful reply leaves a PlayerStatus in the task's value
 * before the task is marked succeeded.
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

/**
 * Sends EllaTecFoundBalloon with the session and amount, and stores the returned PlayerStatus
 * on the ObjectTask.
 */
public final class FoundBalloonRequest2
	implements TaskListener
{
	private String url;
	private String namespace;
	
	public String sessionId;
	public int amount;

	public FoundBalloonRequest2(String url, String namespace, String sessionId,
		int amount)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.amount = amount;
	}

	@Override
	public final void onFinished(Task task)
	{
		// Passing any other Task type throws ClassCastException here.
		ObjectTask objTask = (ObjectTask)task;

		String request = SoapEnvelope.header;
		request += "<EllaTecFoundBalloon xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<amount>" + amount + "</amount>";
		request += "</EllaTecFoundBalloon>";
		request += SoapEnvelope.footer;

		StringTask postTask = HttpHelper.post(url, request, ContentTypes.SOAP_XML);
		postTask.cancel();

		if (postTask.isSucceeded() == false)
		{
			// The transport error is copied onto the caller's task, and nothing is parsed.
			objTask.setResult(postTask.getResultCode(), postTask.getMessage());
			return;
		}

		String response = postTask.value;
		XmlParser xml = new XmlParser(response);
		xml = XmlParser.findElement(xml, "EllaTecFoundBalloonResult");
		if (xml == null)
		{
			// -500 means the reply had no EllaTecFoundBalloonResult element.
			objTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// The PlayerStatus is parsed from the children of the result element, not from the result
		// element itself.
		PlayerStatus data = PlayerStatus.parse(xml.getChild());
		objTask.value = data;
		objTask.markSucceeded();
	}
}
