/*
 * Sends two identical CONNECTIVITY_ACTION broadcasts to the app and checks what AppServer records
 * after each. The first broadcast must add exactly one registerNewUser request, carrying the
 * account's email, and leave a nonzero user id in the stored IDetailsEntity. The second must add
 * no further install request. Instead it must store the PlayServicesToken token in PrefUtils and
 * send it in a gcmRegister request tagged with that user id. The token is only checked after the
 * install row has its id, because the user id the token request carries comes from that row.
 */
package com.jalrodex.android.security.shredderenterprise.reciever;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.zentedex.digitalfilesecurity.app.DFSShredderFirebaseMessagingServiceTest.PlayServicesToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import server.AppServer;

/** Connectivity changes: the install report first, the push token once the install is known. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesToken.class)
public class ConnectionRecieverTest {

    @Test
    public void connectivityChangeRegistersTheInstallThenThePushToken() throws Exception {
        Application app = Host.device();
        new PrefUtils().setUserEmail(Host.ACCOUNT);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Counted first so every later check is relative to it. If three installs were already
        // recorded, the new one sits at index 3 and the count must become 4.
        int installs = AppServer.requests("registerNewUser").size();
        // setPackage makes the broadcast explicit to the app's own package, so its manifest
        // receiver gets it.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName());

        app.sendBroadcast(change);
        Host.until("the install's user id", () -> {
            IDetailsEntity install = Entity.query(IDetailsEntity.class).execute();
            return install != null && install.userid != 0;
        });
        assertEquals(installs + 1, AppServer.requests("registerNewUser").size());
        assertEquals(Host.ACCOUNT, AppServer.requests("registerNewUser").get(installs).get("email"));

        app.sendBroadcast(change);
        Host.until("the token stored", () -> PlayServicesToken.TOKEN.equals(new PrefUtils().getGCMID()));
        assertEquals(installs + 1, AppServer.requests("registerNewUser").size());
        List<Map<String, String>> tokens = AppServer.requests("gcmRegister");
        Map<String, String> token = tokens.get(tokens.size() - 1);
        assertEquals(PlayServicesToken.TOKEN, token.get("gcmId"));
        // The expected user id is installs + 1, so the test relies on installs being numbered in
        // arrival order from 1. With three earlier installs, the token must be sent for user 4.
        assertEquals(String.valueOf(installs + 1), token.get("user"));
    }
}
