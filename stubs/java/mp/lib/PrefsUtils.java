// Stand-in for the payment SDK's mp.lib.PrefsUtils: writes preference edits in the background.
package mp.lib;

import android.content.SharedPreferences;

public final class PrefsUtils {
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
