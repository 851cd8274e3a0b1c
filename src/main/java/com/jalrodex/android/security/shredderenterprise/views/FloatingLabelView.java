/*
 * Builds, in code, a vertical LinearLayout holding a TextView label above an EditText. A
 * TextWatcher on the EditText switches the label between INVISIBLE and VISIBLE after every change.
 * The setters pass through to the label or the field, and callers reach the EditText itself
 * through getEditText or the public field.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A labelled text input: an EditText with a hint, and above it a label that shows while the field
 * holds text.
 */
public class FloatingLabelView extends LinearLayout {

    public TextView floatingLabel;
    public EditText editText;

    public FloatingLabelView(Context context) {
        this(context, null);
    }

    /**
     * attrs go only to the LinearLayout; both children are created with default styles.
     */
    public FloatingLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        floatingLabel = new TextView(context);
        // INVISIBLE rather than GONE keeps the label's height, so the field does not shift when
        // the label appears.
        floatingLabel.setVisibility(INVISIBLE);
        editText = new EditText(context);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs when setText changes the text, so text set in code shows the label as
                // well.
                floatingLabel.setVisibility(s.length() == 0 ? INVISIBLE : VISIBLE);
            }
        });
        addView(floatingLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public void setFloatHintText(String text) {
        // The label text is separate from the hint, so the two only read the same if both are set.
        floatingLabel.setText(text);
    }

    public void setFloatingHintTextColor(int color) {
        floatingLabel.setTextColor(color);
    }

    public void setTextHint(String hint) {
        editText.setHint(hint);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public Editable getText() {
        return editText.getText();
    }

    /** Marks the field as wrong with the given message. */
    public void setErrorSign(String message) {
        // Passing null clears the error, as EditText.setError does.
        editText.setError(message);
    }

    /** Sets the keyboard's action key (its label and action id) and what it does. */
    public void setImeOption(String label, int actionId, TextView.OnEditorActionListener listener) {
        // The same action id is paired with the custom label, so the listener receives that id
        // when the key is pressed.
        editText.setImeOptions(actionId);
        editText.setImeActionLabel(label, actionId);
        editText.setOnEditorActionListener(listener);
    }
}
