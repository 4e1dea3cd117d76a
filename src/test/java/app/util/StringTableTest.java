package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bits.AssetReader;
import dk.torlatro.android.PMActivity;

/** The language: start-up picks it from the locale and reads its texts from the asset bank. */
@RunWith(RobolectricTestRunner.class)
public class StringTableTest {
    @Test
    public void theLanguagesTextsComeFromTheStringTableEntry() {
        Robolectric.buildActivity(PMActivity.class).create();
        AssetReader.loadIndex();
        LocaleSelector.setLanguage(LocaleSelector.detectLanguage());

        // ids are block << 16 | index; the placeholder bank names most texts "block.index"
        assertEquals("Network error", StringTable.getString(131078));
        assertEquals("4.2", StringTable.getString(262146));
        assertEquals("55.13", StringTable.getString(55 << 16 | 13));
        assertEquals("Loading", StringTable.getString(262145));
    }
}
