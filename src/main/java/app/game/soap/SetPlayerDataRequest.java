/*
 * Sends a new email and phone for the session's player and returns an integer result. The
 * constructor stores the endpoint, namespace and values. onFinished, given an IntTask, escapes the
 * two free-text fields, builds and posts the SetPlayerData envelope. It then sets the task to the
 * transport error, a -500 parse error, or the integer text of the SetPlayerDataResult element.
 */
package app.game.soap;

/**
 * SetPlayerDataRequest object.
 */
public final class SetPlayerDataRequest implements app.task.TaskListener {

	public String sessionId;
	public String email;
	public String phone;
	
	private String serviceUrl;
	private String namespace;

	public SetPlayerDataRequest( String serviceUrl, String namespace, String sessionId, String email, String phone ) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.email = email;
		this.phone = phone;
	}
	
	// Escapes XML special characters; null stays null
	private static String escapeXml( String text ) {
		// For example, x<y becomes x&lt;y, and a double quote becomes &quot;.
		if ( text == null )
			return null;
		// "&" is replaced first so the later entities are not escaped twice. For example, "'"
		// becomes "&apos;", not "&amp;apos;".
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" ).replace( "'", "&apos;" );
	}
	
	// Executes this soap call
	@Override
	public final void onFinished( app.task.Task task ) {
		// A task that is not an IntTask makes this cast throw ClassCastException.
		app.task.IntTask call = ( app.task.IntTask ) task;
		
		String request = app.net.SoapEnvelope.start;
		request += "<SetPlayerData xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		// Email and phone are free text, so they go through escapeXml so that characters such as &
		// or < keep the envelope well formed.
		request += "<email>" + escapeXml( email ) + "</email>";
		request += "<phone>" + escapeXml( phone ) + "</phone>";
		request += "</SetPlayerData>";
		request += app.net.SoapEnvelope.end;
		
		app.task.StringTask response = app.net.HttpHelper.post( serviceUrl, request, app.net.ContentTypes.SOAP_XML );
		
		response.cancel();
		if ( !response.isSucceeded() ) {
			call.setResult( response.getResultCode(), response.getMessage() );
		} else {
			String rawData = response.value;
		
			// Process content
			app.xml.XmlParser results = new app.xml.XmlParser( rawData );
			results = app.xml.XmlParser.findElement( results, "SetPlayerDataResult" );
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
