/*
 * Drives DFSShredderFirebaseMessagingService directly, as Play services would: it passes
 * RemoteMessages that carry a JSON string under the message key, or a new push token. It then
 * checks the effects through PrefUtils, the shadowed NotificationManager and the request log of
 * AppServer. A Robolectric shadow makes FirebaseInstanceId answer a fixed token, so no Firebase
 * server is involved. Each test gets a fresh service from setUp, built after Host.device() has
 * run.
 */
package com.zentedex.digitalfilesecurity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.activity.SplashActivity;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;

import server.AppServer;

/** Push messages and a new push token, given as Play services would deliver them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DFSShredderFirebaseMessagingServiceTest.PlayServicesToken.class)
public class DFSShredderFirebaseMessagingServiceTest {

    /** The host's part: Play services answer the device's push token (Firebase's servers can't be had). */
    @Implements(FirebaseInstanceId.class)
    public static class PlayServicesToken {
        /**
         * The same value is handed to onNewToken and returned by the shadow, so a stored or
         * uploaded token equal to it shows the value went through unchanged.
         */
        public static final String TOKEN = "push-token-of-this-device";

        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            // An already completed task, so callers get the token without waiting on Play
            // services.
            return Tasks.forResult(new InstanceIdResult() {
                public String getId() {
                    return "instance-id";
                }

                public String getToken() {
                    return TOKEN;
                }
            });
        }
    }

    /**
     * setUp replaces this before every test, so no state carries over in the service object
     * itself.
     */
    DFSShredderFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        Host.device();
        service = Robolectric.buildService(DFSShredderFirebaseMessagingService.class).create().get();
    }

    /**
     * Puts the whole JSON payload under the single data key message; the address only fills the
     * builder's required destination.
     */
    static RemoteMessage push(String json) {
        return new RemoteMessage.Builder("1234567890@fcm.googleapis.com").addData("message", json).build();
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted so far in this test, as recorded by Robolectric's
        // NotificationManager shadow.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void deactivationPushClearsTheAccountDetails() {
        PrefUtils prefs = new PrefUtils();
        // as the licence server would have answered an activation
        prefs.setUserDetails("{\"duration_type\":\"Hard Expiry Date\",\"duration\":\"2999-01-01 00:00:00\"}");
        // Precondition: a hard expiry far in the future counts as activated, so the false result
        // read after the push comes from the push.
        assertTrue(prefs.isUserActivated());

        service.onMessageReceived(push("{\"msg\":\"Account Deactivated\"}"));

        assertFalse(prefs.isUserActivated());
        assertNull(prefs.getUserDetails());
        // This is read at once, without waiting, because the deactivation notification is expected
        // before onMessageReceived returns, titled with the msg text.
        assertEquals("Account Deactivated", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushWithPictureNotifiesAndOpensTheApp() {
        // Served from LoadTask.domain, so the picture download reaches AppServer and is logged
        // there.
        String picture = LoadTask.domain + "notification.png";
        service.onMessageReceived(push("{\"subject\":\"New version\",\"description\":\"Faster shredding\",\"image\":\"" + picture + "\"}"));

        // The test polls here instead of reading at once, because the picture download may still
        // be running when onMessageReceived returns.
        Host.until("the notification", () -> !notifications().isEmpty());
        Notification notification = notifications().get(0);
        assertEquals("New version", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Faster shredding", notification.extras.getString(Notification.EXTRA_TEXT));
        // A logged request shows that the picture was fetched from AppServer.
        assertFalse(AppServer.requests("notification.png").isEmpty());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // A PendingIntent can hold a stack of intents; the last one is the activity opened on tap,
        // which must be SplashActivity.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(SplashActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }

    @Test
    public void newTokenRegistersTheInstallThenTheToken() {
        new PrefUtils().setUserEmail(Host.ACCOUNT);
        // The account email and the phone-state permission are in place before the token arrives,
        // so the install registration is expected to go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Counted beforehand because AppServer's log may already hold earlier registrations; the
        // test needs exactly one more.
        int installs = AppServer.requests("registerNewUser").size();

        service.onNewToken(PlayServicesToken.TOKEN);

        // The service's own preferences already hold the token under PROPERTY_REG_ID when
        // onNewToken returns, so no wait is needed here.
        assertEquals(PlayServicesToken.TOKEN, service.getPrefs(service).getString(DFSShredderFirebaseMessagingService.PROPERTY_REG_ID, null));
        // PrefUtils only gets the token later, so this one is polled.
        Host.until("the token stored", () -> PlayServicesToken.TOKEN.equals(new PrefUtils().getGCMID()));
        assertEquals(installs + 1, AppServer.requests("registerNewUser").size());
        List<Map<String, String>> tokens = AppServer.requests("gcmRegister");
        // Only the newest gcmRegister request is checked, because earlier ones may be in the log.
        assertEquals(PlayServicesToken.TOKEN, tokens.get(tokens.size() - 1).get("gcmId"));
    }
}
