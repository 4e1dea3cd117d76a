/*
 * Serves the food from one stove on a given floor and building and returns an integer result.
 * onFinished, given an IntTask, builds the ServeFood2 envelope from the session, floor, building
 * and stove numbers and posts it. It then sets the task to the transport error, a -500 parse
 * error, or the integer text of the ServeFood2Result element.
 */
package app.game.soap;

/**
 * ServeFood2Request object.
 */
public final class ServeFood2Request implements app.task.TaskListener {

	public String sessionId;
	public int floorNr;
	public int buildingId;
	public int stoveNr;
	
	private String serviceUrl;
	private String namespace;

	public ServeFood2Request( String serviceUrl, String namespace, String sessionId, int floorNr, int buildingId, int stoveNr ) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.stoveNr = stoveNr;
	}
	
	// Executes this soap call
	@Override
	public final void onFinished( app.task.Task task ) {
		// A task that is not an IntTask makes this cast throw ClassCastException.
		app.task.IntTask call = ( app.task.IntTask ) task;
		
		String request = app.net.SoapEnvelope.start;
		request += "<ServeFood2 xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<floorNr>" + floorNr + "</floorNr>";
		request += "<buildingId>" + buildingId + "</buildingId>";
		request += "<stoveNr>" + stoveNr + "</stoveNr>";
		request += "</ServeFood2>";
		request += app.net.SoapEnvelope.end;
		
		app.task.StringTask response = app.net.HttpHelper.post( serviceUrl, request, app.net.ContentTypes.SOAP_XML );
		
		response.cancel();
		if ( !response.isSucceeded() ) {
			call.setResult( response.getResultCode(), response.getMessage() );
		} else {
			String rawData = response.value;
		
			// Process content
			app.xml.XmlParser results = new app.xml.XmlParser( rawData );
			results = app.xml.XmlParser.findElement( results, "ServeFood2Result" );
			if ( results == null ) {
				call.setResult( -500, "Failed to parse result from soap call." );
			} else {
				// Integer.parseInt throws NumberFormatException if the result text is not a whole
				// number, so markSucceeded is not reached.
				call.value = Integer.parseInt( results.getContent() );
				call.markSucceeded();
			}
		}
	}
}
