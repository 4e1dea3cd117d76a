/*
 * Picks one identifier string in the constructor by trying sources in order and stopping at the
 * first non-null value. The order is the first Google account name on API level 7 or later, then
 * the telephony device id, then the secure ANDROID_ID, and finally a random UUID kept in private
 * shared preferences. An exception from any source is swallowed and the next source is tried.
 */
package app.loader;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import dk.torlatro.android.PMOS;

import java.util.UUID;

public final class DeviceIdentifier  {
    private Context context;
    protected String deviceId;

    public DeviceIdentifier(Context context) {
        this.context = context;
        try {
            if (PMOS.API_LEVEL >= 7) {
                AccountManager manager = AccountManager.get(context);
                Account[] accounts = manager.getAccountsByType("com.google");
                deviceId = accounts.length > 0 ? accounts[0].name : null;
            } else
                deviceId = null;
            if (deviceId != null) return;
        } catch (Exception e) { }
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            if (deviceId != null) return;
        } catch (Exception e) { }
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            // One specific ANDROID_ID value is treated as absent, so a device reporting it falls
            // through to the stored UUID.
            deviceId = "9774d56d682e549c".equals(androidId) ? null : androidId;
            if (deviceId != null) return;
        } catch (Exception e) { }
        deviceId = loadOrCreateInstallId();
    }

    /**
     * The UUID is generated on the first call for an installation and committed synchronously, so
     * later instances read back the same value.
     */
    private synchronized String loadOrCreateInstallId() {
        SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
        String installId = prefs.getString("device_id", null);
        if (installId == null) {
            UUID uuid = UUID.randomUUID();
            prefs.edit().putString("device_id", uuid.toString()).commit();
            installId = uuid.toString();
        }
        return installId;
    }

    public final String getDeviceId() {
        return deviceId;
    }
}
