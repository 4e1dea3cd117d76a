/*
 * Sends a build-shop call to a SOAP web service when a task finishes, and stores the outcome in
 * that task. onFinished builds the envelope from the namespace and the three request values, posts
 * it to url, and then does one of two things. It either copies the HTTP task's error code and
 * message into the finished task, or finds EllaTecBuildShopResult and hands that element's
 * children to DecodeText.parse. The request values are public fields, so they can change between
 * construction and onFinished.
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
 * Calls the EllaTecBuildShop Method via SOAP XML
 */
public final class BuildShopRequest implements TaskListener {

	public String  sessionId;
	public int     shopType;
	public int     shopNr;
	
	private String url;
	private String namespace;
	
	/**
	 * Creates a new Request that calls the method EllaTecBuildShop via SOAP XML.
	 */
	public BuildShopRequest(
		String url,
		String namespace,
		String sessionId,
		int shopType,
		int shopNr
	) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.shopType = shopType;
		this.shopNr = shopNr;
	}
	
	@Override
	public final void onFinished(Task task) {
		// The finished task must be an ObjectTask; any other Task type makes this cast throw
		// ClassCastException.
		ObjectTask resultTask = (ObjectTask) task;
		
		// assemble soap call
		String xml = SoapEnvelope.SOAP_HEAD;
		// The namespace becomes the xmlns attribute of the method element, and numbers are written
		// in Java's decimal form, so a shopType of 3 becomes <shopType>3</shopType>.
		xml += "<EllaTecBuildShop xmlns=\"" + this.namespace + "\">";
		xml += "<sessionID>" + this.sessionId + "</sessionID>";
		xml += "<shopType>" + this.shopType + "</shopType>";
		xml += "<shopNr>" + this.shopNr + "</shopNr>";
		xml += "</EllaTecBuildShop>";
		xml += SoapEnvelope.SOAP_TAIL;
		
		// call webservice
		StringTask output = HttpHelper.post(this.url, xml, ContentTypes.SOAP_XML);
		output.cancel();
		if (!output.isSucceeded()) {
			// On a failed post the HTTP task's own code and message pass on unchanged, so callers
			// see transport errors rather than the -500 parse code.
			resultTask.setResult(output.getResultCode(), output.getMessage());
		} else {
			// parse soap response
			XmlParser parser = new XmlParser(output.value);
			parser = XmlParser.findElement(parser, "EllaTecBuildShopResult");
			if (parser == null) {
				// -500 marks a reply that succeeded at the HTTP level but held no
				// EllaTecBuildShopResult element.
				resultTask.setResult(-500, "Failed to parse result from soap call.");
			} else { 
				// value is assigned before markSucceeded is called.
				resultTask.value = DecodeText.parse(parser.getChild());
				resultTask.markSucceeded();
			}
		}
	}

}
