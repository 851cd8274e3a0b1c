/*
 * Plays the system's part for the shredding service under Robolectric. run drains the queue of
 * started services, ignores other components, and creates one service instance that receives every
 * start intent. A stop request, or the service stopping itself, destroys that instance and clears
 * the field, so a later start builds a new one. Call run after each app step that may start or
 * stop the service.
 */
package com.jalrodex.android.security.shredderenterprise;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The system's part for the shredding service: it runs the service the app starts, hands it later
 * commands (a stop) and destroys it once it has stopped.
 */
public final class Engine {
    /** The running service, or null. */
    public ServiceController<FileShredderEngine> engine;

    public void run() {
        Intent next;
        // Repeats until the shadow's queue is empty, so starts queued since the last run are all
        // delivered.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!FileShredderEngine.class.getName().equals(next.getComponent().getClassName())) continue;
            // The instance is created only once and reused for later starts, as with a running
            // service.
            if (engine == null) engine = Robolectric.buildService(FileShredderEngine.class, next).create();
            // Every command gets flags 0 and start id 1.
            engine.withIntent(next).startCommand(0, 1);
        }
        // Reading the stopped queue consumes one entry.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        if (engine != null && (stopped != null || shadowOf(engine.get()).isStoppedBySelf())) {
            engine.destroy();
            engine = null;
        }
    }
}
