/*
 * Unlocks a minigame by id for the session and returns the updated player status. onFinished,
 * called with an ObjectTask, builds the UnlockMinigame envelope and posts it. It then sets the
 * task to the transport error, a -500 parse error, or a PlayerStatus parsed from the result
 * element's child.
 */
package app.game.soap;

/**
 * UnlockMinigameRequest object.
 */
public final class UnlockMinigameRequest implements app.task.TaskListener {

	public String sessionId;
	public int minigameId;
	
	private String serviceUrl;
	private String namespace;

	public UnlockMinigameRequest( String serviceUrl, String namespace, String sessionId, int minigameId ) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.minigameId = minigameId;
	}
	
	// Executes this soap call
	@Override
	public final void onFinished( app.task.Task task ) {
		// A task that is not an ObjectTask makes this cast throw ClassCastException.
		app.task.ObjectTask call = ( app.task.ObjectTask ) task;
		
		String request = app.net.SoapEnvelope.start;
		request += "<UnlockMinigame xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<minigameId>" + minigameId + "</minigameId>";
		request += "</UnlockMinigame>";
		request += app.net.SoapEnvelope.end;
		
		app.task.StringTask response = app.net.HttpHelper.post( serviceUrl, request, app.net.ContentTypes.SOAP_XML );
		
		response.cancel();
		if ( !response.isSucceeded() ) {
			call.setResult( response.getResultCode(), response.getMessage() );
		} else {
			String rawData = response.value;
		
			// Process content
			app.xml.XmlParser results = new app.xml.XmlParser( rawData );
			results = app.xml.XmlParser.findElement( results, "UnlockMinigameResult" );
			if ( results == null ) {
				call.setResult( -500, "Failed to parse result from soap call." );
			} else {
				// If getChild returns null, PlayerStatus.parse returns null, and the task is still
				// marked succeeded with that null value.
				call.value = app.game.soap.PlayerStatus.parse( results.getChild() );
				call.markSucceeded();
			}
		}
	}
}
