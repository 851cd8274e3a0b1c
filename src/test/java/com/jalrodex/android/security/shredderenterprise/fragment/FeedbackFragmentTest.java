package com.jalrodex.android.security.shredderenterprise.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.AppServer;

/** Feedback (1016) sent to the app server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    @Test
    public void feedbackIsSentOnceTheFormIsFilled() throws Exception {
        MainActivity main = Host.toHome();
        main.displayView(1016);
        Host.until("the feedback form", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FeedbackFragment);
        FeedbackFragment form = (FeedbackFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        int before = AppServer.requests("customerFeedBack").size();

        form.sendButton.performClick();
        assertEquals("Enter name", form.nameView.getEditText().getError().toString());
        form.nameView.setText("Ann");
        form.categoryView.getEditText().performClick();
        form.categoryDialog.listView.performItemClick(null, 2, 2);
        form.sendButton.performClick();
        assertEquals("Enter your comments", form.commentsEdit.getError().toString());
        assertEquals(before, AppServer.requests("customerFeedBack").size());

        form.commentsEdit.setText("Works well");
        form.sendButton.performClick();
        Host.until("the confirmation", () -> form.snackBar != null && shows(form.snackBar.getWindow().getDecorView(), "Submitted successfully."));
        List<Map<String, String>> sent = AppServer.requests("customerFeedBack");
        assertEquals(before + 1, sent.size());
        Map<String, String> feedback = sent.get(before);
        assertEquals("Ann", feedback.get("name"));
        assertEquals("Shredding Issues", feedback.get("category"));
        assertEquals("Works well", feedback.get("description"));
        assertEquals(String.valueOf(Entity.query(IDetailsEntity.class).execute().userid), feedback.get("user"));
    }

    static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
