/*
 * Robolectric tests of SharedPreferencesTool: each test saves values with saveData and reads them
 * back through the typed getters, and one test also counts the raw preferences entries; JUnit runs
 * setUp before every test.
 */
package pay.merchant.aibuybuy.cn.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pay.merchant.aibuybuy.cn.HostSupport;

/** Each type saved and read back, all in the one file buytoo_sp. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesToolTest {

    @Before
    public void setUp() throws Exception {
        HostSupport.freshStart();
    }

    @Test
    public void savesAndReadsBackEachTypeInOneFile() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesTool.saveData(context, SharedPreferencesTool.PRIVACYSP, true);
        SharedPreferencesTool.saveData(context, SharedPreferencesTool.TOKENSP, "token");
        SharedPreferencesTool.saveData(context, SharedPreferencesTool.VERSIONCODESP, 7);
        SharedPreferencesTool.saveData(context, "float", 1.5f);
        // 9000000000 is above the int maximum of 2147483647, so this value only reads back intact
        // if it is stored as a long.
        SharedPreferencesTool.saveData(context, SharedPreferencesTool.USERIDSP, 9000000000L);

        assertTrue(SharedPreferencesTool.getBoolean(context, SharedPreferencesTool.PRIVACYSP, false));
        assertEquals("token", SharedPreferencesTool.getString(context, SharedPreferencesTool.TOKENSP));
        assertEquals(7, SharedPreferencesTool.getInt(context, SharedPreferencesTool.VERSIONCODESP, 0));
        // A delta of 0 demands exact equality, which works because 1.5 is exactly representable as
        // a float.
        assertEquals(1.5f, SharedPreferencesTool.getFloat(context, "float", 0f), 0f);
        // The cast selects the long overload of assertEquals.
        assertEquals(9000000000L, (long) SharedPreferencesTool.getLong(context, SharedPreferencesTool.USERIDSP, 0L));
        // Five distinct keys were saved above, so five entries means every type landed in this one
        // file.
        assertEquals(5, context.getSharedPreferences("buytoo_sp", Context.MODE_PRIVATE).getAll().size());
    }

    @Test
    public void missingKeysGiveTheirDefaultsAndUnsavedTypesAreLeftOut() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesTool.saveData(context, "double", 2.5d);
        // The test expects the empty string here, meaning saveData did not store the double under
        // this key.
        assertEquals("", SharedPreferencesTool.getString(context, "double"));
        // LOGINNUMSP is never saved in this test, so the supplied default 3 comes back.
        assertEquals(3, SharedPreferencesTool.getInt(context, SharedPreferencesTool.LOGINNUMSP, 3));
    }
}
