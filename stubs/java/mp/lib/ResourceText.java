// Stand-in for the payment SDK's mp.lib.ResourceText: texts come from the app's string resources
// (the key itself when there is none), files from the app's assets.
package mp.lib;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceText {
    public static String getPathPrefix() {
        return "";
    }

    public static InputStream openAsset(Context context, String path) {
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getString(Context context, String key, String[] args) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id, (Object[]) args);
    }
}
