/*
 * MIME type strings for the Content-Type header, such as the contentType argument of
 * HttpClient.post.
 */
package app.net.http;

//content-types
public final class ContentTypes {
    public static String formUrlEncoded = "application/x-www-form-urlencoded";
    public static String xml = "text/xml";
    public static String soap = "application/soap+xml";
    public static String plainText = "text/plain";
    public static String json = "application/json";
}
