/*
 * All three getters return the id of one shared DeviceIdProvider, built from PMActivity.instance
 * when this class first loads. PMActivity.instance therefore needs to be set before first use.
 */
package app.model;

import dk.torlatro.android.PMActivity;

public final class DeviceIdentifier {

    private static DeviceIdProvider resolver = new DeviceIdProvider(PMActivity.instance);

    public static String getPrimaryDeviceId() {
        return resolver.getDeviceId2();
    }

    public static String getBackupDeviceId() {
        return resolver.getDeviceId2();
    }

    public static String getFallbackDeviceId() {
        return resolver.getDeviceId2();
    }
}
