/*
 * A LinearLayout that measures itself as a square, with its height taken from the width
 * constraint.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.allatori.annotations.DoNotRename;

@DoNotRename
public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // uses the width spec for both dimensions to keep the layout square
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // heightSpec is ignored. With an EXACTLY 300px width spec the layout measures 300×300, and
        // children are measured against that square.
        super.onMeasure(widthSpec, widthSpec);
    }
}
