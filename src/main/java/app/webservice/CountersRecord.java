package app.webservice;

/** Container class that contains seven counters.*/
public final class CountersRecord {
	/** The first counter.  */
	public int count1;
	/** The second counter.  */
	public int count2;
	/** The third counter.  */
	public int count3;
	/** The fourth counter.  */
	public int count4;
	/** The fifth counter.  */
	public int count5;
	/** The sixth counter.  */
	public int count6;
	/** The seventh counter.  */
	public int count7;
}
