/*
 * Posts a LoadStaticData2 SOAP request with the session id and client version, and stores the
 * parsed reply on the QueuedObjectTask. onDone calls finish() on the post before reading it. A
 * failed post passes its code and message to the task. A reply without LoadStaticData2Result sets
 * -500. Otherwise the result's children are handed to ServerResponse.parse.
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

public final class LoadStaticData2Request implements TaskListener
{
	private String url;
	private String namespace;
	
	public String sessionId;
	/**
	 * Sent together with the session id, unlike in LoadCacheRequest.
	 */
	public int clientVersion;
	
	public LoadStaticData2Request(String url, String namespace, String sessionId, int clientVersion)
	{
		this.url = url;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.clientVersion = clientVersion;
	}
	
	@Override
	public final void onDone(QueuedTask task)
	{
		// The listener must be attached to a QueuedObjectTask, or this cast throws.
		QueuedObjectTask t = (QueuedObjectTask) task;
		
		String msg = SoapEnvelope.header;
		msg += "<LoadStaticData2 xmlns=\"" + this.namespace + "\">";
		msg += "<sessionID>" + this.sessionId + "</sessionID>";
		msg += "<clientVersion>" + this.clientVersion + "</clientVersion>";
		msg += "</LoadStaticData2>";
		msg += SoapEnvelope.footer;
		
		QueuedStringTask soap = HttpClient.post(this.url, msg, ContentTypes.soap);
		soap.finish();
		
		if (!soap.isReady())
		{
			// HTTP-level failures keep their code, and markReady is not called.
			t.setError(soap.getCode(), soap.getMessage());
		}
		else
		{
			String soapResult = soap.value;
			XmlParser parser = new XmlParser(soapResult);
			parser = XmlParser.findElement(parser, "LoadStaticData2Result");
			if (parser == null)
			{
				t.setError(-500, "Failed to parse result from soap call.");
			}
			else
			{
				// The reply uses the same ServerResponse.parse as LoadFriendworldRequest, so both
				// results share one shape.
				t.value = ServerResponse.parse(parser.getChild());
				t.markReady();
			}
		}
	}
}
