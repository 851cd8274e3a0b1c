// Stand-in for the ad SDK's measurement registry com.iab.omid.library.adcolony.b.a (ads are not
// rebuilt): it holds no ad sessions.
package com.iab.omid.library.adcolony.b;

import java.util.Collection;
import java.util.Collections;

public class a {
    private static final a instance = new a();

    public static a a() {
        return instance;
    }

    public Collection<com.iab.omid.library.adcolony.adsession.a> b() {
        return Collections.emptyList();
    }
}
