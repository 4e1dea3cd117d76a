/*
 * Asks for the player's entities with EllaTecLoadEntities and the session id, then puts the
 * RanchCache parsed from the reply on the ObjectTask. The envelope is the shared SoapEnvelope
 * header and footer around that one element. A failed post passes on its own code and message, and
 * a reply missing the result element gives -500.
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

public final class LoadEntitiesRequest
	implements TaskListener
{
	private String url;
	private String namespace;
	
	public String sessionId;

	public LoadEntitiesRequest(String url, String namespace, String sessionId)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	@Override
	public final void onFinished(Task task)
	{
		// The listener must be attached to an ObjectTask, or this cast throws ClassCastException.
		ObjectTask objTask = (ObjectTask)task;

		String request = SoapEnvelope.header;
		request += "<EllaTecLoadEntities xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "</EllaTecLoadEntities>";
		request += SoapEnvelope.footer;

		StringTask postTask = HttpHelper.post(url, request, ContentTypes.SOAP_XML);
		postTask.cancel();

		if (postTask.isSucceeded() == false)
		{
			// The transport error goes to the caller's task unchanged, and no parsing is tried.
			objTask.setResult(postTask.getResultCode(), postTask.getMessage());
			return;
		}

		String response = postTask.value;
		XmlParser xml = new XmlParser(response);
		xml = XmlParser.findElement(xml, "EllaTecLoadEntitiesResult");
		if (xml == null)
		{
			// -500 means the reply had no EllaTecLoadEntitiesResult element.
			objTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// RanchCache.parse receives the result element's children, not the result element itself.
		RanchCache data = RanchCache.parse(xml.getChild());
		objTask.value = data;
		objTask.markSucceeded();
	}
}
