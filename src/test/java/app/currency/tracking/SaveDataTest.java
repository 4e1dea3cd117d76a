/*
 * Round-trips the local settings through SaveData. start() first clears the buffer and the three
 * ServiceConfig fields that the file restores, then rebuilds the defaults and loads, so each call
 * acts like a fresh launch. One test saves values and checks that the next start brings them back.
 * The other writes a three-short buffer straight through ShortArrayStore and checks that the load
 * replaces it with a 58-short default that also ends up in the file.
 */
package app.currency.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bits.ShortArrayStore;
import dk.torlatro.android.PMActivity;

/**
 * The local settings file PMDATA, as GameState.initialize reads it and the settings screens write
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {
    @Before
    public void startActivity() {
        Robolectric.buildActivity(PMActivity.class).create();
    }

    /** What GameState.initialize does with the file on each start. */
    private static void start() {
        // Clearing these first makes the later asserts prove that the values came from the file,
        // not from the previous start.
        SaveData.saveBuffer = null;
        ServiceConfig.defaultLimit = 0;
        ServiceConfig.ready = false;
        ServiceConfig.baseUrl = null;
        SaveData.initDefaults();
        SaveData.load();
    }

    @Test
    public void settingsSavedInOneStartAreLoadedInTheNext() {
        start();
        assertEquals(ActionQueue.initialLevel, ServiceConfig.defaultLimit);
        assertFalse(ServiceConfig.ready);
        assertNull(ServiceConfig.baseUrl);

        ServiceConfig.defaultLimit = 40;
        ServiceConfig.ready = true;
        ServiceConfig.baseUrl = "login-7";
        SaveData.setFlag(20, true);
        SaveData.save();

        start();
        assertEquals(40, ServiceConfig.defaultLimit);
        assertTrue(ServiceConfig.ready);
        assertEquals("login-7", ServiceConfig.baseUrl);
        assertTrue(SaveData.getFlag(20));
        // Flag 21 was never set, so it must stay false next to the saved flag 20.
        assertFalse(SaveData.getFlag(21));
    }

    @Test
    public void aFileOfAnotherLayoutIsReplacedByDefaults() {
        SaveData.saveBuffer = new short[] {1, 2, 3};
        // The file now holds a length that differs from the 58 shorts the layout expects.
        ShortArrayStore.saveShorts();

        start();
        assertEquals(58, SaveData.saveBuffer.length);
        assertEquals(ActionQueue.initialLevel, ServiceConfig.defaultLimit);
        SaveData.saveBuffer = null;
        assertTrue(ShortArrayStore.loadShorts());
        assertEquals(58, SaveData.saveBuffer.length);
    }
}
