/*
 * Turns raw touch events on a view into swipe, tap and long-press callbacks. onTouch hands every
 * event to a GestureDetector backed by the inner SwipeListener. SwipeListener sorts flings into
 * the four public swipe methods and routes taps and long presses through the static dispatch
 * methods to private hooks. The swipe methods are empty, so a subclass overrides them to react.
 */
package ads.rate;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public class GestureTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public GestureTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeListener());
    }

    public void swipeRight() {
    }

    public void swipeLeft() {
    }

    public void swipeUp() {
    }

    public void swipeDown() {
    }

    private final class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        private final int minDistance = 100;
        private final int minVelocity = 100;

        public SwipeListener() {
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            dispatchDoubleTap(GestureTouchListener.this);
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event, so onTouch reports it handled and the view
            // keeps receiving the rest of the gesture; without that no fling would be detected.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try {
                if (e1 != null) {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // The larger axis decides the direction, and its travel must exceed 100 pixels
                    // and its speed 100 pixels per second. Example: diffX 150, diffY -40,
                    // velocityX 300 gives swipeRight, while a 150-pixel drag at 50 pixels per
                    // second gives nothing.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > minDistance && Math.abs(velocityX) > minVelocity) {
                            if (diffX > 0) {
                                swipeRight();
                            } else {
                                swipeLeft();
                            }
                        }
                    } else {
                        if (Math.abs(diffY) > minDistance && Math.abs(velocityY) > minVelocity) {
                            // Screen y grows downward, so a negative diffY means the finger moved
                            // up.
                            if (diffY < 0) {
                                swipeUp();
                            } else {
                                swipeDown();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
            // The method returns false whether or not a swipe fired, and any exception raised in
            // the checks is dropped.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            dispatchLongPress(GestureTouchListener.this);
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            dispatchSingleTap(GestureTouchListener.this);
            return super.onSingleTapUp(e);
        }
    }

    public static final void dispatchSingleTap(GestureTouchListener listener) {
        listener.singleTap();
    }

    public static final void dispatchDoubleTap(GestureTouchListener listener) {
        listener.doubleTap();
    }

    public static final void dispatchLongPress(GestureTouchListener listener) {
        listener.longPress();
    }

    private final void singleTap() {
    }

    private final void doubleTap() {
    }

    private final void longPress() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(motionEvent, "motionEvent");
        return this.gestureDetector.onTouchEvent(motionEvent);
    }

}
