/*
 * Follows the forgot-password path from MainActivity to LockActivity, opens MyDialog through the
 * forget link and confirms it. The test waits for the OK button to read DONE, then checks the
 * dialog's text and the last forgotPassword request. That request must carry the install's user
 * id, the password and the registered email. The expected password 1234 is not set in this file
 * and must match what the home-screen setup stores.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.activity.LockActivity;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import server.AppServer;

/** MyDialog's forgot-password mode (111), from the password screen. */
@RunWith(RobolectricTestRunner.class)
public class MyDialogTest {

    @Test
    public void forgotPasswordAsksTheServerToMailThePassword() throws Exception {
        MainActivity main = Host.toHome();
        main.displayView(2011);
        LockActivity lock = Host.follow(main, LockActivity.class);
        assertEquals(View.VISIBLE, lock.forgetText.getVisibility());
        lock.forgetText.performClick();
        MyDialog dialog = (MyDialog) Host.dialog();
        assertEquals(lock.getString(R.string.forgot_pswd_msg), dialog.activatedText.getText().toString());

        dialog.okButton.performClick();
        // contentEquals compares the button's CharSequence text directly, without converting it to
        // a String first.
        Host.until("the answer", () -> "DONE".contentEquals(dialog.okButton.getText()));
        assertEquals(lock.getString(R.string.txt_completed_email), dialog.activatedText.getText().toString());
        List<Map<String, String>> requests = AppServer.requests("forgotPassword");
        Map<String, String> request = requests.get(requests.size() - 1);
        assertEquals(String.valueOf(Entity.query(IDetailsEntity.class).execute().userid), request.get("user"));
        assertEquals("1234", request.get("password"));
        assertEquals(Host.ACCOUNT, request.get("email")); // the stand-in would mail it to the registered address
    }
}
