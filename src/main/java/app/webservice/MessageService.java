package app.webservice;

import app.worker.BoolResult;
import app.worker.ObjectResult;

/** Class for web-service communication with the Message web-service. **/
public final class MessageService {
	// Url of the web-service
	public String url;
	// Namespace of web-service
	public String namespace;

	// Service file name
	public static String serviceFile = "message.asmx";
	// Default namespace of web-service
	public static String defaultNamespace = "http://service.example/";
	// Default url of web-service
	public static String defaultBaseUrl = "http://service.example/";

	/** Create a new webservice */
	public MessageService() {
		this(serviceFile, defaultBaseUrl);
	}
	
	
	/** Create a new webservice
	 * @param serviceFileName File name of service
	 * @param urlBase Base url of service
	 */
	public MessageService(final String serviceFileName, final String urlBase) {
		// urlBase needs a trailing "/", because no separator is added here.
		this.url = urlBase + serviceFileName;
		// The namespace always starts as the static default, regardless of urlBase.
		this.namespace = defaultNamespace;
	}
	
	/** Check if user has unread messages
	 * @param sessionId The current session id
	 */
	public BoolResult checkUnreadMessage(final String sessionId) {
		// This must be a BoolResult, because UnreadMessageRequest casts its task to BoolResult;
		// any other result type would fail at that cast.
		BoolResult tmp = new BoolResult();
		tmp.execute(new UnreadMessageRequest(this.url, this.namespace, sessionId));
		return tmp;
	}
	
	/** Get messages
	 * @param sessionId Session Id of user
	 * @param toUserId UserId of receiver of message
	 * @param type Type of message
	 * @param messageId Id of message
	 */
	public ObjectResult getMessages(final String sessionId, final int toUserId, final int type, final short messageId) {
		ObjectResult tmp = new ObjectResult();
		
		// messageId is a short, so ids above 32767 cannot be passed.
		tmp.execute(new SendMessageRequest(this.url, this.namespace, sessionId, toUserId, type, messageId));
		
		return tmp;
	}
	
	/** Mark messages as read
	 * @param sessionId Session Id of user
	 * @param markAsRead Mark message as read
	 */
	public ObjectResult markMessageRead(final String sessionId, final boolean markAsRead) {
		ObjectResult tmp = new ObjectResult();
		
		// The boolean is forwarded unchanged; the request decides what false means.
		tmp.execute(new MessageListRequest(this.url, this.namespace, sessionId, markAsRead));
		
		return tmp;
	}
	

}
