/*
 * Fetches the cross-promotion list when its task finishes. onFinished writes a
 * getCrossPromotionList SOAP body from the session id and the platform id, and posts it. It then
 * stores either the HTTP failure or the items parsed from getCrossPromotionListResult in the task.
 * The listener must sit on an ObjectArrayTask, because onFinished casts the task it receives.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.ObjectArrayTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

/**
 * Task that fetches the cross-promotion list.
 */
public final class CrossPromotionListRequest implements TaskListener {

	public String sessionId;
	public int platformId;
	private String serviceUrl;
	private String namespaceUri;

	public CrossPromotionListRequest(String serviceUrl, String namespaceUri,
			String sessionId, int platformId) {
		super();
		this.serviceUrl = serviceUrl;
		this.namespaceUri = namespaceUri;

		this.sessionId = sessionId;
		this.platformId = platformId;
	}

	@Override
	public final void onFinished(Task task) {
		// At run time the cast checks only the raw ObjectArrayTask class, not the element type;
		// any other task class throws ClassCastException here.
		@SuppressWarnings("unchecked") ObjectArrayTask<XlObj_CrossPromo> cmd =
				(ObjectArrayTask<XlObj_CrossPromo>) task;

		String xml =
				SoapEnvelope.start + "<getCrossPromotionList xmlns=\"" + namespaceUri
						+ "\">";
		// escapeXml keeps a session id containing & or < from breaking the body; a null id is sent
		// as the text "null".
		xml += "<sessionID>" + escapeXml(sessionId) + "</sessionID>";
		xml += "<platformId>" + platformId + "</platformId>";
		xml += "</getCrossPromotionList>" + SoapEnvelope.end;

		StringTask post = HttpHelper.post(serviceUrl, xml, ContentTypes.SOAP_XML);
		post.cancel();

		if (!post.isSucceeded()) {
			cmd.setResult(post.getResultCode(), post.getMessage());
			return;
		}

		String body = post.value;

		XmlParser resultXml = new XmlParser(body);
		final XmlParser resultNode =
				XmlParser.findElement(resultXml, "getCrossPromotionListResult");
		if (resultNode == null) {
			cmd.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		XlObj_CrossPromo[] result = StoreItemParser.parseItems(resultNode.getChild());
		cmd.value = result;
		cmd.markSucceeded();
	}

	private static String escapeXml(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

}
