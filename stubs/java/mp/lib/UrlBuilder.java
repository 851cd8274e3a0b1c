// Stand-in for the payment SDK's mp.lib.UrlBuilder: adds query parameters to a base address.
package mp.lib;

import android.net.Uri;

public final class UrlBuilder {
    private final Uri.Builder builder;

    public UrlBuilder(String base) {
        builder = Uri.parse(base).buildUpon();
    }

    public void setCountry(String country) {
        if (country != null) {
            addParam("country", country);
        }
    }

    public void addParam(String name, String value) {
        builder.appendQueryParameter(name, value);
    }

    public Uri build() {
        return builder.build();
    }
}
