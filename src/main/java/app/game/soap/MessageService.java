/*
 * Builds tasks for the message.asmx service from this instance's url and namespace. One factory
 * returns a BooleanTask and the others return ObjectTasks, each with a new request listener
 * attached.
 */
package app.game.soap;

import app.task.BooleanTask;
import app.task.ObjectTask;

public final class MessageService {
    public static String defaultNamespace = "http://soap.example/";

    public String namespace;

    public static String defaultBaseUrl = "http://soap.example/";

    public static String serviceFile= "message.asmx";

    public String url;

    public MessageService() {
        this.url = defaultBaseUrl + serviceFile;
        this.namespace = defaultNamespace;
    }

    public MessageService(String serviceFilename, String baseUrl) {
        // The base is prepended to the file name with no separator added.
        this.url = baseUrl + serviceFilename;
        this.namespace = defaultNamespace;
    }

    /**
     * A BooleanTask is required here because IsUnreadMessageCall casts its task to BooleanTask.
     */
    public final BooleanTask newSessionCall(String sessionId) {
        BooleanTask task = new BooleanTask();
        task.setListener(new IsUnreadMessageCall(url, namespace, sessionId));
        return task;
    }

    /**
     * userId, zombieId and xPos are forwarded to SendMessageRequest in this order.
     */
    public final ObjectTask newShortCall(String sessionId, int userId, int zombieId, short xPos) {
        ObjectTask task = new ObjectTask();
        task.setListener(new SendMessageRequest(url, namespace, sessionId, userId, zombieId, xPos));
        return task;
    }

    public final ObjectTask newFlagCall(String sessionId, boolean folder) {
        ObjectTask task = new ObjectTask();
        task.setListener(new MessageListRequest(url, namespace, sessionId, folder));
        return task;
    }
}
