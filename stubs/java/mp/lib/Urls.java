// Stand-in for the payment SDK's mp.lib.Urls: the billing addresses are used as given.
package mp.lib;

public final class Urls {
    public static String resolve(String url) {
        return url;
    }
}
