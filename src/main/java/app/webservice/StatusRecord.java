package app.webservice;

/** Container class that contains two shorts, a flag and a timestamp.*/
public final class StatusRecord {
	/** The code.  */
	public short code;
	/** The flags.  */
	public short flags;
	/** Whether the object is enabled.  */
	public boolean enabled;
	/** The timestamp.  */
	public long timestamp;
}
