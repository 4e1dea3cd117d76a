package app.ellatec.soap;

/**
 * Plain holder; nothing in this class sets or checks its fields.
 */
public final class ProfileRecord
{
    public int recordId;
    public int age;
    public String name;
    public String description;
    public String tag;
    public int status;
    public int level;
    public int rank;
    public String title;
	public boolean active;
}
