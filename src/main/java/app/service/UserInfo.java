/*
 * Holds the id and client version read from a sign-in reply's User element.
 */
package app.service;

public final class UserInfo {
    public int id;
    public int clientVersion;
}
