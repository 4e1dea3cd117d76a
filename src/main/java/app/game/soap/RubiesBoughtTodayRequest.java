/*
 * Asks the service how many rubies this session bought today. The constructor stores the endpoint,
 * namespace and session. onFinished, called with an IntTask, builds the RubysBoughtToday envelope
 * and posts it. It then writes the transport error, a -500 parse error, or the parsed integer into
 * that task.
 */
package app.game.soap;

/**
 * RubiesBoughtTodayRequest object.
 */
public final class RubiesBoughtTodayRequest implements app.task.TaskListener {

	public String sessionId;
	
	private String serviceUrl;
	private String namespace;

	public RubiesBoughtTodayRequest( String serviceUrl, String namespace, String sessionId ) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
	}
	
	// Executes this soap call
	@Override
	public final void onFinished( app.task.Task task ) {
		// A task that is not an IntTask makes this cast throw ClassCastException.
		app.task.IntTask call = ( app.task.IntTask ) task;
		
		String request = app.net.SoapEnvelope.start;
		request += "<RubysBoughtToday xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "</RubysBoughtToday>";
		request += app.net.SoapEnvelope.end;
		
		app.task.StringTask response = app.net.HttpHelper.post( serviceUrl, request, app.net.ContentTypes.SOAP_XML );
		
		response.cancel();
		if ( !response.isSucceeded() ) {
			call.setResult( response.getResultCode(), response.getMessage() );
		} else {
			String rawData = response.value;
		
			// Process content
			app.xml.XmlParser results = new app.xml.XmlParser( rawData );
			results = app.xml.XmlParser.findElement( results, "RubysBoughtTodayResult" );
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
