package app.net.http;

/**
 * The Class RequestHeader.
 */
public final class RequestHeader {
	
	/** The name. */
	String name;
	
	/** The value. */
	String value;
}
