/*
 * Sends the EllaTecBuildNest SOAP call with the session and nest number, and puts the parsed
 * PlayerStatus into the ObjectTask it listens on. On failure, a code and message go into that same
 * task instead.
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

/**
 * Request class to wrap the EllaTecBuildNest needs (and allows deferred invocation).
 */
public final class EllaTecBuildNestRequest implements TaskListener
{	
	/**
	 * Endpoint and namespace are fixed at construction; only sessionId and nestNr can be changed
	 * afterwards.
	 */
	private String endpointUrl;
	private String namespace;
	public String sessionId;
	public short nestNr;

	public EllaTecBuildNestRequest (String endpointUrl, String namespace, String sessionId, short nestNr)
	{
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.nestNr = nestNr;
	}

	/**
	 * Reads the fields when onFinished runs and blocks in cancel(); the task must be an ObjectTask.
	 */
	@Override
	public final void onFinished (Task task)
	{
		ObjectTask wrapper = (ObjectTask)task;
		String envelope = SoapEnvelope.header;
		envelope += "<EllaTecBuildNest xmlns=\"" + this.namespace + "\">";
		envelope += "<sessionID>" + this.sessionId + "</sessionID>";
		// The short is written as a plain decimal, so 3 becomes <nestNr>3</nestNr>.
		envelope += "<nestNr>" + this.nestNr + "</nestNr>";
		envelope += "</EllaTecBuildNest>";
		envelope += SoapEnvelope.footer;
		
		StringTask soapTask = HttpHelper.post(this.endpointUrl, envelope, ContentTypes.SOAP_XML);
		soapTask.cancel();

		// Transport failures copy the HTTP task's own code and message, so callers can tell them
		// apart from the -500 parse case.
		if (!soapTask.isSucceeded()) {
			wrapper.setResult(soapTask.getResultCode(), soapTask.getMessage());
		}
		else {
			String content = soapTask.value;
			XmlParser dom = new XmlParser(content);

			// -500 means EllaTecBuildNestResult was missing from the reply.
			XmlParser result = XmlParser.findElement(dom, "EllaTecBuildNestResult");
			if (result == null)
				wrapper.setResult(-500, "Failed to parse result from soap call.");
			else {
				// PlayerStatus.parse receives the result element's child parser, not the result
				// element itself.
				wrapper.value = PlayerStatus.parse(result.getChild());
				wrapper.markSucceeded();
			}
		}
	}
}
