/*
 * Makes an HTTP POST for a StringResult when onComplete is called. It sets Content-Type and
 * Content-Length from the stored body, then adds any extra headers. It writes the body and reads
 * the reply. On status 200 the reply text goes into the result's value. Any other status goes to
 * setResult with its code and message, and any exception goes to setResult with code -1. The
 * connection is disconnected in every case.
 */
package c.a.a.a.http;

import app.worker.CompletionListener;
import app.worker.StringResult;
import app.worker.Task;

import java.io.BufferedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class PostTask implements CompletionListener
{
    final String url;
    final byte[] body;
    final String contentType;
    final HttpHeader[] headers;

    PostTask(String url, byte[] body, String contentType, HttpHeader[] headers)
    {
        this.url = url;
        this.body = body;
        this.contentType = contentType;
        this.headers = headers;
    }

    @Override
    public final void onComplete(Task taskIgnore)
    {
        // The cast comes before the try, so a task that is not a StringResult throws
        // ClassCastException out of onComplete.
        StringResult task = (StringResult)taskIgnore;
        HttpURLConnection conn = null;
        try
        {
            String url = this.url;
            byte[] body = this.body;
            String contentType = this.contentType;
            HttpHeader[] headers = this.headers;
            URL iUrl = new URL(url);
            conn = (HttpURLConnection)iUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            // The length is the byte count of the already encoded body. For example, a 5-byte body
            // gives "5". A null body throws inside the try and ends as a -1 result.
            conn.setRequestProperty("Content-Length", ""+body.length);
            // The extra headers are set after the content headers, so one with the same name
            // replaces them.
            if (headers != null)
                for (int i = 0; i < headers.length; i++)
                    conn.setRequestProperty(headers[i].name, headers[i].value);
            // Output must be enabled before connect, or getOutputStream would not be allowed.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.connect();
            BufferedOutputStream writer = new BufferedOutputStream(conn.getOutputStream());
            writer.write(body);
            writer.flush();
            writer.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                task.value = HttpClient.readString(conn);
                task.markRunning();
            } else
                task.setResult(conn.getResponseCode(), conn.getResponseMessage());
        }
        catch (Exception e)
        {
            task.setResult(-1, e.getMessage());
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
    }
}
