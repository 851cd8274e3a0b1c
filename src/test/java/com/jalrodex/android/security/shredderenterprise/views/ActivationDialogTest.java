/*
 * Walks the activation dialog through a failed attempt and then a refused one, and checks that
 * nothing activates the user. The first launch is offline, so the install is not yet registered.
 * The dialog is filled with a twelve-character key in four three-character parts. Right after the
 * first OK the network is cut, which must produce the connectivity toast. The second OK, made
 * online, must send the joined key with the install's user id and show the server's refusal. The
 * account view must then show the not-activated block.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.Network;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.AppServer;

/** Entering an activation key (2012) against the licence server. */
@RunWith(RobolectricTestRunner.class)
public class ActivationDialogTest {

    @Test
    public void aKeyIsRefusedWithTheServersMessageAndTheUserStaysNotActivated() throws Exception {
        Network.off(); // the first launch is offline: the install is not registered yet
        MainActivity main = Host.toHome();
        Network.on();
        main.displayView(2012);
        ActivationDialog dialog = main.activationDialog;
        int[] keys = {R.id.edt_txt_key_1, R.id.edt_txt_key_2, R.id.edt_txt_key_3, R.id.edt_txt_key_4};
        // The letters are split at 3*i: i = 0 gives ABC and i = 3 gives JKL. The request must
        // carry all four parts joined in field order.
        for (int i = 0; i < 4; i++) ((TextView) dialog.findViewById(keys[i])).setText("ABCDEFGHIJKL".substring(3 * i, 3 * i + 3));

        // the dialog registers the install first; the connection drops before the key is sent
        dialog.findViewById(R.id.btn_ok).performClick();
        Network.off();
        Host.until("the offline message", () -> "Unknown Error! check connectivity.".equals(ShadowToast.getTextOfLatestToast()));

        Network.on();
        dialog.findViewById(R.id.btn_ok).performClick();
        Host.until("the server's refusal", () -> "Invalid activation key".equals(ShadowToast.getTextOfLatestToast()));
        // The last activateUser request is the one sent by the second click.
        Map<String, String> request = AppServer.requests("activateUser").get(AppServer.requests("activateUser").size() - 1);
        assertEquals("ABCDEFGHIJKL", request.get("key"));
        assertEquals(String.valueOf(Entity.query(IDetailsEntity.class).execute().userid), request.get("user"));
        assertFalse(new PrefUtils().isUserActivated());

        dialog.cancel();
        main.displayView(3001);
        Host.until("account details", () -> main.findViewById(R.id.not_activated) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_activated).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.activated).getVisibility());
    }
}
