/*
 * Issues a BuildGuest SOAP call with a session, a type and a guest id, and writes the decoded
 * BuildGuestResult, or an error, into the QueuedObjectTask that onDone receives.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class BuildGuestRequest implements TaskListener {
	public String sessionId;
	public int type;
	public int guestId;
	
	private String url;
	private String namespace;
	
	public BuildGuestRequest(String url, String namespace, String sessionId, int type, int guestId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.type = type;
		this.guestId = guestId;
	}
	
	@Override
	public final void onDone(QueuedTask inst) {
		QueuedObjectTask ret = (QueuedObjectTask)inst;
		String data = SoapEnvelope.start+"<BuildGuest xmlns=\""+namespace+"\">";
		
		data = data+"<sessionID>"+sessionId+"</sessionID>";
		data = data+"<type>"+type+"</type>";
		// The element is guestID with a capital ID, not guestId as the field is named.
		data = data+"<guestID>"+guestId+"</guestID>";
		
		data = data+"</BuildGuest>";
		data = data+SoapEnvelope.end;
		
		QueuedStringTask res = HttpClient.post(url, data, ContentTypes.soap);
		
		// finish is invoked before any of the post's state is inspected.
		res.finish();
		
		if (!res.isReady()) {
			ret.setError(res.getCode(), res.getMessage());
			return;
		}
		
		data = res.value;
		
		XmlParser queue = new XmlParser(data);
		
		// Only a missing BuildGuestResult counts as a parse failure here; its content is left to
		// DecodeText.
		queue = XmlParser.findElement(queue, "BuildGuestResult");
		
		if (queue == null) {
			ret.setError(-500, "Failed to parse result from soap call.");
			return;
		}
		
		ret.value = DecodeText.decode(queue.getChild());
		ret.markReady();
	}
}
