/*
 * Puts the session id, then the type, then the attraction number inside an
 * EllaTecReplaceAttraction element. It wraps that element in the shared SOAP header and footer and
 * posts it with HttpHelper. onFinished needs an ObjectTask. A failed post copies its code and
 * message to that task, and nothing else happens. A reply is searched for
 * EllaTecReplaceAttractionResult, whose children are parsed by PlayerStatus.parse into the task's
 * value before the task is marked succeeded.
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
 * Sends EllaTecReplaceAttraction with type and attraction number, and stores the returned
 * PlayerStatus on the ObjectTask.
 */
public final class ReplaceAttractionRequest
	implements TaskListener
{
	private String url;
	private String namespace;
	
	public String sessionId;
	public int type;
	public int attractionNr;

	public ReplaceAttractionRequest(String url, String namespace,
		String sessionId, int type, int attractionNr)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.type = type;
		this.attractionNr = attractionNr;
	}

	@Override
	public final void onFinished(Task task)
	{
		// Any other Task subtype throws ClassCastException at this cast.
		ObjectTask objTask = (ObjectTask)task;

		String request = SoapEnvelope.header;
		request += "<EllaTecReplaceAttraction xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<type>" + type + "</type>";
		request += "<attractionNr>" + attractionNr + "</attractionNr>";
		request += "</EllaTecReplaceAttraction>";
		request += SoapEnvelope.footer;

		StringTask postTask = HttpHelper.post(url, request, ContentTypes.SOAP_XML);
		postTask.cancel();

		if (postTask.isSucceeded() == false)
		{
			// The transport failure is passed on unchanged, and no parsing is attempted.
			objTask.setResult(postTask.getResultCode(), postTask.getMessage());
			return;
		}

		String response = postTask.value;
		XmlParser xml = new XmlParser(response);
		xml = XmlParser.findElement(xml, "EllaTecReplaceAttractionResult");
		if (xml == null)
		{
			// -500 means the reply had no EllaTecReplaceAttractionResult element.
			objTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// PlayerStatus.parse receives the result element's children, not the result element
		// itself.
		PlayerStatus data = PlayerStatus.parse(xml.getChild());
		objTask.value = data;
		objTask.markSucceeded();
	}
}
