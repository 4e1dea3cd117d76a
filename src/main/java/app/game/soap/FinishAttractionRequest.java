/*
 * Calls EllaTecFinishAttraction on a SOAP web service after a task finishes, and stores the reply
 * in that task. The request holds the session id, attraction number and payment, and onFinished
 * turns them into one envelope and posts it to url. The reply then becomes the HTTP failure, the
 * -500 parse failure, or the decoded children of EllaTecFinishAttractionResult.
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
 * Calls the EllaTecFinishAttraction Method via SOAP XML
 */
public final class FinishAttractionRequest implements TaskListener {

	public String  sessionId;
	public short   attractionNr;
	public int     payment;
	
	private String url;
	private String namespace;
	
	/**
	 * Creates a new Request that calls the method EllaTecFinishAttraction via SOAP XML.
	 */
	public FinishAttractionRequest(
		String url,
		String namespace,
		String sessionId,
		short attractionNr,
		int payment
	) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
		this.payment = payment;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask resultTask = (ObjectTask) task;
		
		// assemble soap call
		String xml = SoapEnvelope.SOAP_HEAD;
		// The elements are sent in the order they are appended: sessionID, attractionNr, then
		// payment.
		xml += "<EllaTecFinishAttraction xmlns=\"" + this.namespace + "\">";
		xml += "<sessionID>" + this.sessionId + "</sessionID>";
		xml += "<attractionNr>" + this.attractionNr + "</attractionNr>";
		xml += "<payment>" + this.payment + "</payment>";
		xml += "</EllaTecFinishAttraction>";
		xml += SoapEnvelope.SOAP_TAIL;
		
		// call webservice
		StringTask output = HttpHelper.post(this.url, xml, ContentTypes.SOAP_XML);
		output.cancel();
		if (!output.isSucceeded()) {
			resultTask.setResult(output.getResultCode(), output.getMessage());
		} else {
			// parse soap response
			XmlParser parser = new XmlParser(output.value);
			// The element is looked up by its exact name, so a reply that uses any other name ends
			// with -500.
			parser = XmlParser.findElement(parser, "EllaTecFinishAttractionResult");
			if (parser == null) {
				resultTask.setResult(-500, "Failed to parse result from soap call.");
			} else { 
				resultTask.value = DecodeText.parse(parser.getChild());
				resultTask.markSucceeded();
			}
		}
	}

}
