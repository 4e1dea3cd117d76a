/*
 * Builds an HTTP POST that runs when the returned task finishes. post encodes the body at once and
 * returns a StringTask whose listener opens the connection, sends the bytes with the given content
 * type and a matching Content-Length, and reads the reply. A 200 reply becomes the task's string
 * value and marks it succeeded. Another status goes to setResult with its code, and an exception
 * goes with -1. The connection is disconnected whenever it was opened.
 */
package app.net;

import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpHelper
{
    public static StringTask post(final String url, String data, final String contentType)
    {
        // getBytes uses the platform default charset and runs at call time, so Content-Length
        // counts these bytes, and a null data throws NullPointerException here.
        final byte[]                   bytes   = data.getBytes();
        final HttpHeader[]             headers = null;
        final StringTask result  = new StringTask();

        result.setListener(new TaskListener()
        {
            @Override
            public final void onFinished(Task task)
            {
                StringTask stringTask = (StringTask)task;
                HttpURLConnection conn = null;
                try 
                {
                    // conn stays null if parsing or opening the URL fails, which the finally
                    // checks before disconnecting.
                    conn = (HttpURLConnection)new URL(url).openConnection();

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", contentType);
                    conn.setRequestProperty("Content-Length", "" + bytes.length);
                    for (int i=0; headers != null && i<headers.length; i++) {
                        conn.setRequestProperty(headers[i].name, headers[i].value);
                    }
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.connect();

                    BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
                    try {
                        out.write(bytes);
                        out.flush();
                    } finally {
                        out.close();
                    }

                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    {
                        stringTask.setResult(conn.getResponseCode(), conn.getResponseMessage());
                    }
                    else
                    {
                        StringBuffer sb   = new StringBuffer();
                        // The reply is decoded with the platform default charset; readLine drops
                        // line endings, so each line is rejoined with '\n' and the string ends
                        // with '\n' even when the body did not.
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()), 1000);
                        
                        try {
                            String line = br.readLine();
                            while (line != null)
                            {
                                sb.append(line);
                                sb.append('\n');
                                line = br.readLine();
                            }
                        } finally {
                            br.close();
                        }

                        stringTask.value = sb.toString();
                        stringTask.markSucceeded();
                    }
                }
                catch (Exception ex) {
                    stringTask.setResult(-1, ex.getMessage());
                }
                finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        
        return result;
    }
}
