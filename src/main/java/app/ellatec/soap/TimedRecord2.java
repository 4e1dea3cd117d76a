/*
 * One placed pet: floor, column, name, time and score.
 */
package app.ellatec.soap;

public final class TimedRecord2
{
    public int petId;
    public String name;
    public long timestamp;
    public short buildingId;
    public int score;
    public int floorNr;
}
