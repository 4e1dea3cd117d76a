/*
 * Fetches the player's message list once its task finishes. onFinished builds a getMsgList SOAP
 * body from the session id and the onlyNewMessages flag, and posts it. On success it hands the
 * children of getMsgListResult to MessageListData.parse. A failure goes into the task as the
 * post's result code and message, or as -500 when the reply lacks the result element.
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
 * Task that fetches the message list for the player.
 */
public final class MessageListRequest implements TaskListener {

	public String sessionId;
	public boolean onlyNewMessages;
	private String serviceUrl;
	private String namespaceUri;

	public MessageListRequest(String serviceUrl, String namespaceUri,
			String sessionId, boolean onlyNewMessages) {
		super();
		this.serviceUrl = serviceUrl;
		this.namespaceUri = namespaceUri;

		this.sessionId = sessionId;
		this.onlyNewMessages = onlyNewMessages;
	}

	@Override
	public final void onFinished(Task task) {
		@SuppressWarnings("unchecked") ObjectTask<MessageListData> cmd =
				(ObjectTask<MessageListData>) task;

		String xml =
				SoapEnvelope.start + "<getMsgList xmlns=\"" + namespaceUri + "\">";
		xml += "<sessionID>" + escapeXml(sessionId) + "</sessionID>";
		// The boolean is concatenated as the text "true" or "false".
		xml += "<onlyNewMessages>" + onlyNewMessages + "</onlyNewMessages>";
		xml += "</getMsgList>" + SoapEnvelope.end;

		StringTask post = HttpHelper.post(serviceUrl, xml, ContentTypes.SOAP_XML);
		post.cancel();

		if (!post.isSucceeded()) {
			cmd.setResult(post.getResultCode(), post.getMessage());
			return;
		}

		String body = post.value;

		XmlParser resultXml = new XmlParser(body);
		final XmlParser resultNode =
				XmlParser.findElement(resultXml, "getMsgListResult");
		if (resultNode == null) {
			cmd.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// If getChild returns null, parse returns null, so a task marked succeeded can still carry
		// a null value.
		MessageListData result = MessageListData.parse(resultNode.getChild());
		cmd.value = result;
		cmd.markSucceeded();
	}

	private static String escapeXml(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

}
