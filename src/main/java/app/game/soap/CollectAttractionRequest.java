/*
 * Posts a collect-attraction call to a SOAP web service when its task finishes, and writes the
 * outcome back into that task. onFinished wraps the session id and attraction number in an
 * EllaTecCollectAttraction element under the given namespace and sends it with HttpHelper.post. It
 * then either passes on the HTTP error or decodes the children of EllaTecCollectAttractionResult
 * with DecodeText.parse.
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
 * Calls the EllaTecCollectAttraction Method via SOAP XML
 */
public final class CollectAttractionRequest implements TaskListener {

	public String  sessionId;
	/**
	 * Held as a short, so the number sent lies between -32768 and 32767.
	 */
	public short   attractionNr;
	
	private String url;
	private String namespace;
	
	/**
	 * Creates a new Request that calls the method EllaTecCollectAttraction via SOAP XML.
	 */
	public CollectAttractionRequest(
		String url,
		String namespace,
		String sessionId,
		short attractionNr
	) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask resultTask = (ObjectTask) task;
		
		// assemble soap call
		String xml = SoapEnvelope.SOAP_HEAD;
		xml += "<EllaTecCollectAttraction xmlns=\"" + this.namespace + "\">";
		xml += "<sessionID>" + this.sessionId + "</sessionID>";
		xml += "<attractionNr>" + this.attractionNr + "</attractionNr>";
		xml += "</EllaTecCollectAttraction>";
		xml += SoapEnvelope.SOAP_TAIL;
		
		// call webservice
		StringTask output = HttpHelper.post(this.url, xml, ContentTypes.SOAP_XML);
		output.cancel();
		if (!output.isSucceeded()) {
			// A transport failure keeps the HTTP task's own code and message; the code -500 is
			// used only for replies that lack the result element.
			resultTask.setResult(output.getResultCode(), output.getMessage());
		} else {
			// parse soap response
			XmlParser parser = new XmlParser(output.value);
			parser = XmlParser.findElement(parser, "EllaTecCollectAttractionResult");
			if (parser == null) {
				resultTask.setResult(-500, "Failed to parse result from soap call.");
			} else { 
				resultTask.value = DecodeText.parse(parser.getChild());
				resultTask.markSucceeded();
			}
		}
	}

}
