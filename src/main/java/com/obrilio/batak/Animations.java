/*
 * Static helpers that animate card and layout views either by tweening their FrameLayout margins,
 * writing each frame into the passed LayoutParams and requesting a layout, or by animating the
 * view's own translation, rotation and scale properties. Every helper switches the view to a
 * hardware layer before starting and back to no layer when its animator ends, so the view is
 * rendered from a cached texture while it moves. Some variants delay their start by the stored
 * game velocity times ANIMATION_DELAY, some take an explicit delay, and some start at once. The
 * two removal helpers and one left/top variant also detach views from their parent when the motion
 * finishes.
 */
package com.obrilio.batak;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collection;

public class Animations {
    /**
     * Base start delay in milliseconds, scaled by the game velocity preference in the delayed
     * helpers; for example a stored velocity of 0.5 gives (int)(0.5 * 300) = 150 ms before the
     * animation begins.
     */
    public static final int ANIMATION_DELAY = 300;

    /**
     * Slides every view in the list vertically to the translationY value moveCount, then removes
     * each one from parent as soon as its own slide ends. The views are staggered: view i waits
     * startOffsetDelay * i ms inside the set, so with an offset of 40 the fourth view (i = 3)
     * starts 120 ms after the first. The whole set additionally waits the velocity-scaled delay.
     */
    public static void animateRemoveTransitionY(final Context context, ArrayList<BaseIskambilView> iskambilViews, int moveCount, final ViewGroup parent, int duration_millis, int startOffsetDelay) {
        AnimatorSet animatorSet = new AnimatorSet();
        final Collection<Animator> animatorCollection = new ArrayList<>();

        for (int i = 0; i < iskambilViews.size(); i++) {
            final BaseIskambilView view = iskambilViews.get(i);

            // The hardware layer is set per view and cleared in that same view's end callback, so
            // each card releases its layer independently rather than when the whole set finishes.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // With a single value, ObjectAnimator reads the current translationY as the start, so
            // moveCount is an absolute target offset rather than a distance added to where the
            // view already is.
            ObjectAnimator yObjectAnimator = ObjectAnimator.ofFloat(iskambilViews.get(i), "translationY", moveCount);
            yObjectAnimator.setStartDelay(startOffsetDelay * i);
            yObjectAnimator.setDuration(duration_millis);
            yObjectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // On Android, cancelling an animator also delivers onAnimationEnd, so a
                    // cancelled slide still removes the view from parent here.
                    parent.removeView(view);

                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorCollection.add(yObjectAnimator);
        }

        animatorSet.playTogether(animatorCollection);
        // The float product is truncated by the int cast, so a velocity of 1.25 yields 375 ms and
        // 0.333 yields 99 ms.
        animatorSet.setStartDelay((int) (PreferencesUtils.getPreferredGameVelocityValue(context) * ANIMATION_DELAY));

        animatorSet.start();
    }

    /**
     * Moves a view to the margins (dst_x, dst_y) while rotating it to dst_rotation and scaling
     * both axes to dst_scale, all four animators running together over duration_millis. The x and
     * y parts change layoutParams, so that object must be the one attached to view for the move to
     * show; rotation and scale are set on the view directly.
     */
    public static void animateTransitionWithRotationAndScale(final View view, int dst_x, int dst_y, float dst_rotation, float dst_scale, final FrameLayout.LayoutParams layoutParams, int duration_millis) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AnimatorSet animatorSet = new AnimatorSet();
        Collection<Animator> animatorCollection = new ArrayList<>();

        // ValueAnimator has no target, so it only produces integers from the current top margin to
        // dst_y; the update listener below is what writes each value into the layout params.
        ValueAnimator yAnimator = ValueAnimator.ofInt(layoutParams.topMargin, dst_y);
        yAnimator.setDuration(duration_millis);

        final ValueAnimator xAnimator = ValueAnimator.ofInt(layoutParams.leftMargin, dst_x);
        xAnimator.setDuration(duration_millis);

