package app.net.http;

/**
 * The SOAP 1.2 envelope text that the request classes put before and after their operation
 * element (ContentTypes.soap is the SOAP 1.2 content type). The request classes name the two
 * halves in several ways; every pair below holds the same text.
 */
public final class SoapEnvelope {
    public static final String header = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
            + " xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>";
    public static final String footer = "</soap12:Body></soap12:Envelope>";

    public static final String prefix = header, suffix = footer;
    public static final String start = header, end = footer;
    public static final String head = header, tail = footer;
    public static final String PREFIX = header, SUFFIX = footer;
    public static final String START = header, END = footer;
    public static final String SOAP_HEAD = header, SOAP_TAIL = footer;
}
