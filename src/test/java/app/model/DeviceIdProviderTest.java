package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.torlatro.android.PMActivity;

/**
 * The device id that the login sends. DeviceIdentifier resolves it once per process through
 * DeviceIdProvider, so each test asks a new provider, as a new start would.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {
    @Test
    public void theGoogleAccountNameIsTheDeviceId() {
        PMActivity activity = Robolectric.buildActivity(PMActivity.class).create().get();
        shadowOf(AccountManager.get(activity))
                .addAccount(new Account("player@mail.example", "com.google"));

        assertEquals("player@mail.example", new DeviceIdProvider(activity).getDeviceId2());
    }

    @Test
    public void withoutAccountOrPhoneIdTheStoredInstallIdStaysAcrossStarts() {
        PMActivity activity = Robolectric.buildActivity(PMActivity.class).create().get();

        String first = new DeviceIdProvider(activity).getDeviceId2();
        assertNotNull(first);
        assertEquals(first, new DeviceIdProvider(activity).getDeviceId2());
    }
}
