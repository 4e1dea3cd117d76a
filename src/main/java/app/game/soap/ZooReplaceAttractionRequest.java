/*
 * Asks the server to replace one zoo attraction. onFinished posts a ZooReplaceAttraction SOAP body
 * holding the escaped session id, the type and the attraction number. It then sets the
 * ObjectTask's value to the text DecodeText.decode builds from the children of
 * ZooReplaceAttractionResult. A failed post copies its result code and message into the task, and
 * a reply without the result element gives -500.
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
 * Task that replaces an attraction of the zoo.
 */
public final class ZooReplaceAttractionRequest implements TaskListener {

	public String sessionId;
	public int type;
	public int attractionNr;
	private String serviceUrl;
	private String namespaceUri;

	public ZooReplaceAttractionRequest(String serviceUrl, String namespaceUri,
			String sessionId, int type, int attractionNr) {
		super();
		this.serviceUrl = serviceUrl;
		this.namespaceUri = namespaceUri;

		this.sessionId = sessionId;
		this.type = type;
		this.attractionNr = attractionNr;
	}

	@Override
	public final void onFinished(Task task) {
		@SuppressWarnings("unchecked") ObjectTask<String> cmd =
				(ObjectTask<String>) task;

		String xml =
				SoapEnvelope.start + "<ZooReplaceAttraction xmlns=\""
						+ namespaceUri + "\">";
		xml += "<sessionID>" + escapeXml(sessionId) + "</sessionID>";
		// The ints need no escaping; they are written in decimal, and a negative value keeps its
		// minus sign.
		xml += "<type>" + type + "</type>";
		xml += "<attractionNr>" + attractionNr + "</attractionNr>";
		xml += "</ZooReplaceAttraction>" + SoapEnvelope.end;

		StringTask post = HttpHelper.post(serviceUrl, xml, ContentTypes.SOAP_XML);
		post.cancel();

		if (!post.isSucceeded()) {
			cmd.setResult(post.getResultCode(), post.getMessage());
			return;
		}

		String body = post.value;

		XmlParser resultXml = new XmlParser(body);
		final XmlParser resultNode =
				XmlParser.findElement(resultXml, "ZooReplaceAttractionResult");
		if (resultNode == null) {
			cmd.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// The result comes from the element's child node through DecodeText, not from the
		// element's own text.
		String result = DecodeText.decode(resultNode.getChild());
		cmd.value = result;
		// value is assigned before markSucceeded, and every earlier return leaves it unset.
		cmd.markSucceeded();
	}

	/**
	 * String.valueOf turns null into "null". "&" is replaced first so the later entities are not
	 * escaped again: "<" becomes "&lt;", not "&amp;lt;".
	 */
	private static String escapeXml(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

}
