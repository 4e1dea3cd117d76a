/*
 * Posts a LoadFriendworld SOAP request with the caller's session, a friend user id and the client
 * version. onDone calls finish() on the post before reading it. An HTTP failure copies its code
 * and message onto the QueuedObjectTask. Otherwise the children of LoadFriendworldResult go
 * through ServerResponse.parse, the same parser LoadStaticData2Request uses.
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

public final class LoadFriendworldRequest implements TaskListener
{
	private String url;
	private String namespace;
	
	public String sessionId;
	/**
	 * Sent as friendUserId, which identifies the friend whose world is requested.
	 */
	public int friendUserId;
	/**
	 * Sent alongside the session, unlike LoadCacheRequest, which sends the version alone.
	 */
	public int clientVersion;
	
	public LoadFriendworldRequest(String url, String namespace, String sessionId, int friendUserId, int clientVersion)
	{
		this.url = url;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.friendUserId = friendUserId;
		this.clientVersion = clientVersion;
	}
	
	@Override
	public final void onDone(QueuedTask task)
	{
		QueuedObjectTask t = (QueuedObjectTask) task;
		
		String msg = SoapEnvelope.header;
		// The request element has no EllaTec prefix, and the result tag searched for below matches
		// it.
		msg += "<LoadFriendworld xmlns=\"" + this.namespace + "\">";
		msg += "<sessionID>" + this.sessionId + "</sessionID>";
		msg += "<friendUserId>" + this.friendUserId + "</friendUserId>";
		msg += "<clientVersion>" + this.clientVersion + "</clientVersion>";
		msg += "</LoadFriendworld>";
		msg += SoapEnvelope.footer;
		
		QueuedStringTask soap = HttpClient.post(this.url, msg, ContentTypes.soap);
		soap.finish();
		
		if (!soap.isReady())
		{
			// Transport failures leave the task unready, with the post's own code.
			t.setError(soap.getCode(), soap.getMessage());
		}
		else
		{
			String soapResult = soap.value;
			XmlParser parser = new XmlParser(soapResult);
			parser = XmlParser.findElement(parser, "LoadFriendworldResult");
			if (parser == null)
			{
				// -500 marks a reply that lacks LoadFriendworldResult.
				t.setError(-500, "Failed to parse result from soap call.");
			}
			else
			{
				t.value = ServerResponse.parse(parser.getChild());
				t.markReady();
			}
		}
	}
}
