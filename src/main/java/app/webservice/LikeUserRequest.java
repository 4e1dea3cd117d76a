/*
 * Sends a LikeUser SOAP call with a session ID and friend ID when its task completes. It stores
 * the integer answer on that task, which must be an IntResult or the cast throws
 * ClassCastException.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.IntResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

public final class LikeUserRequest implements CompletionListener {
	public LikeUserRequest(String url, String namespace, String sessionId, int friendId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.friendId = friendId;
	}

	@Override
	public void onComplete(Task task) {
		IntResult result = (IntResult)task;
		String content = "";
		content += EnvelopeStrings.HEADER;
		content += "<LikeUser xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		// For friendId 57 this appends <friendID>57</friendID>; the element name must match the
		// service exactly, including the capital ID.
		content += "<friendID>" + friendId + "</friendID>";
		content += "</LikeUser>";
		content += EnvelopeStrings.FOOTER;

		StringResult post = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		post.execute();
		// On a transport error the task gets the client's code and message, and value is left
		// untouched.
		if (post.hasError()) {
			result.setResult(post.getCode(), post.getMessage());
		} else {
			String answer = post.value;
			MarkupParser parser = new MarkupParser(answer);
			MarkupParser parser2 = MarkupParser.findElement(parser, "LikeUserResult");
			if (parser2 == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				// The number is read from the result element's own content, not from a child.
				// Non-numeric text makes parseInt throw NumberFormatException out of onComplete.
				result.value = Integer.parseInt(parser2.getContent());
				result.markRunning();
			}
		}
	}

	// request parameters
	private String url;
	private String namespace;

	// request attributes
	public String sessionId;
	public int friendId;
}
