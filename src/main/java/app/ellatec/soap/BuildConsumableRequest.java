/*
 * Builds a BuildConsumable2 envelope from the session, consumable, floor and building ids, posts
 * it as SOAP, and completes the calling QueuedObjectTask with the decoded BuildConsumable2Result
 * or with the post's error.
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

public final class BuildConsumableRequest implements TaskListener {
	public String sessionId;
	public int consumableId;
	public int floorNr;
	public int buildingId;
	
	private String url;
	private String namespace;
	
	public BuildConsumableRequest(String url, String namespace, String sessionId, int consumableId, int floorNr, int buildingId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.consumableId = consumableId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
	}
	
	@Override
	public final void onDone(QueuedTask inst) {
		QueuedObjectTask ret = (QueuedObjectTask)inst;
		// namespace becomes the default xmlns of the operation element, so the child elements
		// below it belong to that namespace as well.
		String data = SoapEnvelope.start+"<BuildConsumable2 xmlns=\""+namespace+"\">";
		
		data = data+"<sessionID>"+sessionId+"</sessionID>";
		data = data+"<consumableId>"+consumableId+"</consumableId>";
		data = data+"<floorNr>"+floorNr+"</floorNr>";
		data = data+"<buildingId>"+buildingId+"</buildingId>";
		
		data = data+"</BuildConsumable2>";
		data = data+SoapEnvelope.end;
		
		QueuedStringTask res = HttpClient.post(url, data, ContentTypes.soap);
		
		// finish is called on the post task before its status and value are read.
		res.finish();
		
		if (!res.isReady()) {
			ret.setError(res.getCode(), res.getMessage());
			return;
		}
		
		data = res.value;
		
		XmlParser queue = new XmlParser(data);
		
		queue = XmlParser.findElement(queue, "BuildConsumable2Result");
		
		if (queue == null) {
			ret.setError(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// The getChild view of the result element is what DecodeText.decode receives, and its
		// return becomes the task value.
		ret.value = DecodeText.decode(queue.getChild());
		ret.markReady();
	}
}
