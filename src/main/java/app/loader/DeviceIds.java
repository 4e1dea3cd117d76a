/*
 * Builds one DeviceIdentifier when the class loads, so PMActivity.instance must already be set;
 * all three getters return its single identifier.
 */
package app.loader;

import dk.torlatro.android.PMActivity;

public final class DeviceIds {
    private static DeviceIdentifier provider = new DeviceIdentifier(PMActivity.instance);

    public static String getDeviceId() {
        return provider.getDeviceId();
    }

    public static String getInstallId() {
        return provider.getDeviceId();
    }

    public static String getFallbackId() {
        return provider.getDeviceId();
    }
}
