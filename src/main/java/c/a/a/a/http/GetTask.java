/*
 * Makes an HTTP GET for a ByteArrayResult when onComplete is called. It opens the connection and
 * sets any extra headers. On status 200 it stores the whole response body as bytes in the result's
 * value. Any other status goes to setResult with its code and message, and any exception goes to
 * setResult with code -1 and the exception message. The connection is disconnected whatever the
 * outcome.
 */
package c.a.a.a.http;

import app.worker.ByteArrayResult;
import app.worker.CompletionListener;
import app.worker.Task;

import java.net.HttpURLConnection;
import java.net.URL;

public final class GetTask implements CompletionListener
{
    final String url;
    /**
     * May be null, in which case only the default request headers are sent.
     */
    final HttpHeader[] headers;

    public GetTask(String url, HttpHeader[] headers)
    {
        this.url = url;
        this.headers = headers;
    }

    @Override
    public final void onComplete(Task taskIgnore)
    {
        // The cast comes before the try, so a task that is not a ByteArrayResult raises
        // ClassCastException to the caller instead of producing a -1 result.
        ByteArrayResult task = (ByteArrayResult)taskIgnore;
        HttpURLConnection conn = null;
        try
        {
            String url = this.url;
            HttpHeader[] headers = this.headers;
            URL iUrl = new URL(url);
            conn = (HttpURLConnection)iUrl.openConnection();
            conn.setRequestMethod("GET");
            if (headers != null)
                for (int i = 0; i < headers.length; i++)
                    conn.setRequestProperty(headers[i].name, headers[i].value);
            // Only 200 counts as success. For example, 201 or 204 is passed to setResult with that
            // code, and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                task.setResult(conn.getResponseCode(), conn.getResponseMessage());
                return;
            }
            task.value = HttpClient.readBytes(conn);
            task.markRunning();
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
