/*
 * Plain holder of one user's profile fields; nothing in this class fills or checks them.
 */
package app.game.soap;

public final class ProfileInfo {
    public int userId;
    public int rank;
    public String userName;
    public int points;
    public String title;
    public String guild;
    public int level;
    public String avatar;
    public int friends;
    public boolean isOnline;
}
