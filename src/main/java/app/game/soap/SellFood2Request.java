/*
 * Sells food from one or more plates and returns the updated player status. onFinished, given an
 * ObjectTask, writes the floor, building and plate numbers as three separate lists of int elements
 * and posts the SellFood2 envelope. It then sets the task to the transport error, a -500 parse
 * error, or a PlayerStatus parsed from the result's child.
 */
package app.game.soap;

/**
 * SellFood2Request object.
 */
public final class SellFood2Request implements app.task.TaskListener {

	public String sessionId;
	public int[] floorNrs;
	public int[] buildingIds;
	public int[] plateNrs;
	
	private String serviceUrl;
	private String namespace;

	public SellFood2Request( String serviceUrl, String namespace, String sessionId, int[] floorNrs, int[] buildingIds, int[] plateNrs ) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.floorNrs = floorNrs;
		this.buildingIds = buildingIds;
		this.plateNrs = plateNrs;
	}
	
	// Executes this soap call
	@Override
	public final void onFinished( app.task.Task task ) {
		// A task that is not an ObjectTask makes this cast throw ClassCastException.
		app.task.ObjectTask call = ( app.task.ObjectTask ) task;
		
		String request = app.net.SoapEnvelope.start;
		request += "<SellFood2 xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		// Each array becomes a wrapper holding one int element per entry; for example, floorNrs
		// {1, 2} gives <floorNr><int>1</int><int>2</int></floorNr>. An empty array gives an empty
		// wrapper, and a null array throws NullPointerException.
		request += "<floorNr>";
		for ( int i = 0; i < floorNrs.length; ++i ) 
			request += "<int>" + floorNrs[ i ] + "</int>";
		request += "</floorNr>";
		request += "<buildingId>";
		for ( int i = 0; i < buildingIds.length; ++i ) 
			request += "<int>" + buildingIds[ i ] + "</int>";
		request += "</buildingId>";
		request += "<plateNr>";
		// The three arrays are written independently, and nothing here checks that their lengths
		// agree.
		for ( int i = 0; i < plateNrs.length; ++i ) 
			request += "<int>" + plateNrs[ i ] + "</int>";
		request += "</plateNr>";
		request += "</SellFood2>";
		request += app.net.SoapEnvelope.end;
		
		app.task.StringTask response = app.net.HttpHelper.post( serviceUrl, request, app.net.ContentTypes.SOAP_XML );
		
		response.cancel();
		if ( !response.isSucceeded() ) {
			call.setResult( response.getResultCode(), response.getMessage() );
		} else {
			String rawData = response.value;
		
			// Process content
			app.xml.XmlParser results = new app.xml.XmlParser( rawData );
			results = app.xml.XmlParser.findElement( results, "SellFood2Result" );
			if ( results == null ) {
				call.setResult( -500, "Failed to parse result from soap call." );
			} else {
				// If getChild returns null, PlayerStatus.parse returns null, and the task is still
				// marked succeeded.
				call.value = app.game.soap.PlayerStatus.parse( results.getChild() );
				call.markSucceeded();
			}
		}
	}
}
