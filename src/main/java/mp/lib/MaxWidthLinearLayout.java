package mp.lib;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * LinearLayout that is limited to specific maximum width.
 * MaxWidthLinearLayout can be only narrower than specific
 * width, but not wider.
 */
public final class MaxWidthLinearLayout extends LinearLayout {

    public int maxWidth = Integer.MAX_VALUE;

    public MaxWidthLinearLayout(Context context) {
        super(context);
    }

    /**
     * Takes effect at the next measure pass, since no new layout is requested here.
     */
    public final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        widthSize = Math.min(widthSize, maxWidth);
        // Keeps the parent's mode and only lowers the size, so EXACTLY and AT_MOST specs both end
        // no wider than maxWidth.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
