/*
 * Fetches the game tables with the PopstarsLoadCache SOAP call, which sends only clientVersion and
 * no session. onFinished posts the envelope, checks the transport result, finds
 * PopstarsLoadCacheResult and turns its children into a GameData through GameData.parse.
 */
package app.game.soap;

import app.net.HttpHelper;
import app.net.ContentTypes;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class LoadCacheRequest2 implements TaskListener {
	public int clientVersion;
	
	private String endpointUrl;
	private String namespace;
	
	public LoadCacheRequest2(String endpointUrl, String namespace, int clientVersion) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.clientVersion = clientVersion;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask t = (ObjectTask)task;
		String request = SoapEnvelope.prefix + "<PopstarsLoadCache xmlns=\"" + namespace + "\">";
		request += "<clientVersion>" + clientVersion + "</clientVersion>";
		request += "</PopstarsLoadCache>" + SoapEnvelope.suffix;
		
		StringTask sub = HttpHelper.post(endpointUrl, request, ContentTypes.SOAP_XML);
		sub.cancel();
		
		if (!sub.isSucceeded()) {
			t.setResult(sub.getResultCode(), sub.getMessage());
			return;
		}
		
		request = (String)sub.value;
		
		XmlParser xml = new XmlParser(request);
		XmlParser child = XmlParser.findElement(xml, "PopstarsLoadCacheResult");
		if (child == null) {
			t.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// If getChild yields null, GameData.parse returns null and the task still succeeds,
		// holding a null value.
		t.value = GameData.parse(child.getChild());
		t.markSucceeded();
	}
}
