/*
 * Sends a BuildBuilding SOAP call carrying a session id and a building id, then hands the decoded
 * BuildBuildingResult, or an error, back through the QueuedObjectTask that triggered onDone.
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

public final class BuildBuildingRequest implements TaskListener {
	public String sessionId;
	/**
	 * Held as a short and written into the body as its decimal text.
	 */
	public short buildingId;
	
	private String url;
	private String namespace;
	
	public BuildBuildingRequest(String url, String namespace, String sessionId, short buildingId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.buildingId = buildingId;
	}
	
	@Override
	public final void onDone(QueuedTask inst) {
		QueuedObjectTask ret = (QueuedObjectTask)inst;
		String data = SoapEnvelope.start+"<BuildBuilding xmlns=\""+namespace+"\">";
		
		// The element is spelled sessionID, with a capital ID, unlike the field.
		data = data+"<sessionID>"+sessionId+"</sessionID>";
		data = data+"<buildingId>"+buildingId+"</buildingId>";
		
		data = data+"</BuildBuilding>";
		data = data+SoapEnvelope.end;
		
		QueuedStringTask res = HttpClient.post(url, data, ContentTypes.soap);
		
		res.finish();
		
		if (!res.isReady()) {
			ret.setError(res.getCode(), res.getMessage());
			return;
		}
		
		data = res.value;
		
		XmlParser queue = new XmlParser(data);
		
		queue = XmlParser.findElement(queue, "BuildBuildingResult");
		
		if (queue == null) {
			ret.setError(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// The value is set before markReady, so it is already in place when the task reports
		// ready.
		ret.value = DecodeText.decode(queue.getChild());
		ret.markReady();
	}
}
