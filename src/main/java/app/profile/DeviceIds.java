/*
 * Shares one DeviceId built when the class initialises from PMActivity.instance. All three getters
 * return the same id string.
 */
package app.profile;

import dk.torlatro.android.PMActivity;

public final class DeviceIds {

    private static DeviceId     deviceInfo = new DeviceId(PMActivity.instance);

    public static String getDeviceId() {
        return deviceInfo.getId();
    }

    public static String getDeviceKey() {
        return deviceInfo.getId();
    }

    public static String getDeviceToken() {
        return deviceInfo.getId();
    }
}
