// Stand-in for the MaterialDesign library's snack bar (com.gc.materialdesign.widgets.SnackBar),
// which is not served here: a plain dialog at the bottom of the activity showing a text and one
// button that runs the given click listener.
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar extends android.app.Dialog {

    /**
     * Nothing here hides the bar on its own, whereas the library's SnackBar hides after a timer
     * set with setDismissTimer.
     */
    public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClickListener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundColor(0xFF323232);

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        bar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView button = new TextView(activity);
        button.setText(buttonText);
        button.setTextColor(0xFF80CBC4);
        button.setPadding(padding, 0, 0, 0);
        button.setOnClickListener(onClickListener);
        bar.addView(button);
        setContentView(bar);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
