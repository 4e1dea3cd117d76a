package app.ellatec.soap;

import app.tasks.QueuedBooleanTask;
import app.tasks.QueuedObjectTask;

/**
 * Provides access to message service methods.
 * <p>
 */
public final class MessageService {

	/** The name of the service file on the server. */
	public static String serviceFile = "message.asmx";

	/** The base address. */
	public static String baseUrl = "http://service.example/";

	/** The default base address. */
	public static String defaultBaseUrl = "http://service.example/";

	/** The endpoint url for accessing the service. */
	public String url;

	/** The namespace to use in the soap calls. */
	public String namespace;

	/**
	 * Creates a new instance of the class {@link MessageService} using the default base url and default service file.
	 */
	public MessageService() {
		// The endpoint uses defaultBaseUrl and the namespace uses baseUrl. Each is read once, at
		// construction.
		this.url = defaultBaseUrl + serviceFile;
		this.namespace = baseUrl;
	}

	/**
	 * Creates a new instance of the class {@link MessageService} using the specified service file and base url.
	 * 
	 * @param serviceFile the name of the service file on the server.
	 * @param baseUrl the base address to set for this instance; it must end with a '/'.
	 */
	public MessageService(String serviceFile, String baseUrl) {
		this.url = baseUrl + serviceFile;
		this.namespace = this.baseUrl;
	}

	/**
	 * Calls the 'IsUnreadMessage' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @return a new task for receiving the result as a boolean.
	 */
	public final QueuedBooleanTask isUnreadMessage(String sessionId) {
		// The task type must be QueuedBooleanTask, because IsUnreadMessageRequest casts to it when
		// it runs.
		QueuedBooleanTask task = new QueuedBooleanTask();
		task.setListener(new IsUnreadMessageRequest(url, namespace, sessionId));
		return task;
	}

	/**
	 * Calls the 'SendMessage' method on the service.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param toUserId the user id of the recipient user.
	 * @param typeId the type of the message to send.
	 * @param lastMessageId the last messageId registered.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask sendMessage(String sessionId, int toUserId, int typeId, short lastMessageId) {
		QueuedObjectTask task = new QueuedObjectTask();
		// lastMessageId is a short, so int ids above 32767 wrap when cast.
		task.setListener(new SendMessageRequest(url, namespace, sessionId, toUserId, typeId, lastMessageId));
		return task;
	}

	/**
	 * Creates a task running a {@link MessageListRequest}.
	 * 
	 * @param sessionId the session id for the invocation.
	 * @param onlyNewMessages the only new messages flag.
	 * @return a new task for receiving the result.
	 */
	public final QueuedObjectTask getMsgList(String sessionId, boolean onlyNewMessages) {
		QueuedObjectTask task = new QueuedObjectTask();
		task.setListener(new MessageListRequest(url, namespace, sessionId, onlyNewMessages));
		return task;
	}

}
