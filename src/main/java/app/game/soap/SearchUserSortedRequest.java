/*
 * Searches users by name, phone and email, sorted by an orderBy code, for at most maxNr matches.
 * The constructor stores the endpoint, namespace and search fields. onFinished builds the
 * SearchUserSorted envelope and posts it. It then fills the given ObjectArrayTask with the
 * transport error, a -500 parse error, or the array that ObjectArrayReader reads from the result
 * element's child.
 */
package app.game.soap;

/**
 * SearchUserSortedRequest object.
 */
public final class SearchUserSortedRequest implements app.task.TaskListener {

	public String sessionId;
	public String userName;
	public String email;
	public int maxNr;
	public String phone;
	public int orderBy;
	
	private String serviceUrl;
	private String namespace;

	public SearchUserSortedRequest( String serviceUrl, String namespace, String sessionId, int orderBy, String userName, String phone, String email, int maxNr ) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.orderBy = orderBy;
		this.userName = userName;
		this.phone = phone;
		this.email = email;
		this.maxNr = maxNr;
	}
	
	// Escapes XML special characters; null stays null
	private static String escapeXml( String text ) {
		// For example, a<b becomes a&lt;b, and a single quote becomes &apos;.
		if ( text == null )
			return null;
		// "&" is replaced first so the ampersands of the later entities are not escaped again. For
		// example, "<" becomes "&lt;", not "&amp;lt;".
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" ).replace( "'", "&apos;" );
	}
	
	// Executes this soap call
	@Override
	public final void onFinished( app.task.Task task ) {
		// A task that is not an ObjectArrayTask makes this cast throw ClassCastException.
		app.task.ObjectArrayTask call = ( app.task.ObjectArrayTask ) task;
		
		String request = app.net.SoapEnvelope.start;
		request += "<SearchUserSorted xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<orderBy>" + orderBy + "</orderBy>";
		// The three free-text fields pass through escapeXml so that characters such as < or &
		// cannot break the envelope's XML; the int fields need no escaping.
		request += "<userName>" + escapeXml( userName ) + "</userName>";
		request += "<phone>" + escapeXml( phone ) + "</phone>";
		request += "<email>" + escapeXml( email ) + "</email>";
		request += "<maxNr>" + maxNr + "</maxNr>";
		request += "</SearchUserSorted>";
		request += app.net.SoapEnvelope.end;
		
		app.task.StringTask response = app.net.HttpHelper.post( serviceUrl, request, app.net.ContentTypes.SOAP_XML );
		
		response.cancel();
		if ( !response.isSucceeded() ) {
			// A failed post passes its result code and message straight through to the caller's
			// task.
			call.setResult( response.getResultCode(), response.getMessage() );
		} else {
			String rawData = response.value;
		
			// Process content
			app.xml.XmlParser results = new app.xml.XmlParser( rawData );
			results = app.xml.XmlParser.findElement( results, "SearchUserSortedResult" );
			if ( results == null ) {
				call.setResult( -500, "Failed to parse result from soap call." );
			} else {
				call.value = app.game.soap.ObjectArrayReader.read( results.getChild() );
				call.markSucceeded();
			}
		}
	}
}
