/*
 * Watches screen-off, screen-on and user-present broadcasts to track whether the device is in use.
 * Each change goes to every object returned by a.a().b() in this package and to an optional
 * listener. Callers set the context with a(Context), then call b() to register the receiver, mark
 * tracking as started and publish the current state. c() unregisters and resets everything.
 */
package com.iab.omid.library.adcolony.b;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

public class b
{
    /**
     * The single shared instance, which holds only the application context set in a(Context).
     */
    @SuppressLint("StaticFieldLeak")
    public static b f = new b();
    public Context a_3;
    public BroadcastReceiver b_3;
    /**
     * True between b() and c(); only while it is true does c(boolean) publish a change.
     */
    public boolean c;
    /**
     * True while the screen is off or still locked; d() reports the inverse.
     */
    public boolean d;
    public a e;

    public static b a() { return f; }

    public static void b(b monitor, boolean screenOff) { monitor.c(screenOff); }

    public void a(@NonNull Context context) {
        this.a_3 = context.getApplicationContext();
    }

    public void a(a e) { this.e = e; }

    public void b()
    {
        e();
        c = true;

        g();
    }

    public void c()
    {
        f();
        c = false;
        d = false;
        e = null;
    }

    /**
     * Repeated reports of the same state are ignored, so two screen-off broadcasts in a row
     * publish only once.
     */
    public final void c(boolean d)
    {
        if (this.d != d)
        {
            this.d = d;

            if (c)
            {
                g();

                if (null != e)
                {
                    e.a(d());
                }
            }
        }
    }

    public boolean d() { return !d; }

    public final void e()
    {
        this.b_3 = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (null!=intent) {
                    if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        b.b(b.this, true);
                    } else {
                        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                            b.b(b.this, false);
                        } else {
                            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                                // A screen that turns on while the keyguard still restricts input
                                // does not count as in use; the later user-present broadcast
                                // clears the flag instead.
                                if (keyguardManager != null && !keyguardManager.inKeyguardRestrictedInputMode()) {
                                    b.b(b.this, false);
                                }
                            }
                        }
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        // a(Context) must run before b(), because a_3 is null until then.
        this.a_3.registerReceiver(this.b_3, intentFilter);
    }

    public final void f()
    {
        if (null != this.a_3 && null != this.b_3)
        {
            this.a_3.unregisterReceiver(this.b_3);

            // Cleared so that a repeated f() call skips the unregister.
            this.b_3 = null;
        }
    }

    public final void g()
    {
        boolean screenOn = !d;
        for (com.iab.omid.library.adcolony.adsession.a adSession : com.iab.omid.library.adcolony.b.a.a().b()) {
            adSession.getAdSessionStatePublisher().a(screenOn);
        }
    }

    public interface a
    {
        void a(boolean screenOn);
    }
}
