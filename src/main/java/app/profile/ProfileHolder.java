package app.profile;

/**
 * Holds one package-visible static ProfileManager reference.
 */
public final class ProfileHolder {
    static ProfileManager profiles;
}
