/*
 * One extra HTTP request header, passed to setRequestProperty by the request code.
 */
package app.net;

public final class HttpHeader
{
    String name;
    String value;
}
