/*
 * Runs the PopstarsLoadEntities SOAP call with only sessionId and turns the reply into the object
 * built by HomeData.parse. Transport errors pass through with their own code and message, and a
 * reply lacking PopstarsLoadEntitiesResult fails with -500; otherwise the task is marked
 * succeeded.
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

public final class LoadEntitiesRequest2 implements TaskListener {
	public String sessionId;
	private String endpointUrl;
	private String namespace;
	
	public LoadEntitiesRequest2(String endpointUrl, String namespace, String sessionId) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask t = (ObjectTask)task;
		String request = SoapEnvelope.prefix + "<PopstarsLoadEntities xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "</PopstarsLoadEntities>" + SoapEnvelope.suffix;
		
		StringTask sub = HttpHelper.post(endpointUrl, request, ContentTypes.SOAP_XML);
		sub.cancel();
		
		if (!sub.isSucceeded()) {
			t.setResult(sub.getResultCode(), sub.getMessage());
			return;
		}
		
		request = (String)sub.value;
		
		XmlParser xml = new XmlParser(request);
		XmlParser child = XmlParser.findElement(xml, "PopstarsLoadEntitiesResult");
		if (child == null) {
			t.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// The result element's children, not the element itself, go to HomeData.parse, and
		// whatever it returns becomes the task value.
		t.value = HomeData.parse(child.getChild());
		t.markSucceeded();
	}
}
