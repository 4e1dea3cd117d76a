/*
 * Asks the server over SOAP for a cache hash for a client version when a task finishes, and stores
 * the number it returns in a LongTask. Unlike the session-based calls, the body carries only
 * clientVersion. The GetCacheHashResult text is parsed as a long, and HTTP failures pass their
 * code and message to the task.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.core.net.SoapEnvelope;
import app.task.LongTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class GetCacheHashRequest implements TaskListener {
	
	private String url;
	private String namespace;
	
	public int clientVersion;
	
	public GetCacheHashRequest(String url, String namespace, int clientVersion) {
		this.url = url;
		this.namespace = namespace;
		this.clientVersion = clientVersion;
	}
	
	@Override
	public final void onFinished(Task task) {
		LongTask longTask = (LongTask) task;
		
		String request = SoapEnvelope.header;
		request += "<GetCacheHash xmlns=\"" + this.namespace + "\">";
		request += "<clientVersion>" + clientVersion + "</clientVersion>";
		request += "</GetCacheHash>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			longTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "GetCacheHashResult");

			if (parser == null) {
				longTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				// Long.parseLong accepts values past the int range, for example 5000000000;
				// non-numeric text throws NumberFormatException.
				longTask.value = Long.parseLong(parser.getContent());
				longTask.markSucceeded();
			}
		}
	}
}
