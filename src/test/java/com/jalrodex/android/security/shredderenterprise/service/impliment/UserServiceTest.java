/*
 * Checks how UserService sends install and usage reports to AppServer and marks them sent locally.
 * One test reaches the home screen and reads the stored IDetailsEntity. Another points the primary
 * domain at an unreachable address to see the upload move to the alternate address. A third runs
 * two shreds, the first one offline, to see both UStaticEntity reports arrive in run order. The
 * shred helper reproduces the system's service lifecycle for FileShredderEngine, and the
 * PlainHttps shadow lets https requests go out over plain sockets.
 */
package com.jalrodex.android.security.shredderenterprise.service.impliment;

import static com.jalrodex.android.security.shredderenterprise.Host.file;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.Network;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_British_HMG_IS5_Baseline;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.AppServer;

/** UserService's uploads to the app server: the install report and the usage reports. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    @Test
    public void firstLaunchRegistersTheInstall() throws Exception {
        Host.toHome();
        List<Map<String, String>> installs = AppServer.requests("registerNewUser");
        assertEquals(Host.ACCOUNT, installs.get(installs.size() - 1).get("email"));
        IDetailsEntity details = Entity.query(IDetailsEntity.class).execute();
        assertEquals(installs.size(), details.userid); // the stand-in numbers installs as it gets them
        // is_uploaded set to 1 marks the install row as sent.
        assertEquals(1, details.is_uploaded);
    }

    /** The network's part: no certificate can be had here, so https addresses reach the stand-in without TLS. */
    @Implements(SchemeRegistryFactory.class)
    public static class PlainHttps {
        @Implementation
        protected static SchemeRegistry createDefault() {
            // Both schemes get plain socket factories on their default ports. An https address
            // therefore opens a plain connection, on 443 unless the URL names a port.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            registry.register(new Scheme("https", 443, PlainSocketFactory.getSocketFactory()));
            return registry;
        }
    }

    @Test
    @Config(shadows = PlainHttps.class)
    public void theInstallIsRegisteredOnceWithTheAlternateServerWhenTheServerIsUnreachable() throws Exception {
        Host.device();
        // The alternate address is the current domain with http: turned into https:, which
        // PlainHttps makes reachable.
        String alternate = LoadTask.domain.replace("http:", "https:");
        LoadTask.domain = "http://127.0.0.1:1/"; // nothing answers there
        // CHECK_URL is set to the alternate address. The final assertion expects the upload to
        // fall back to it after the primary fails, and to keep it as the new domain.
        LoadTask.CHECK_URL = alternate;
        IDetailsEntity details = new IDetailsEntity();
        details.emailId = Host.ACCOUNT;
        details.installTime = new Date();
        // The row is saved before the upload, so the service's change to is_uploaded lands on the
        // row queried below.
        details.save();
        int before = AppServer.requests("registerNewUser").size();

        new UserService().uploadInstallDetails(details, true);

        Host.until("the install registered", () -> Entity.query(IDetailsEntity.class).execute().is_uploaded == 1);
        assertEquals(before + 1, AppServer.requests("registerNewUser").size());
        assertEquals(alternate, LoadTask.domain);
    }

    @Test
    public void finishedRunsReportsReachTheServerOldestFirst() throws Exception {
        File a = file("Download/a.txt", 1000);
        File b = file("Download/b.txt", 2000);
        Host.toHome();
        // Counted before the runs so both new reports are found at indexes before and before + 1.
        int before = AppServer.requests("usageStatitics").size();

        // Run a's report stays unsent, with isUploaded=0. The wait below ends only when no such
        // row is left, so the later online run must leave both reports sent.
        Network.off(); // a run while offline keeps its report
        shred(a, 1);
        Network.on();
        shred(b, 2);
        Host.until("both reports uploaded", () -> Entity.query(UStaticEntity.class).where("isUploaded=0").execute() == null);

        List<Map<String, String>> sent = AppServer.requests("usageStatitics");
        assertEquals(before + 2, sent.size());
        // Order is checked by size: 1000 bytes for the offline run comes first, then 2000 for the
        // later one.
        assertEquals("1000", sent.get(before).get("size"));
        assertEquals("2000", sent.get(before + 1).get("size"));
        assertEquals(String.valueOf(Entity.query(IDetailsEntity.class).execute().userid), sent.get(before).get("user"));
    }

    /** Starts a run as the shred screen does; the system's part starts the engine's
     *  service and destroys it when it stops itself. */
    static void shred(File file, int reports) {
        DFSshredderEnterprise.SHREDD_BATCH_FILES(new String[]{file.getPath()}, new ALG_British_HMG_IS5_Baseline(),
                (FileShredderEngine.OnFileShreddingCallback) Proxy.newProxyInstance(UserServiceTest.class.getClassLoader(),
                        new Class<?>[]{FileShredderEngine.OnFileShreddingCallback.class}, (proxy, method, args) -> null));
        Intent intent;
        // Other services may have been started before the engine, so recorded starts are skipped
        // until the engine's. If none is left, intent becomes null and getComponent throws a
        // NullPointerException.
        do intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!FileShredderEngine.class.getName().equals(intent.getComponent().getClassName()));
        ServiceController<FileShredderEngine> engine = Robolectric.buildService(FileShredderEngine.class, intent).create().startCommand(0, 1);
        // Waiting for the self-stop as well means destroy() runs only after the engine has
        // finished its run.
        Host.until("the run's report", () -> Entity.query(UStaticEntity.class).executeMulti().size() == reports
                && shadowOf(engine.get()).isStoppedBySelf());
        engine.destroy();
    }
}
