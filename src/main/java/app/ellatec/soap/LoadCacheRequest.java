/*
 * Posts an EllaTecLoadCache SOAP request that carries only the client version, with no session id.
 * The reply is parsed into a GameData stored on the QueuedObjectTask. onDone calls finish() on the
 * post before reading it. An HTTP failure copies its code and message, and a missing result
 * element sets -500.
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

public final class LoadCacheRequest implements TaskListener
{
	private String url;
	private String namespace;
	
	/**
	 * The only value sent in the request body.
	 */
	public int clientVersion;
	
	public LoadCacheRequest(String url, String namespace, int clientVersion)
	{
		this.url = url;
		this.namespace = namespace;
		
		this.clientVersion = clientVersion;
	}
	
	@Override
	public final void onDone(QueuedTask task)
	{
		QueuedObjectTask t = (QueuedObjectTask) task;
		
		String msg = SoapEnvelope.header;
		msg += "<EllaTecLoadCache xmlns=\"" + this.namespace + "\">";
		msg += "<clientVersion>" + this.clientVersion + "</clientVersion>";
		msg += "</EllaTecLoadCache>";
		msg += SoapEnvelope.footer;
		
		QueuedStringTask soap = HttpClient.post(this.url, msg, ContentTypes.soap);
		soap.finish();
		
		if (!soap.isReady())
		{
			// The HTTP code and message pass through unchanged, and markReady is skipped.
			t.setError(soap.getCode(), soap.getMessage());
		}
		else
		{
			String soapResult = soap.value;
			XmlParser parser = new XmlParser(soapResult);
			parser = XmlParser.findElement(parser, "EllaTecLoadCacheResult");
			if (parser == null)
			{
				t.setError(-500, "Failed to parse result from soap call.");
			}
			else
			{
				// parseGameData returns null for a null child parser, and the task is still marked
				// ready with that null value.
				t.value = GameData.parseGameData(parser.getChild());
				t.markReady();
			}
		}
	}
}
