/*
 * Starts POST requests and holds the stream readers that GetTask and PostTask share. post only
 * builds a PostTask and attaches it as the listener of a new StringResult. No request is sent
 * here; it is sent when that listener's onComplete is called. readString and readBytes drain a
 * connection's input stream into text or bytes and close it afterwards.
 */
package c.a.a.a.http;

import app.worker.StringResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class HttpClient
{
    public final static StringResult post(String url, String content, String contentType)
    {
        // getBytes uses the platform default charset, so that charset decides how non-ASCII text
        // is sent. A null content throws NullPointerException here.
        byte[] body = content.getBytes();
        PostTask postTask = new PostTask(url, body, contentType, null);
        StringResult result = new StringResult();
        result.setListener(postTask);
        return result;
    }

    static String readString(HttpURLConnection con) throws IOException
    {
        String line = null;
        StringBuffer builder = new StringBuffer();
        // The reader decodes with the platform default charset. Lines are joined with '\n', so
        // CRLF endings become '\n' and a final '\n' is added even when the body had none.
        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()), 1000);
        try
        {
            line = reader.readLine();
            while (line != null)
            {
                builder.append(line);
                builder.append('\n');
                line = reader.readLine();
            }
        }
        finally
        {
            reader.close();
        }
        return builder.toString();
    }

    static byte[] readBytes(HttpURLConnection con) throws IOException
    {
        int bufferSize = 1024*4;
        int read;
        byte[] data = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream(bufferSize);
        BufferedInputStream input = new BufferedInputStream(con.getInputStream());
        byte[] buffer = new byte[bufferSize];
        try
        {
            // read returns -1 only at the end of the stream. Each chunk of up to 4096 bytes is
            // appended as it arrives.
            while ((read = input.read(buffer)) >= 0)
                output.write(buffer, 0, read);

            data = output.toByteArray();
        }
        finally
        {
            output.close();
            input.close();
        }
        return data;
    }
}
