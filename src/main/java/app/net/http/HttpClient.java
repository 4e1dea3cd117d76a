/*
 * Wraps a POST in a QueuedStringTask: the body is converted with the platform default charset, and
 * an attached PostListener performs the request.
 */
package app.net.http;

import app.tasks.QueuedStringTask;
import app.tasks.TaskListener;

public final class HttpClient {

	public static QueuedStringTask post(String url, String body, String contentType) {
		byte[] bodyBytes = body.getBytes();
		
		TaskListener listener = new PostListener(url, bodyBytes, contentType, null);
		
		QueuedStringTask task = new QueuedStringTask();
		task.setListener(listener);
		return task;
	}
	
}
