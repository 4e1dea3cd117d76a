/*
 * Holds a ten-element controller array and a separate slot count.
 */
package app.profile;

public final class ProfileSlots {
    int slotCount;
    BaseStateController[] slots;

    public ProfileSlots() {
        slots = new BaseStateController[10];
    }
}
