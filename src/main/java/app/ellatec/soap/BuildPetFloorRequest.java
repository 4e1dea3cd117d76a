package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

/**
 * Handler that builds a BuildPetFloor2 request from its fields when its task runs, and stores the
 * PlayerStatus reply on that task.
 */
public final class BuildPetFloorRequest implements TaskListener {
	private String namespace;
	private String endpointUrl;
	
	public String sessionId;
	public int floorType;
	public int petId;
	public int buildingId;
	public String petName;
	
	/**
	 * Public constructor to create a new BuildPetFloorRequest remoting 
	 * call handler.
	 */
	public BuildPetFloorRequest(String endpointUrl, String namespace,
			String sessionId, int floorType, int petId, int buildingId,
			String petName) {
		super();
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.floorType = floorType;
		this.petId = petId;
		this.buildingId = buildingId;
		this.petName = petName;
	}
	
	/**
	 * Calls the SOAP service to perform the BuildPetFloor 
	 * function and fill the QueuedObjectTask with the payload of type PlayerStatus.
	 * (non-Javadoc)
	 * @see app.tasks.TaskListener#onDone(app.tasks.QueuedTask)
	 */
	@Override
	public final void onDone(QueuedTask task) {
		// The task passed in must be a QueuedObjectTask, or this cast throws ClassCastException.
		QueuedObjectTask qot = (QueuedObjectTask)task;
		
		// The pet name is free text, so it goes through escapeXml. The int fields render as plain
		// decimal digits.
		String body = SoapEnvelope.prefix +
			"<BuildPetFloor2 xmlns=\"" + this.namespace + "\">" +
			"<sessionID>" + this.sessionId + "</sessionID>" +
			"<floorType>" + this.floorType + "</floorType>" +
			"<petId>" + this.petId + "</petId>" +
			"<buildingId>" + this.buildingId + "</buildingId>" +
			"<name>" + escapeXml(this.petName) + "</name>" +
			"</BuildPetFloor2>" +
			SoapEnvelope.suffix;
		
		QueuedStringTask qst = HttpClient.post(this.endpointUrl, body, ContentTypes.soap);		
		// The post is finished here, before its ready state and value are read below.
		qst.finish();
		
		if (!qst.isReady()) {
			qot.setError(qst.getCode(), qst.getMessage());
		} else {
			String sbody = qst.value;
			XmlParser status = XmlParser.findElement(
					new XmlParser(sbody),
					"BuildPetFloor2Result");
			
			if (status == null) {
				// -500 marks a reply that arrived but held no BuildPetFloor2Result element. This
				// keeps it apart from the transport codes passed through above.
				qot.setError(-500, "Failed to parse result from soap call.");
			} else {
				qot.value = PlayerStatus.parse(status.getChild());
				qot.markReady();
			}
		}
	}
	
	/**
	 * Escapes XML special characters so user text cannot alter the request.
	 */
	private static String escapeXml(String text) {
		// A null name stays null, and string concatenation then writes the text "null" inside the
		// name element.
		if (text == null)
			return null;
		// Capacity starts at the input length and grows as needed. For example, "a&b" (3 chars)
		// becomes "a&amp;b" (7 chars).
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
