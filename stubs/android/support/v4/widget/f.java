// Stand-in for the support library's DrawerLayout under its shortened name.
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
public class f extends FrameLayout {
    f_2 listener;
    float offset;
    float target;
    ValueAnimator animator;

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drawer listener: a(int) state (0 idle, 2 settling), a(View) opened, slide, b(View) closed. */
    public abstract static class f_2 {
        public void a(int state) {
        }

        public void a(View drawerView) {
        }

        public void a(View drawerView, float slideOffset) {
        }

        public void b(View drawerView) {
        }
    }

    public void setDrawerListener(f_2 listener) {
        this.listener = listener;
    }

    /** openDrawer */
    public void h(View drawer) {
        slide(drawer, 1);
    }

    /** closeDrawer */
    public void i(View drawer) {
        slide(drawer, 0);
    }

    /** isDrawerOpen; only a left drawer exists. */
    public boolean e(int gravity) {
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
            listener.a(2);
        }
        animator = ValueAnimator.ofFloat(offset, to).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                place(drawer);
                if (listener != null) {
                    listener.a(drawer, offset);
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
                        listener.a(drawer);
                    } else {
                        listener.b(drawer);
                    }
                    listener.a(0);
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
