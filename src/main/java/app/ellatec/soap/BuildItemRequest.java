/*
 * Carries the nine arguments of a BuildItem3 SOAP call: session, floor, building, slot, item type
 * and id, and the three prices in crowns, rubies and sapphires. onDone serializes them in that
 * order, posts the envelope, and completes the QueuedObjectTask with the decoded BuildItem3Result
 * or with an error.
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

public final class BuildItemRequest implements TaskListener {
	public String sessionId;
	public int floorNr;
	public int buildingId;
	public int slotId;
	public int itemType;
	public int itemId;
	/**
	 * The three prices are sent as given; nothing here checks them against any item's costs.
	 */
	public int priceCrowns;
	public int priceRubies;
	public int priceSapphires;
	
	private String url;
	private String namespace;
	
	public BuildItemRequest(String url, String namespace, String sessionId, int floorNr, int buildingId, int slotId, int itemType, int itemId, int priceCrowns, int priceRubies, int priceSapphires) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.slotId = slotId;
		this.itemType = itemType;
		this.itemId = itemId;
		this.priceCrowns = priceCrowns;
		this.priceRubies = priceRubies;
		this.priceSapphires = priceSapphires;
	}
	
	@Override
	public final void onDone(QueuedTask inst) {
		QueuedObjectTask ret = (QueuedObjectTask)inst;
		String data = SoapEnvelope.start+"<BuildItem3 xmlns=\""+namespace+"\">";
		
		data = data+"<sessionID>"+sessionId+"</sessionID>";
		data = data+"<floorNr>"+floorNr+"</floorNr>";
		data = data+"<buildingId>"+buildingId+"</buildingId>";
		data = data+"<slotId>"+slotId+"</slotId>";
		// This element is spelled itemtype in lower case, unlike the field itemType and the other
		// camel-case elements.
		data = data+"<itemtype>"+itemType+"</itemtype>";
		data = data+"<itemId>"+itemId+"</itemId>";
		data = data+"<priceCrowns>"+priceCrowns+"</priceCrowns>";
		data = data+"<priceRubies>"+priceRubies+"</priceRubies>";
		data = data+"<priceSapphires>"+priceSapphires+"</priceSapphires>";
		
		data = data+"</BuildItem3>";
		data = data+SoapEnvelope.end;
		
		// The post's result task is separate from ret, and its outcome is copied across rather
		// than shared.
		QueuedStringTask res = HttpClient.post(url, data, ContentTypes.soap);
		
		res.finish();
		
		if (!res.isReady()) {
			ret.setError(res.getCode(), res.getMessage());
			return;
		}
		
		data = res.value;
		
		XmlParser queue = new XmlParser(data);
		
		queue = XmlParser.findElement(queue, "BuildItem3Result");
		
		if (queue == null) {
			// -500 is used when no BuildItem3Result element is found in the response.
			ret.setError(-500, "Failed to parse result from soap call.");
			return;
		}
		
		ret.value = DecodeText.decode(queue.getChild());
		ret.markReady();
	}
}
