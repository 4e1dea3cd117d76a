/*
 * Shared MIME type strings for HTTP Content-Type values, such as the contentType argument of a
 * POST.
 */
package app.net;

public final class ContentTypes
{
    public static String FORM_ENCODED = "application/x-www-form-urlencoded";
    public static String TEXT_XML = "text/xml";
    public static String SOAP_XML = "application/soap+xml";
    public static String TEXT_PLAIN = "text/plain";
    public static String JSON = "application/json";
}
