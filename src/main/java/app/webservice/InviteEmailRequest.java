/*
 * Sends an inviteEmailSend SOAP request when its task completes and stores the integer the service
 * returns in that task. The constructor captures the endpoint, the namespace and the call
 * arguments. onComplete then builds the envelope, posts it, and does one of three things: copies
 * the transport error, reports a parse failure with code -500, or writes the parsed value.
 */
package app.webservice;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.CompletionListener;
import app.worker.IntResult;
import app.worker.StringResult;
import app.worker.Task;

/** Holds the arguments of the inviteEmailSend SOAP call and performs it **/
public final class InviteEmailRequest implements CompletionListener {

	private String endpointUrl;
	private String namespace;
	
	public String sessionId;
	public String emailAddress;
	public int languageId;
	
	public InviteEmailRequest(final String endpointUrl, final String namespace, final String sessionId, final String emailAddress, final int languageId) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.emailAddress = emailAddress;
		this.languageId = languageId;
	}

	@Override
	public final void onComplete(final Task task) {
		// The task passed in must be an IntResult; any other type makes this cast throw
		// ClassCastException.
		final IntResult intResult = (IntResult)task;

		String content = EnvelopeStrings.start;
		content += "<inviteEmailSend xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		// The address goes through escapeXml, so "a<b&c" is sent as "a&lt;b&amp;c".
		content += "<emailAddress>" + escapeXml(emailAddress) + "</emailAddress>";
		content += "<languageId>" + languageId + "</languageId>";

		content += "</inviteEmailSend>";
		content += EnvelopeStrings.end;
		
		final StringResult xmlResult = HttpClient.post(endpointUrl, content, ContentTypes.SOAP_XML);

		xmlResult.complete();

		// A post result that is no longer running after complete() is treated as a failed call;
		// its code and message pass to the task unchanged and parsing is skipped.
		if(xmlResult.isRunning() == false) {
			intResult.setResult(xmlResult.getCode(), xmlResult.getMessage());
			
			return;
		}

		MarkupParser p = new MarkupParser(xmlResult.value);
		p = MarkupParser.findElement(p, "inviteEmailSendResult");
		if(p == null) {
			intResult.setResult(-500, "Failed to parse result from soap call.");
			
			return;
		}

		// The element's text must be a decimal integer, or parseInt throws NumberFormatException.
		intResult.value = Integer.parseInt(p.getContent());
		
		intResult.markRunning();
		return;
	}

	/** Escapes text for use as XML element content */
	private static String escapeXml(final String text) {
		if(text == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(text.length());
		for(int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if(ch == '&')
				buffer.append("&amp;");
			else if(ch == '<')
				buffer.append("&lt;");
			else if(ch == '>')
				buffer.append("&gt;");
			else
				buffer.append(ch);
		}
		return buffer.toString();
	}
}
