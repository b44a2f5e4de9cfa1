// Stand-in for the support library's DrawerLayout.
package android.support.v4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The first child is the content; the second, the drawer, slides over it from the left edge.
 */
public class DrawerLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SETTLING = 2;
    DrawerListener listener;
    float offset;
    float target;
    ValueAnimator animator;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DrawerListener {
        void onDrawerStateChanged(int state);

        void onDrawerOpened(View drawerView);

        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerClosed(View drawerView);
    }

    public abstract static class SimpleDrawerListener implements DrawerListener {
        public void onDrawerStateChanged(int state) {
        }

        public void onDrawerOpened(View drawerView) {
        }

        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        public void onDrawerClosed(View drawerView) {
        }
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(View drawer) {
        // Only the view's translation is animated; unlike the support library's DrawerLayout, this
        // stub has no edge swipe or touch dragging and draws no scrim over the content.
        slide(drawer, 1);
    }

    public void closeDrawer(View drawer) {
        slide(drawer, 0);
    }

    /** Only a left drawer exists. */
    public boolean isDrawerOpen(int gravity) {
        // The gravity argument is ignored, whereas the library looks up the drawer with that
        // gravity.
        return offset == 1;
    }

    void slide(final View drawer, final float to) {
        // Already there, or already on the way.
        if (to == target) {
            return;
        }
        target = to;
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        if (listener != null) {
            listener.onDrawerStateChanged(STATE_SETTLING);
        }
        animator = ValueAnimator.ofFloat(offset, to).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                place(drawer);
                if (listener != null) {
                    listener.onDrawerSlide(drawer, offset);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                offset = to;
                place(drawer);
                if (listener != null) {
                    if (to == 1) {
                        listener.onDrawerOpened(drawer);
                    } else {
                        listener.onDrawerClosed(drawer);
                    }
                    listener.onDrawerStateChanged(STATE_IDLE);
                }
            }
        });
        animator.start();
    }

    /** Shifts the drawer left by the part of its width that is still hidden. */
    void place(View drawer) {
        drawer.setTranslationX((offset - 1) * drawer.getWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            place(getChildAt(1));
        }
    }
}
