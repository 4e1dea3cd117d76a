/*
 * Holds one AccArray entry's AccId and MemberId, as HomeData.parse fills them.
 */
package app.game.soap;

public final class AccountMember {
    public short accId;
    public short memberId;
}
