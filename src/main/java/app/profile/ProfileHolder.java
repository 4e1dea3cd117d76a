package app.profile;

/**
 * Holds one package-visible static SyncSlot reference.
 */
public final class ProfileHolder {
    static SyncSlot profiles;
}
