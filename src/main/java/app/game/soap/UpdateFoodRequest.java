/*
 * Sends an UpdateFood call for the session and returns plate numbers, servings left and currency
 * payouts. onFinished, called with an ObjectTask, builds the envelope from the session id alone
 * and posts it. It then sets the task to the transport error, a -500 parse error, or a
 * FoodUpdateResult parsed from the result element's child.
 */
package app.game.soap;

/**
 * UpdateFoodRequest object.
 */
public final class UpdateFoodRequest implements app.task.TaskListener {

	public String sessionId;
	
	private String serviceUrl;
	private String namespace;

	public UpdateFoodRequest( String serviceUrl, String namespace, String sessionId ) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
	}
	
	// Executes this soap call
	@Override
	public final void onFinished( app.task.Task task ) {
		// A task that is not an ObjectTask makes this cast throw ClassCastException.
		app.task.ObjectTask call = ( app.task.ObjectTask ) task;
		
		String request = app.net.SoapEnvelope.start;
		request += "<UpdateFood xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "</UpdateFood>";
		request += app.net.SoapEnvelope.end;
		
		app.task.StringTask response = app.net.HttpHelper.post( serviceUrl, request, app.net.ContentTypes.SOAP_XML );
		
		response.cancel();
		if ( !response.isSucceeded() ) {
			call.setResult( response.getResultCode(), response.getMessage() );
		} else {
			String rawData = response.value;
		
			// Process content
			app.xml.XmlParser results = new app.xml.XmlParser( rawData );
			results = app.xml.XmlParser.findElement( results, "UpdateFoodResult" );
			if ( results == null ) {
				call.setResult( -500, "Failed to parse result from soap call." );
			} else {
				// If getChild returns null, FoodUpdateResult.parse returns null, and the task is
				// still marked succeeded with that null value.
				call.value = app.game.soap.FoodUpdateResult.parse( results.getChild() );
				call.markSucceeded();
			}
		}
	}
}
