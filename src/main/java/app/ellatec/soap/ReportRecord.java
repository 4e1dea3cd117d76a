/*
 * Holds one user's id and name with a pet's id, name and score.
 */
package app.ellatec.soap;

public final class ReportRecord
{
    public int userId;
    public String userName;
    public int petId;
    public String petName;
    public int petScore;
}
