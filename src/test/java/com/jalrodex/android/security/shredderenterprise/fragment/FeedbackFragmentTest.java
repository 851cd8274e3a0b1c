/*
 * Drives the feedback form of a running MainActivity and checks what reaches the AppServer stub
 * under "customerFeedBack". Each test reaches Home through Host.toHome and opens the form with
 * open. It then records how many feedback requests the stub already holds, fills the form and
 * counts again, so every assertion depends only on requests added by that test. Texts on the
 * snackbar and on shown dialogs are found with shows.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;

import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.AppServer;

/** Feedback (1016) sent to the app server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    /**
     * Asks the activity for screen 1016, then waits until the fragment in frame_container is a
     * FeedbackFragment before casting it, because the new screen is not in place when displayView
     * returns.
     */
    static FeedbackFragment open(MainActivity main) {
        main.displayView(1016);
        Host.until("the feedback form", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FeedbackFragment);
        return (FeedbackFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void feedbackIsSentOnceTheFormIsFilled() throws Exception {
        MainActivity main = Host.toHome();
        FeedbackFragment form = open(main);
        // Baseline count: the stub's list may already hold requests, so later checks compare
        // against this value rather than against zero.
        int before = AppServer.requests("customerFeedBack").size();

        // An empty form is refused field by field: first the name error, then, once name and
        // category are set, the comments error, and no request goes out in between.
        form.sendButton.performClick();
        assertEquals("Enter name", form.nameView.getEditText().getError().toString());
        form.nameView.setText("Ann");
        form.categoryView.getEditText().performClick();
        // Picks row 2 of the category dialog's list, which the assertions below expect to be sent
        // as "Shredding Issues".
        form.categoryDialog.listView.performItemClick(null, 2, 2);
        form.sendButton.performClick();
        assertEquals("Enter your comments", form.commentsEdit.getError().toString());
        assertEquals(before, AppServer.requests("customerFeedBack").size());

        form.commentsEdit.setText("Works well");
        form.sendButton.performClick();
        Host.until("the confirmation", () -> form.snackBar != null && shows(form.snackBar.getWindow().getDecorView(), "Submitted successfully."));
        List<Map<String, String>> sent = AppServer.requests("customerFeedBack");
        assertEquals(before + 1, sent.size());
        // The new request is at index before, the first slot after the baseline.
        Map<String, String> feedback = sent.get(before);
        assertEquals("Ann", feedback.get("name"));
        assertEquals("Shredding Issues", feedback.get("category"));
        assertEquals("Works well", feedback.get("description"));
        // The user field must carry the userid of the stored IDetailsEntity row, turned to text
        // with String.valueOf.
        assertEquals(String.valueOf(Entity.query(IDetailsEntity.class).execute().userid), feedback.get("user"));
    }

    /** Online, with the install report not yet on the server: it goes first, then the feedback. */
    @Test
    public void anOnlineSendWithTheInstallReportPendingIsNotCalledOffline() throws Exception {
        MainActivity main = Host.toHome();
        // Marks the stored install row as not uploaded and saves it before the form opens, so the
        // send has the pending install report to deal with as well as the feedback.
        IDetailsEntity install = Entity.query(IDetailsEntity.class).execute();
        install.is_uploaded = 0;
        install.save();
        FeedbackFragment form = open(main);
        int before = AppServer.requests("customerFeedBack").size();

        form.nameView.setText("Ann");
        form.categoryView.getEditText().performClick();
        form.categoryDialog.listView.performItemClick(null, 2, 2);
        form.commentsEdit.setText("Works well");
        form.sendButton.performClick();
        Host.until("the confirmation", () -> form.snackBar != null && shows(form.snackBar.getWindow().getDecorView(), "Submitted successfully."));

        // Exactly one feedback request despite the extra step, and none of the dialogs shown
        // during the test may carry the offline message.
        assertEquals(before + 1, AppServer.requests("customerFeedBack").size());
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shows(shown.getWindow().getDecorView(), "No internet connection, please try again"));
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT collects the views under root whose shown text
     * contains the given text, ignoring case, so a partial match also counts and an empty result
     * means the text is not shown.
     */
    static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
