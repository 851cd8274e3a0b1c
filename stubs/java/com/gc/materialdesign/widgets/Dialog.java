// Stand-in for the MaterialDesign library's message dialog (com.gc.materialdesign.widgets.Dialog),
// which is not served here: a plain dialog built in code with a title, a scrolling message and an
// accept button that dismisses it.
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;

public class Dialog extends android.app.Dialog {

    private final ButtonRectangle buttonAccept;

    public Dialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(messageView);
        content.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // The library's Dialog can also add a cancel button through addCancelButton; this stub has
        // none.
        buttonAccept = new ButtonRectangle(context, null);
        buttonAccept.setText("Accept");
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        buttonParams.gravity = android.view.Gravity.END;
        content.addView(buttonAccept, buttonParams);
        setContentView(content);
    }

    public ButtonRectangle getButtonAccept() {
        return buttonAccept;
    }
}
