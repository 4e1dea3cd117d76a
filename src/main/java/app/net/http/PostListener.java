/*
 * When its task fires, sends a POST with Content-Type, Content-Length and any extra headers,
 * writes the body, then either records a non-200 status as an error or reads the response as text
 * into the QueuedStringTask. The connection is released in finally on every path.
 */
package app.net.http;

import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class PostListener implements TaskListener {
	final String url;
	final byte[] body;
	final String contentType;
	final RequestHeader[] headers;
	
	PostListener(String url, byte[] body, String contentType, RequestHeader[] headers) {
		this.url = url;
		this.body = body;
		this.contentType = contentType;
		this.headers = headers;
	}
	
	@Override
	public final void onDone(QueuedTask task) {
		// The cast is inside the try, so a task of another type ends up here as an error with code
		// -1.
		QueuedStringTask stringTask = (QueuedStringTask)task;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();

			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", contentType);
			// The length is the byte count of the already encoded body, not its char count.
			con.setRequestProperty("Content-Length", ""+ body.length);
			if (headers != null) {
				for (int a = 0; a < headers.length; a++) {
					con.setRequestProperty(headers[a].name, headers[a].value);
				}
			}
			
			// Output must be enabled before getOutputStream() is called.
			con.setDoOutput(true);
			con.setDoInput(true);
			con.connect();
			
			BufferedOutputStream out = new BufferedOutputStream(con.getOutputStream());
			try {
				out.write(body);
				out.flush();
			} finally {
				out.close();
			}
		
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				stringTask.setError(con.getResponseCode(), con.getResponseMessage());
			} else {			
				StringBuffer response = new StringBuffer();		
				// Lines are rejoined with '\n', so line endings become '\n' and a trailing one is
				// always added: "a\r\nb" becomes "a\nb\n".
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()),1000);
				try {
					String line = in.readLine();
					while (line != null) {
						response.append(line);
						response.append('\n');
						line = in.readLine();
					}
				} finally {
					in.close();
				}
				stringTask.value = response.toString();
				stringTask.markReady();
			}
		} catch (Exception ex) {
			// -1 marks a failure that has no HTTP status.
			stringTask.setError(-1, ex.getMessage());
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
