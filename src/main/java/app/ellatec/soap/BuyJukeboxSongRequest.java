/*
 * Sends one BuyJukeboxSong SOAP call for a single song id and fills a QueuedObjectTask with the
 * PlayerStatus from the reply. onDone builds the envelope from the stored session id and songId
 * and posts it through HttpClient. It then either copies the HTTP error into the task or parses
 * the child of BuyJukeboxSongResult.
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

public final class BuyJukeboxSongRequest implements TaskListener {
	private String namespace;
	private String endpointUrl;
	
	public String sessionId;
	public int songId;
	
	/**
	 * Public constructor to create a new BuyJukeboxSongRequest remoting 
	 * call handler.
	 */
	public BuyJukeboxSongRequest(String endpointUrl, String namespace,
			String sessionId, int songId) {
		super();
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.songId = songId;
	}
	
	/**
	 * Calls the SOAP service to perform the BuyJukeboxSong 
	 * function and fill the QueuedObjectTask with the payload of type PlayerStatus.
	 * (non-Javadoc)
	 * @see app.tasks.TaskListener#onDone(app.tasks.QueuedTask)
	 */
	@Override
	public final void onDone(QueuedTask task) {
		// The cast requires a QueuedObjectTask; other task types throw ClassCastException.
		QueuedObjectTask qot = (QueuedObjectTask)task;
		
		String body = SoapEnvelope.prefix +
			"<BuyJukeboxSong xmlns=\"" + this.namespace + "\">" +
			"<sessionID>" + this.sessionId + "</sessionID>" +
			"<songId>" + this.songId + "</songId>" +
			"</BuyJukeboxSong>" +
			SoapEnvelope.suffix;
		
		QueuedStringTask qst = HttpClient.post(this.endpointUrl, body, 
			ContentTypes.soap);		
		// The response is examined only after finish returns on the posted task.
		qst.finish();
		
		if (!qst.isReady()) {
			qot.setError(qst.getCode(), qst.getMessage());
		} else {
			String sbody = qst.value;
			XmlParser status = XmlParser.findElement(
					new XmlParser(sbody),
					"BuyJukeboxSongResult");
			
			// -500 means a reply arrived without a BuyJukeboxSongResult element.
			if (status == null) {
				qot.setError(-500, "Failed to parse result from soap call.");
			} else {
				qot.value = PlayerStatus.parse(status.getChild());
				qot.markReady();
			}
		}
	}
}
