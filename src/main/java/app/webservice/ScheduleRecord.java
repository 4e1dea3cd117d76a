/*
 * Mutable holder of two shorts, a flag and a long.
 */
package app.webservice;

public final class ScheduleRecord
{
    public short kind;                         
    public short level;                        
    public boolean enabled;   
    public long timestamp;
}
