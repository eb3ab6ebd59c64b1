/*
 * A horizontal scroll view whose scrolling can be switched off from outside. While
 * setDragging(true) is in effect, touch events are neither intercepted nor consumed, so they go on
 * to child views or back up to parents.
 */
package com.ixtebex.englishkid.funnyui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public final class CustomHorizontalScrollView extends HorizontalScrollView {
    // While true, touch events are neither intercepted nor handled so scrolling is blocked.
    private boolean dragging;

    public CustomHorizontalScrollView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning false leaves each gesture with the children rather than taking it over for a
        // scroll.
        return this.dragging ? false : super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.dragging ? false : super.onTouchEvent(motionEvent);
    }

    /**
     * The flag stays set until this is called again with false.
     */
    public final void setDragging(boolean dragging) {
        this.dragging = dragging;
    }
}
