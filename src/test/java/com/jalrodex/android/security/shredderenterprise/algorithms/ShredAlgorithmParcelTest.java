/*
 * Sends every shred method from StaticValues through an Intent extra written to a Parcel and read
 * back. This checks that the rebuilt object has the same class, name, description and per-pass
 * byte patterns.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.os.Parcel;

import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The chosen method travels to the engine as the Parcelable extra KEY_SHRED_TYPE. */
@RunWith(RobolectricTestRunner.class)
public class ShredAlgorithmParcelTest {

    @Test
    public void everyMethodSurvivesTheIntentToTheEngine() {
        // Eleven methods, keyed 0 to 10, with key 0 being US DoD.
        Map<Integer, ShredAlgorithm> map = new StaticValues().getAlgorithmsMap();
        assertEquals(11, map.size());
        assertEquals("US DoD 5220.22-M", map.get(0).getName());
        for (int key = 0; key < 11; key++) {
            ShredAlgorithm sent = map.get(key);
            Intent intent = new Intent().putExtra("KEY_SHRED_TYPE", sent);
            Parcel parcel = Parcel.obtain();
            // The whole Intent is written to a Parcel and rebuilt from it, as when it crosses to a
            // service. setDataPosition(0) rewinds the Parcel before reading.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent received = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            // The extras class loader lets the bundle find the ShredAlgorithm subclasses when it
            // unparcels them.
            received.setExtrasClassLoader(ShredAlgorithm.class.getClassLoader());
            ShredAlgorithm got = received.getParcelableExtra("KEY_SHRED_TYPE");

            // A different instance shows the object was rebuilt from the bytes rather than passed
            // by reference.
            assertNotSame(sent, got);
            assertEquals(sent.getClass(), got.getClass());
            assertEquals(sent.getName(), got.getName());
            assertEquals(sent.getDiscription(), got.getDiscription());
            assertEquals(sent.getName(), sent.getPatternsCount(), got.getPatternsCount());
            for (int i = 0; i < sent.getPatternsCount(); i++) {
                // Each pass's pattern bytes must match exactly, and a failure names the method and
                // pass.
                assertArrayEquals(sent.getName() + " pass " + i,
                        sent.getPatterns().get(i), got.getPatterns().get(i));
            }
        }
    }
}
