/*
 * Asks for the static game data with EllaTecLoadCache, sending only the client version and no
 * session id. onFinished expects an ObjectTask and posts the SOAP envelope. On success it stores
 * the StaticGameData that StaticGameData.parseStaticData builds from the result element's
 * children. A failed post hands its code and message to the task unchanged.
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

public final class LoadCacheRequest
	implements TaskListener
{
	private String url;
	private String namespace;
	
	public int clientVersion;

	public LoadCacheRequest(String url, String namespace, int clientVersion)
	{
		this.url = url;
		this.namespace = namespace;
		this.clientVersion = clientVersion;
	}

	@Override
	public final void onFinished(Task task)
	{
		// Any other Task subtype throws ClassCastException at this cast.
		ObjectTask objTask = (ObjectTask)task;

		String request = SoapEnvelope.header;
		request += "<EllaTecLoadCache xmlns=\"" +namespace + "\">";
		request += "<clientVersion>" + clientVersion + "</clientVersion>";
		request += "</EllaTecLoadCache>";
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
		xml = XmlParser.findElement(xml, "EllaTecLoadCacheResult");
		if (xml == null)
		{
			// -500 means the reply had no EllaTecLoadCacheResult element.
			objTask.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// If getChild gives null, parseStaticData returns null and the task still succeeds, with a
		// null value.
		StaticGameData data = StaticGameData.parseStaticData(xml.getChild());
		objTask.value = data;
		objTask.markSucceeded();
	}
}
