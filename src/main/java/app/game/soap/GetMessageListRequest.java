/*
 * Fetches messages through a GetMessageList SOAP call when a task finishes and stores the parsed
 * MessageDetail in an ObjectTask. The body carries sessionID and languageID. The
 * GetMessageListResult child is handed to MessageDetail.parse, and failures set the call's code
 * and message or -500.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.core.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class GetMessageListRequest implements TaskListener {
	
	private String url;
	private String namespace;
	
	public String sessionId;
	public int languageId;
	
	public GetMessageListRequest(String url, String namespace, String sessionId, int languageId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.languageId = languageId;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask<MessageDetail> objectTask = (ObjectTask<MessageDetail>) task;
		
		String request = SoapEnvelope.header;
		request += "<GetMessageList xmlns=\"" + this.namespace + "\">";
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		// The tag is languageID with capital ID while the field is languageId; languageId 3 is
		// sent as <languageID>3</languageID>.
		request += "<languageID>" + this.languageId + "</languageID>";
		request += "</GetMessageList>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			objectTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "GetMessageListResult");

			if (parser == null) {
				objectTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				// value holds a single MessageDetail object built from the result's child.
				objectTask.value = MessageDetail.parse(parser.getChild());
				objectTask.markSucceeded();
			}
		}
	}
}
