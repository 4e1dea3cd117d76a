/*
 * Holds MIME type strings for a request's Content-Type header, such as the contentType that
 * HttpClient.post passes to PostTask.
 */
package c.a.a.a.http;

public final class ContentTypes
{
    public static String FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static String TEXT_XML = "text/xml";
    public static String SOAP_XML = "application/soap+xml";
    public static String TEXT_PLAIN = "text/plain";
    public static String APPLICATION_JSON = "application/json";
}
