/*
 * Name and value that GetTask and PostTask set as a request property.
 */
package c.a.a.a.http;

public final class HttpHeader
{
    String name;
    String value;
}
