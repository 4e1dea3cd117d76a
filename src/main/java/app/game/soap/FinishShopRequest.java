/*
 * Wraps an EllaTecFinishShop element holding the session, shop number and payment between
 * SoapEnvelope.header and footer. It posts that text through HttpHelper and then looks for the
 * result element in the reply. The task given to onFinished must be an ObjectTask. On failure the
 * task gets either the post's own code and message or -500. On success its value is the parsed
 * PlayerStatus and it is marked succeeded.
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
 * Sends the EllaTecFinishShop SOAP call when its task runs and stores the returned PlayerStatus
 * on that task.
 */
public final class FinishShopRequest
	implements TaskListener
{
	private String url;
	private String namespace;
	
	public String sessionId;
	public short shopNr;
	public int payment;

	public FinishShopRequest(String url, String namespace, String sessionId,
		short shopNr, int payment)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.shopNr = shopNr;
		this.payment = payment;
	}

	@Override
	public final void onFinished(Task task)
	{
		// Any other Task subtype throws ClassCastException at this cast.
		ObjectTask objTask = (ObjectTask)task;

		String request = SoapEnvelope.header;
		request += "<EllaTecFinishShop xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<shopNr>" + shopNr + "</shopNr>";
		request += "<payment>" + payment + "</payment>";
		request += "</EllaTecFinishShop>";
		request += SoapEnvelope.footer;

		StringTask postTask = HttpHelper.post(url, request, ContentTypes.SOAP_XML);
		postTask.cancel();

		if (postTask.isSucceeded() == false)
		{
			// Passes the transport failure on, so the caller sees the post's own code and message.
			objTask.setResult(postTask.getResultCode(), postTask.getMessage());
			return;
		}

		String response = postTask.value;
		XmlParser xml = new XmlParser(response);
		xml = XmlParser.findElement(xml, "EllaTecFinishShopResult");
		if (xml == null)
		{
			// -500 means the reply arrived but held no EllaTecFinishShopResult element.
			objTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		PlayerStatus data = PlayerStatus.parse(xml.getChild());
		// The value is set before markSucceeded, so it is already in place when the task is marked
		// succeeded.
		objTask.value = data;
		objTask.markSucceeded();
	}
}
