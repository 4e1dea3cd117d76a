/*
 * Obtains a session id string from three caller-supplied identifiers. onFinished escapes each one
 * and sends them as ID1 to ID3 in a getSessionId2 SOAP body. It then stores the text content of
 * getSessionId2Result as the StringTask's value. It records the post's failure code instead, or
 * -500 when the result element is missing.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

/**
 * Task that fetches a session id.
 */
public final class SessionIdRequest implements TaskListener {

	public String id1;
	public String id2;
	public String id3;
	private String serviceUrl;
	private String namespaceUri;

	public SessionIdRequest(String serviceUrl, String namespaceUri, String id1,
			String id2, String id3) {
		super();
		this.serviceUrl = serviceUrl;
		this.namespaceUri = namespaceUri;

		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
	}

	@Override
	public final void onFinished(Task task) {
		// This listener works only on a StringTask; a task of any other type throws
		// ClassCastException at this cast.
		@SuppressWarnings("unchecked") StringTask cmd =
				(StringTask) task;

		String xml =
				SoapEnvelope.start + "<getSessionId2 xmlns=\"" + namespaceUri + "\">";
		xml += "<ID1>" + escapeXml(id1) + "</ID1>";
		xml += "<ID2>" + escapeXml(id2) + "</ID2>";
		xml += "<ID3>" + escapeXml(id3) + "</ID3>";
		xml += "</getSessionId2>" + SoapEnvelope.end;

		StringTask post = HttpHelper.post(serviceUrl, xml, ContentTypes.SOAP_XML);
		post.cancel();

		if (!post.isSucceeded()) {
			cmd.setResult(post.getResultCode(), post.getMessage());
			return;
		}

		String body = post.value;

		XmlParser resultXml = new XmlParser(body);
		final XmlParser resultNode =
				XmlParser.findElement(resultXml, "getSessionId2Result");
		if (resultNode == null) {
			cmd.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// The element's own text is used directly as the session id, with no further parsing of
		// child nodes.
		String result = resultNode.getContent();
		cmd.value = result;
		cmd.markSucceeded();
	}

	private static String escapeXml(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

}
