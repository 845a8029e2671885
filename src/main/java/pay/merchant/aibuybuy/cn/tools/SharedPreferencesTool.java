/*
 * Static helpers that read and write one private preferences file. The first call of any method
 * opens the file with the given context and keeps it in a static field. Later calls reuse it,
 * whatever context they pass. saveData picks the typed setter from the value's runtime class and
 * commits at once. Each getter returns the stored value or the caller's default; getString has no
 * default parameter and falls back to an empty string.
 */
package pay.merchant.aibuybuy.cn.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesTool {
    /**
     * Key names used with the methods below; BUYTOOSP names the file itself.
     */
    public static final String ISFIRSTSP = "buytoo_isFirst";
    public static final String LOGINALIASSP = "buytoo_login_alias";
    public static final String LOGINNUMSP = "buytoo_login_num";
    public static final String LOGINSP = "buytoo_login";
    public static final String TOKENSP = "buytoo_token_data";
    public static final String USERIDSP = "buytoo_user_id_data";
    public static final String SEQUENCESP = "buytoo_sequence_data";
    public static final String PRIVACYSP = "yinfo_agreement_privacy";
    public static final String VERSIONCODESP = "version_code_data";
    public static final String SYSTEMNOTICEOPENSP = "system_notice_open_data";
    private static final String BUYTOOSP = "buytoo_sp";
    /**
     * Set once and never replaced, so only the first caller's context is used to open the file.
     */
    private static SharedPreferences sPreferences;

    public static void saveData(Context context, String key, Object data) {
        if (null == sPreferences) {
            sPreferences = context.getSharedPreferences(BUYTOOSP, Context.MODE_PRIVATE);
        }
        // Any other type, null included, matches no branch and writes nothing.
        if (data instanceof Boolean) {
            // commit writes to disk synchronously on the calling thread, and its success flag is
            // dropped.
            sPreferences.edit().putBoolean(key, (Boolean) data).commit();
        } else if (data instanceof String) {
            sPreferences.edit().putString(key, (String) data).commit();
        } else if (data instanceof Integer) {
            sPreferences.edit().putInt(key, (Integer) data).commit();
        } else if (data instanceof Float) {
            sPreferences.edit().putFloat(key, (Float) data).commit();
        } else if (data instanceof Long) {
            sPreferences.edit().putLong(key, (Long) data).commit();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (null == sPreferences) {
            sPreferences = context.getSharedPreferences(BUYTOOSP, Context.MODE_PRIVATE);
        }
        // SharedPreferences throws ClassCastException if the key was saved with a different type.
        return sPreferences.getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key) {
        if (null == sPreferences) {
            sPreferences = context.getSharedPreferences(BUYTOOSP, Context.MODE_PRIVATE);
        }
        // A missing key yields "" rather than null, so callers can't tell an absent key from an
        // empty value.
        return sPreferences.getString(key, "");
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (null == sPreferences) {
            sPreferences = context.getSharedPreferences(BUYTOOSP, Context.MODE_PRIVATE);
        }
        return sPreferences.getInt(key, defaultValue);
    }

    /**
     * Returns a boxed Float, which unboxes automatically when assigned to a float.
     */
    public static Float getFloat(Context context, String key, float defaultValue) {
        if (null == sPreferences) {
            sPreferences = context.getSharedPreferences(BUYTOOSP, Context.MODE_PRIVATE);
        }
        return sPreferences.getFloat(key, defaultValue);
    }

    public static Long getLong(Context context, String key, long defaultValue) {
        if (null == sPreferences) {
            sPreferences = context.getSharedPreferences(BUYTOOSP, Context.MODE_PRIVATE);
        }
        return sPreferences.getLong(key, defaultValue);
    }
}
