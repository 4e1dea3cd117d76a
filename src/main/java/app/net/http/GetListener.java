/*
 * When its task fires, opens a connection, sends GET with any extra headers, and either records a
 * non-200 status as an error or reads the whole body into memory. Exceptions anywhere in the
 * request also end as an error on the task.
 */
package app.net.http;

import app.tasks.QueuedByteArrayTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Performs an HTTP GET and stores the response bytes in the task.
 */
public final class GetListener implements TaskListener {
	
	final String url;
	
	final RequestHeader[] headers;
	
	/**
	 * Constructor do the GetRequest.
	 *
	 * @param url the url
	 * @param headers the headers
	 */
	public GetListener(String url, RequestHeader[] headers) {
		this.url = url;

		this.headers = headers;
	}
	
	@Override
	public final void onDone(QueuedTask task) {
		// The cast sits outside the try, so a task of another type makes this throw instead of
		// recording an error.
		QueuedByteArrayTask byteTask = (QueuedByteArrayTask)task;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

			con.setRequestMethod("GET");
			if (headers != null) {
				for (int a = 0; a < headers.length; a++) {
					con.setRequestProperty(headers[a].name, headers[a].value);
				}
			}
		
			// On a non-200 status the body is not read; the status code and message go to the
			// task.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				byteTask.setError(con.getResponseCode(), con.getResponseMessage());
				con.disconnect();
				return;
			}			
			ByteArrayOutputStream baos = new ByteArrayOutputStream(4*1024);
			
			BufferedInputStream input = null;
			try {
				input = new BufferedInputStream(con.getInputStream());
				
				byte[] buffer = new byte[4*1024];
				int count;
				
				// Reads in 4 KB chunks until read() returns -1 at end of stream.
				while ((count = input.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
			} catch (Exception e) {
				con.disconnect();
				if (input != null) {
					input.close();
				}
				throw e;
			}
			byte[] responseData = baos.toByteArray();
			baos.close();
			input.close();
            // The value is set before markReady(), so it is in place once the task reports ready.
            byteTask.value = responseData;
			byteTask.markReady();
		} catch (Exception ex) {
			// -1 marks a failure that has no HTTP status.
			byteTask.setError(-1, ex.getMessage());
		}
	}
}
