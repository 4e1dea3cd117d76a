/*
 * Requests LoadFriendworld for a given friendUserId when its task completes. The envelope carries
 * the session ID, the friend user ID and the client version. The result element's child is turned
 * into a value by ValueParser.parse and stored on the ObjectResult task. Transport errors, and
 * responses missing LoadFriendworldResult, are recorded as a code and message instead.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

public final class LoadFriendworldRequest implements CompletionListener {
	public LoadFriendworldRequest(String url, String namespace, String sessionId, int friendUserId, int clientVersion) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.friendUserId = friendUserId;
		this.clientVersion = clientVersion;
	}

	@Override
	public void onComplete(Task task) {
		// A task that is not an ObjectResult makes this cast throw ClassCastException.
		ObjectResult result = (ObjectResult)task;
		String content = "";
		content += EnvelopeStrings.HEADER;
		content += "<LoadFriendworld xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		// Element names must match the service exactly, including the capital ID in sessionID
		// against the Id in friendUserId.
		content += "<friendUserId>" + friendUserId + "</friendUserId>";
		content += "<clientVersion>" + clientVersion + "</clientVersion>";
		content += "</LoadFriendworld>";
		content += EnvelopeStrings.FOOTER;

		StringResult post = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		post.execute();
		if (post.hasError()) {
			// On a transport error the client's code and message go straight onto the task and
			// parsing is skipped.
			result.setResult(post.getCode(), post.getMessage());
		} else {
			String answer = post.value;
			MarkupParser parser = new MarkupParser(answer);
			MarkupParser parser2 = MarkupParser.findElement(parser, "LoadFriendworldResult");
			if (parser2 == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				MarkupParser parser3 = parser2.getChild();
				result.value = ValueParser.parse(parser3);
				// markRunning comes after the value assignment so the parsed value is set first.
				result.markRunning();
			}
		}
	}

	// request parameters
	private String url;
	private String namespace;

	// request attributes
	public String sessionId;
	public int friendUserId;
	public int clientVersion;
}