        ValueAnimator rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), dst_rotation);
        rotateAnimator.setDuration(duration_millis);

        // Single-value holders start from the view's present scaleX and scaleY, so calling this on
        // a view already at dst_scale leaves its size unchanged.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", dst_scale),
                PropertyValuesHolder.ofFloat("scaleY", dst_scale));
        scaleAnimator.setDuration(duration_millis);

        animatorCollection.add(xAnimator);
        animatorCollection.add(yAnimator);
        animatorCollection.add(rotateAnimator);
        animatorCollection.add(scaleAnimator);

        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame copies the interpolated margin into the shared params and calls
                // requestLayout, because changing a LayoutParams field alone does not reposition
                // the view.
                layoutParams.leftMargin = (Integer) xAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });

        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.topMargin = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });

        animatorSet.playTogether(animatorCollection);
        // An interpolator set on the AnimatorSet is passed to its child animators, so margins,
        // rotation and scale all advance at a constant rate together.
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    /**
     * Horizontal twin of animateRemoveTransitionY: animates translationX to moveCount with the
     * same per-index stagger, velocity-scaled set delay and removal of each view from parent when
     * its own slide ends.
     */
    public static void animateRemoveTransitionX(Context context, ArrayList<BaseIskambilView> iskambilViews, int moveCount, final ViewGroup parent, int duration_millis, int startOffsetDelay) {
        AnimatorSet animatorSet = new AnimatorSet();
        final Collection<Animator> animatorCollection = new ArrayList<>();

        for (int i = 0; i < iskambilViews.size(); i++) {
            final BaseIskambilView view = iskambilViews.get(i);

            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            ObjectAnimator xObjectAnimator = ObjectAnimator.ofFloat(iskambilViews.get(i), "translationX", moveCount);
            xObjectAnimator.setStartDelay(startOffsetDelay * i);
            xObjectAnimator.setDuration(duration_millis);
            xObjectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    parent.removeView(view);

                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorCollection.add(xObjectAnimator);
        }

        animatorSet.playTogether(animatorCollection);
        animatorSet.setStartDelay((int) (PreferencesUtils.getPreferredGameVelocityValue(context) * ANIMATION_DELAY));

        animatorSet.start();
    }

    /**
     * Scales the view uniformly from its current scaleX and scaleY to dst_scale at a constant
     * rate, clearing the hardware layer when it ends.
     */
    public static void animateScale(final View view, float dst_scale, int duration_millis) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", dst_scale),
                PropertyValuesHolder.ofFloat("scaleY", dst_scale));

        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.setDuration(duration_millis);
        scaleAnimator.start();
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    /**
     * Moves the view's left and top margins to (dst_x, dst_y) after delay ms, then clears its
     * layer and, when parent is non-null, removes the view from it. Passing null for parent makes
     * this a plain move that leaves the view in place.
     */
    public static void animateLeftTopTransition(ViewGroup parent, View view, int dst_x, int dst_y, final FrameLayout.LayoutParams layoutParams, int duration_millis, int delay) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AnimatorSet animatorSet = new AnimatorSet();
        Collection<Animator> animatorCollection = new ArrayList<>();

        // The start values are read from layoutParams now, when the call is made, not after the
        // delay, so another change to these margins during the delay is overwritten by the tween.
        ValueAnimator yTopAnimator = ValueAnimator.ofInt(layoutParams.topMargin, dst_y);
        yTopAnimator.setDuration(duration_millis);

        final ValueAnimator xLeftAnimator = ValueAnimator.ofInt(layoutParams.leftMargin, dst_x);
        xLeftAnimator.setDuration(duration_millis);

        animatorCollection.add(xLeftAnimator);
        animatorCollection.add(yTopAnimator);

        xLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.leftMargin = (Integer) xLeftAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });

        yTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.topMargin = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });

        // The start delay belongs to the set, so both margin animators wait the same time and then
        // run together.
        animatorSet.setStartDelay(delay);
        animatorSet.playTogether(animatorCollection);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);

                // Removal happens only after the motion completes, so the view stays visible while
                // it travels to its destination.
                if (parent != null) {
                    parent.removeView(view);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Same left/top margin move as the overload above, but it never removes the view and returns
     * the started AnimatorSet so the caller can cancel it or attach more listeners.
     */
    public static Animator animateLeftTopTransition(final View view, int dst_x, int dst_y, final FrameLayout.LayoutParams layoutParams, int duration_millis, int delay) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AnimatorSet animatorSet = new AnimatorSet();
        Collection<Animator> animatorCollection = new ArrayList<>();

        ValueAnimator yTopAnimator = ValueAnimator.ofInt(layoutParams.topMargin, dst_y);
        yTopAnimator.setDuration(duration_millis);

        final ValueAnimator xLeftAnimator = ValueAnimator.ofInt(layoutParams.leftMargin, dst_x);
        xLeftAnimator.setDuration(duration_millis);

        animatorCollection.add(xLeftAnimator);
        animatorCollection.add(yTopAnimator);

        xLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.leftMargin = (Integer) xLeftAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });

        yTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.topMargin = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });

        animatorSet.setStartDelay(delay);
        animatorSet.playTogether(animatorCollection);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        return animatorSet;
    }

    /**
     * Tweens the bottom margin from its current value to margin over duration_millis, starting
     * after the velocity-scaled delay. The value goes through layoutParams, so that object must be
     * the view's own params for the view to move.
     */
    public static void animateBottomMarginWithDelayTransition(Context context, final View view, int margin, final FrameLayout.LayoutParams layoutParams, int duration_millis) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final ValueAnimator xTopAnimator = ValueAnimator.ofInt(layoutParams.bottomMargin, margin);

        xTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.bottomMargin = (Integer) xTopAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });

        // Same velocity-scaled delay as the removal helpers, so a bottom-margin move and a batch
        // removal started together begin at the same moment.
        xTopAnimator.setStartDelay((int) (PreferencesUtils.getPreferredGameVelocityValue(context) * ANIMATION_DELAY));
        xTopAnimator.setDuration(duration_millis);
        xTopAnimator.setInterpolator(new LinearInterpolator());
        xTopAnimator.start();
        xTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    /**
     * Right-margin counterpart of the delayed bottom-margin helper: it tweens rightMargin to
     * right_margin after the velocity-scaled delay and then clears the hardware layer.
     */
    public static void animateRightMarginWithDelayTranslation(Context context, final View view, int right_margin, final FrameLayout.LayoutParams layoutParams, int duration_millis) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final ValueAnimator xTopAnimator = ValueAnimator.ofInt(layoutParams.rightMargin, right_margin);

        xTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.rightMargin = (Integer) xTopAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });

        xTopAnimator.setStartDelay((int) (PreferencesUtils.getPreferredGameVelocityValue(context) * ANIMATION_DELAY));
        xTopAnimator.setDuration(duration_millis);
        xTopAnimator.setInterpolator(new LinearInterpolator());
        xTopAnimator.start();
        xTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    /**
     * Left-margin counterpart of the delayed helpers, with the delay taken from the velocity
     * preference. The overload further down takes an explicit delay instead.
     */
    public static void animateLeftMarginWithDelayTranslation(Context context, final View view, int left_margin, final FrameLayout.LayoutParams layoutParams, int duration_millis) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final ValueAnimator xTopAnimator = ValueAnimator.ofInt(layoutParams.leftMargin, left_margin);

        xTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.leftMargin = (Integer) xTopAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });

        xTopAnimator.setStartDelay((int) (PreferencesUtils.getPreferredGameVelocityValue(context) * ANIMATION_DELAY));
        xTopAnimator.setDuration(duration_millis);
        xTopAnimator.setInterpolator(new LinearInterpolator());
        xTopAnimator.start();
        xTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    /**
     * Tweens only the left margin, starting at once with no delay, at a constant rate over
     * duration_millis.
     */
    public static void animateLeftMarginTranslation(final View view, int left_margin, final FrameLayout.LayoutParams layoutParams, int duration_millis) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final ValueAnimator xTopAnimator = ValueAnimator.ofInt(layoutParams.leftMargin, left_margin);

        xTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.leftMargin = (Integer) xTopAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });

        xTopAnimator.setDuration(duration_millis);
        xTopAnimator.setInterpolator(new LinearInterpolator());
        xTopAnimator.start();
        xTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    /**
     * Left-margin tween with a caller-supplied delay that returns the running animator, letting
     * the caller cancel or chain it.
     */
    public static Animator animateLeftMarginWithDelayTranslation(final View view, int left_margin, final FrameLayout.LayoutParams layoutParams, int duration_millis, int delay) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final ValueAnimator xTopAnimator = ValueAnimator.ofInt(layoutParams.leftMargin, left_margin);

        xTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.leftMargin = (Integer) xTopAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });

        xTopAnimator.setStartDelay(delay);
        xTopAnimator.setDuration(duration_millis);
        xTopAnimator.setInterpolator(new LinearInterpolator());
        xTopAnimator.start();
        xTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        return xTopAnimator;
    }

    /**
     * Tweens only the top margin, starting at once, at a constant rate.
     */
    public static void animateTopMarginTranslation(final View view, int top_margin, final FrameLayout.LayoutParams layoutParams, int duration_millis) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final ValueAnimator yTopAnimator = ValueAnimator.ofInt(layoutParams.topMargin, top_margin);

        yTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.topMargin = (Integer) yTopAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });

        yTopAnimator.setDuration(duration_millis);
        yTopAnimator.setInterpolator(new LinearInterpolator());
        yTopAnimator.start();
        yTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    /**
     * Rotates the view from its current rotation to dst_rotation by plain float interpolation, so
     * the shortest turn is not chosen. For example, going from 350 to 10 degrees turns back
     * through 340 degrees instead of forward through 20.
     */
    public static void animateRotation(View view, float dst_rotation, int duration_millis) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        ValueAnimator rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), dst_rotation);
        rotateAnimator.setDuration(duration_millis);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();

        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    /**
     * Same rotation as the overload above, but the start waits delay ms; the start angle is still
     * read when the call is made.
     */
    public static void animateRotation(View view, float dst_rotation, int duration_millis, int delay) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        ValueAnimator rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), dst_rotation);
        rotateAnimator.setDuration(duration_millis);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setStartDelay(delay);
        rotateAnimator.start();

        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }
}
