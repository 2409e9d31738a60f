/*
 * start registers the repeater as the animation's listener and plays the animation once. Every end
 * posts the restart runnable, which plays the same Animation instance again. setAnimationListener
 * replaces any earlier listener, so one Animation shared by two repeaters reports only to the last
 * one started.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.view.View;
import android.view.animation.Animation;

import androidx.core.view.ViewCompat;

import nl.brabezo.geon.parrocomlib.Constants;

/**
 * Plays an animation on a view over and over, also when it is an AnimationSet, which does not
 * repeat by itself. It stops once the animation is disabled for the view's id in Constants, or
 * the view has left the screen.
 */
public class AnimationRepeater implements Animation.AnimationListener {

    private final View view;
    private final Animation animation;

    private final Runnable restart = new Runnable() {
        @Override
        public void run() {
            // Checked on every round rather than once, so switching the animation off or detaching
            // the view ends the loop after the current run.
            if (Constants.animationEnabled(view.getId()) && ViewCompat.isAttachedToWindow(view)) {
                view.startAnimation(animation);
            }
        }
    };

    public AnimationRepeater(View view, Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    public void start() {
        animation.setAnimationListener(this);
        view.startAnimation(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Restarted from the message queue, because the view is still busy ending this run.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        view.post(restart);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
