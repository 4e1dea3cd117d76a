/*
 * Sends a new user name for the session's player and returns an integer result. The constructor
 * stores the endpoint, namespace and name. onFinished, given an IntTask, escapes the name, builds
 * and posts the SetPlayerName envelope. It then sets the task to the transport error, a -500 parse
 * error, or the integer text of the SetPlayerNameResult element.
 */
package app.game.soap;

/**
 * SetPlayerNameRequest object.
 */
public final class SetPlayerNameRequest implements app.task.TaskListener {

	public String sessionId;
	public String userName;
	
	private String serviceUrl;
	private String namespace;

	public SetPlayerNameRequest( String serviceUrl, String namespace, String sessionId, String userName ) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.userName = userName;
	}
	
	// Escapes XML special characters; null stays null
	private static String escapeXml( String text ) {
		// For example, a&b becomes a&amp;b, and a single quote becomes &apos;.
		if ( text == null )
			return null;
		// "&" is replaced first so the later entities are not escaped twice. For example, ">"
		// becomes "&gt;", not "&amp;gt;".
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" ).replace( "'", "&apos;" );
	}
	
	// Executes this soap call
	@Override
	public final void onFinished( app.task.Task task ) {
		// A task that is not an IntTask makes this cast throw ClassCastException.
		app.task.IntTask call = ( app.task.IntTask ) task;
		
		String request = app.net.SoapEnvelope.start;
		request += "<SetPlayerName xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		// The name is free text, so it is escaped so that characters such as < or & keep the
		// envelope well formed.
		request += "<userName>" + escapeXml( userName ) + "</userName>";
		request += "</SetPlayerName>";
		request += app.net.SoapEnvelope.end;
		
		app.task.StringTask response = app.net.HttpHelper.post( serviceUrl, request, app.net.ContentTypes.SOAP_XML );
		
		response.cancel();
		if ( !response.isSucceeded() ) {
			call.setResult( response.getResultCode(), response.getMessage() );
		} else {
			String rawData = response.value;
		
			// Process content
			app.xml.XmlParser results = new app.xml.XmlParser( rawData );
			results = app.xml.XmlParser.findElement( results, "SetPlayerNameResult" );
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
