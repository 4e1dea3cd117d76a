/*
 * Performs an HTTP GET for a stored URL when a BytesTask finishes, and reports the outcome on that
 * task. onFinished opens the connection, adds the optional headers and checks the status. On 200
 * the whole body is read into a byte array, stored in the task's value and the task is marked
 * succeeded. Any other status passes its code and message to setResult. Any exception, such as a
 * malformed URL or a failed read, is reported as setResult(-1, message).
 */
package app.net;

import app.task.BytesTask;
import app.task.Task;
import app.task.TaskListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpGetTask implements TaskListener
{
    final String url;
    /**
     * May be null; then no extra headers are set.
     */
    final HttpHeader[] headers;

    public HttpGetTask(String url, HttpHeader[] headers)
    {
        this.url = url;
        this.headers = headers;
    }

    @Override
    public final void onFinished(Task task)
    {
        // The cast is outside the try, so attaching this listener to another Task type throws
        // ClassCastException to the caller.
        BytesTask bytesTask = (BytesTask)task;
        BufferedInputStream   bis;

        try 
        {
            URL                  url = new URL(this.url);
            HttpURLConnection    conn;
            HttpHeader[]         arr = this.headers;
            
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");

            for (int i=0; arr != null && i<arr.length; i++) {
                conn.setRequestProperty(arr[i].name, arr[i].value);
            }

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                bytesTask.setResult(conn.getResponseCode(), conn.getResponseMessage());
                conn.disconnect();
            }
            else
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 4);
                byte[] buffer = new byte[1024 * 4];
                int    read;

                bis = new BufferedInputStream(conn.getInputStream());

                try
                {
                    // read returns -1 only at end of stream; chunks of up to 4096 bytes are
                    // appended in order.
                    while ((read = bis.read(buffer)) >= 0) {
                        bos.write(buffer, 0, read);
                    }
                }
                catch (IOException ex)
                {
                    try { bis.close(); } catch (IOException ignored) { }
                    conn.disconnect();
                    throw ex;
                }

                byte[] result = bos.toByteArray();

                bos.close();
                bis.close();

                bytesTask.value = result;
                bytesTask.markSucceeded();
            }
        }
        catch (Exception e) {
            bytesTask.setResult(-1, e.getMessage());
        }
    }
}
