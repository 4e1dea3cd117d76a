/*
 * Plain mutable pair of short identifiers, filled by GameState.parse from each AccArray entry.
 */
package app.ellatec.soap;

public final class AccountMember
{
    public short accId;
    public short memberId;
}
