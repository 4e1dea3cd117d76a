/*
 * Posts an EllaTecFinishLot SOAP call carrying only the session id when its task finishes, then
 * stores the reply in that task. A failed post passes its code and message on, and a reply without
 * EllaTecFinishLotResult gives -500. Otherwise the result element's children go through
 * DecodeText.parse into the task's value before the task is marked succeeded.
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
 * Calls the EllaTecFinishLot Method via SOAP XML
 */
public final class FinishLotRequest implements TaskListener {

	public String  sessionId;
	
	private String url;
	private String namespace;
	
	/**
	 * Creates a new Request that calls the method EllaTecFinishLot via SOAP XML.
	 */
	public FinishLotRequest(
		String url,
		String namespace,
		String sessionId
	) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}
	
	@Override
	public final void onFinished(Task task) {
		// The cast requires the finished task to be an ObjectTask.
		ObjectTask resultTask = (ObjectTask) task;
		
		// assemble soap call
		String xml = SoapEnvelope.SOAP_HEAD;
		xml += "<EllaTecFinishLot xmlns=\"" + this.namespace + "\">";
		// The session id is the only argument this call sends.
		xml += "<sessionID>" + this.sessionId + "</sessionID>";
		xml += "</EllaTecFinishLot>";
		xml += SoapEnvelope.SOAP_TAIL;
		
		// call webservice
		StringTask output = HttpHelper.post(this.url, xml, ContentTypes.SOAP_XML);
		output.cancel();
		if (!output.isSucceeded()) {
			resultTask.setResult(output.getResultCode(), output.getMessage());
		} else {
			// parse soap response
			XmlParser parser = new XmlParser(output.value);
			parser = XmlParser.findElement(parser, "EllaTecFinishLotResult");
			if (parser == null) {
				resultTask.setResult(-500, "Failed to parse result from soap call.");
			} else { 
				resultTask.value = DecodeText.parse(parser.getChild());
				resultTask.markSucceeded();
			}
		}
	}

}
