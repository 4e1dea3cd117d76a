/*
 * Asks the server which minigames a session has unlocked. When its ObjectArrayTask finishes,
 * onFinished posts a getMinigamesUnlocked SOAP body that holds only the escaped session id. Any
 * HTTP failure is copied into the task. Otherwise UnlockedItemParser parses the children of
 * getMinigamesUnlockedResult, the result becomes the task's value, and the task is marked
 * succeeded.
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
 * Task that fetches the list of minigames unlocked for a player.
 */
public final class MinigamesUnlockedRequest implements TaskListener {

	public String sessionId;
	private String serviceUrl;
	private String namespaceUri;

	public MinigamesUnlockedRequest(String serviceUrl, String namespaceUri,
			String sessionId) {
		super();
		this.serviceUrl = serviceUrl;
		this.namespaceUri = namespaceUri;

		this.sessionId = sessionId;
	}

	@Override
	public final void onFinished(Task task) {
		@SuppressWarnings("unchecked") ObjectArrayTask<XlObj_MinigameUnlocked> cmd =
				(ObjectArrayTask<XlObj_MinigameUnlocked>) task;

		String xml =
				SoapEnvelope.start + "<getMinigamesUnlocked xmlns=\"" + namespaceUri
						+ "\">";
		xml += "<sessionID>" + escapeXml(sessionId) + "</sessionID>";
		xml += "</getMinigamesUnlocked>" + SoapEnvelope.end;

		StringTask post = HttpHelper.post(serviceUrl, xml, ContentTypes.SOAP_XML);
		post.cancel();

		if (!post.isSucceeded()) {
			cmd.setResult(post.getResultCode(), post.getMessage());
			return;
		}

		String body = post.value;

		XmlParser resultXml = new XmlParser(body);
		final XmlParser resultNode =
				XmlParser.findElement(resultXml, "getMinigamesUnlockedResult");
		// A reply without getMinigamesUnlockedResult ends the task with code -500 and a fixed
		// message, and leaves value unset instead of filling in an empty array.
		if (resultNode == null) {
			cmd.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		XlObj_MinigameUnlocked[] result =
				UnlockedItemParser.parseUnlockedItems(resultNode.getChild());
		cmd.value = result;
		cmd.markSucceeded();
	}

	/**
	 * A null id becomes the text "null" rather than causing an exception, and & is replaced first
	 * so no entity is escaped twice.
	 */
	private static String escapeXml(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

}
