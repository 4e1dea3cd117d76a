/*
 * Sends a GetCollectorResult SOAP call with a session id and a winRequest flag when a task
 * finishes, and stores the integer reply in an IntTask. The result element name is the operation
 * name plus Result, giving GetCollectorResultResult. Its text is parsed as an int, and a missing
 * element yields -500.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.core.net.SoapEnvelope;
import app.task.IntTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class GetCollectorResultRequest implements TaskListener {
	
	private String url;
	private String namespace;
	
	public String sessionId;
	public boolean winRequest;
	
	public GetCollectorResultRequest(String url, String namespace, String sessionId, boolean winRequest) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.winRequest = winRequest;
	}
	
	@Override
	public final void onFinished(Task task) {
		// Only an IntTask is accepted; another task type throws ClassCastException.
		IntTask intTask = (IntTask) task;
		
		String request = SoapEnvelope.header;
		request += "<GetCollectorResult xmlns=\"" + this.namespace + "\">";
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		// winRequest false is sent as the text false, not as 0.
		request += "<winRequest>" + this.winRequest + "</winRequest>";
		request += "</GetCollectorResult>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			intTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "GetCollectorResultResult");

			if (parser == null) {
				intTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				intTask.value = Integer.parseInt(parser.getContent());
				intTask.markSucceeded();
			}
		}
	}
}
