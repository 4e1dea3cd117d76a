package app.ellatec.soap;

/**
 * Plain holder; nothing in this class sets or checks its fields.
 */
public final class ReportRecord
{
    public int code;
    public String message;
    public int count;
    public String text;
    public int flags;
}
