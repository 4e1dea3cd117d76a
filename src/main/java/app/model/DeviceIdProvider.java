/*
 * Picks one identifier string for the device in the constructor and keeps it for the object's
 * life. Sources are tried in order: the first account of type com.google, the telephony device id,
 * then the secure Android id. The first non-null result wins, and any exception from a source just
 * moves on to the next. If every source fails, a random UUID kept in shared preferences is used,
 * so later runs get the same value back.
 */
package app.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import dk.torlatro.android.PMOS;

import java.util.UUID;

public final class DeviceIdProvider {

    public DeviceIdProvider(Context context) {
        this.context = context;
        String id = null;
        try {
            // Accounts are read only when API_LEVEL is at least 7; below that, id stays null and
            // the next source is tried.
            if (PMOS.API_LEVEL >= 7) {
                Account accts[] = AccountManager.get(context).getAccountsByType("com.google");
                if (accts.length > 0)
                    id = accts[0].name;
            }
            deviceId = id;
            if (deviceId != null)
                return;
        } catch (Exception exception) {
        }
        try {
            deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
            if (deviceId != null)
                return;
        } catch (Exception exception1) {
        }
        try {
            id = Settings.Secure.getString(context.getContentResolver(), "android_id");
            // This fixed ANDROID_ID value is treated as no id
            deviceId = "9774d56d682e549c".equals(id) ? null : id;
            if (deviceId != null)
                return;
        } catch (Exception exception2) {
        }
        deviceId = loadOrCreateInstallId();
    }

    /**
     * Returns the stored id, or creates and commits a new UUID string on first use. It is
     * synchronized so two calls on one instance cannot both create one.
     */
    private synchronized String loadOrCreateInstallId() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("device_id.xml", 0);
        String id = sharedPreferences.getString("device_id", null);
        if (id == null) {
            UUID uuid = UUID.randomUUID();
            sharedPreferences.edit().putString("device_id", uuid.toString()).commit();
            id = uuid.toString();
        }
        return id;
    }

    public final String getDeviceId2() {
        return deviceId;
    }

    private Context context;
    protected String deviceId;
}
