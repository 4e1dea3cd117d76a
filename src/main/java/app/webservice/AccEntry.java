/*
 * Holds the AccId and MemberId pair that ScoreResponse.parse reads from each AccArray element.
 */
package app.webservice;

public final class AccEntry {
    public short accId;
    public short memberId;
}
