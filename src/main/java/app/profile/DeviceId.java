/*
 * Resolves one identifier per device in the constructor by trying four sources in order and
 * keeping the first non-null result: the name of the first "com.google" account on API level 7 or
 * higher, the telephony device id, the secure Android id, and finally a random UUID kept in shared
 * preferences. An exception in any step is swallowed, so the next source is tried. getId returns
 * whatever the constructor settled on.
 */
package app.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import dk.torlatro.android.PMOS;

import java.util.UUID;

/**
 * Device id loader.
 */
public final class DeviceId {
    private Context         context;
    protected String        deviceId;

    public DeviceId(Context context) {
        this.context = context;
        try {
            deviceId = null;
            if(PMOS.API_LEVEL >= 7) {
                AccountManager accountManager = AccountManager.get(this.context);
                Account account[] = accountManager.getAccountsByType("com.google");
                if(account.length > 0) {
                    deviceId = account[0].name;
                }
            }
            if(deviceId != null) {
                return;
            }
        }
        catch(Exception ex) {
            // ignore
        }
        try {
            deviceId = ((TelephonyManager)this.context.getSystemService("phone"))
                    .getDeviceId();
            if(deviceId != null) {
                return;
            }
        }
        catch(Exception ex) {
            // ignore
        }
        try {
            deviceId = Settings.Secure.getString(this.context.getContentResolver(),
                    "android_id");
            // One fixed Android id value is treated as missing, so it falls through to the stored
            // UUID.
            if("9774d56d682e549c".equals(deviceId)) {
                deviceId = null;
            }
            if(deviceId != null) {
                return;
            }
        }
        catch(Exception ex) {
            // ignore
        }
        deviceId = loadOrCreateId();
    }
    
    private static final String ID_PREF_NAME = "device_id.xml";
    private static final String ID_PREF_KEY = "device_id";
    
    /**
     * Reuses the UUID saved by an earlier run. Only when none is stored does it generate one and
     * commit it before returning, so this fallback stays the same across launches.
     */
    private synchronized String loadOrCreateId() {
        final SharedPreferences pref = context.getSharedPreferences(ID_PREF_NAME, 0);
        String id = pref.getString(ID_PREF_KEY, null);
        if(id == null) {
            UUID uuid = UUID.randomUUID();
            pref.edit().putString(ID_PREF_KEY, uuid.toString()).commit();
            id = uuid.toString();
        }
        return id;
    }
    
    public final String getId() {
        return deviceId;
    }
}
