package app.webservice;

/** Container class that contains two ints and a long.*/
public final class IntLongRecord {
	/** The level.  */
	public int level;
	/** The score  */
	public int score;
	/** The timestamp.  */
	public long timestamp;
}
