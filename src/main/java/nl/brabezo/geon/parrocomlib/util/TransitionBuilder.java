/*
 * Wraps one androidx Transition in a fluent builder whose methods each apply a setting to the
 * wrapped transition at once and return the builder, so calls can be chained. build returns that
 * same instance, so order among calls matters only where the transition's own setters depend on
 * it, and using the builder after build still changes the returned transition.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.util.Pair;
import android.view.View;

import androidx.transition.PathMotion;
import androidx.transition.Transition;
import androidx.transition.TransitionPropagation;

public class TransitionBuilder {

    private Transition transition;


    public TransitionBuilder(Transition transition) {
        this.transition = transition;
    }


    /**
     * The duration is in milliseconds and replaces any duration set on the transition before.
     */
    public TransitionBuilder duration(long duration) {
        transition.setDuration(duration);
        return this;
    }

    public TransitionBuilder target(View target) {
        transition.addTarget(target);
        return this;
    }

    /**
     * Targets every view of the given class instead of particular views.
     */
    public TransitionBuilder target(Class targetType) {
        transition.addTarget(targetType);
        return this;
    }

    public TransitionBuilder target(String targetName) {
        transition.addTarget(targetName);
        return this;
    }

    /**
     * Targets views by their view id.
     */
    public TransitionBuilder target(int targetId) {
        transition.addTarget(targetId);
        return this;
    }

    public TransitionBuilder delay(long delay) {
        transition.setStartDelay(delay);
        return this;
    }

    public TransitionBuilder pathMotion(PathMotion path) {
        transition.setPathMotion(path);
        return this;
    }

    public TransitionBuilder propagation(TransitionPropagation propagation) {
        transition.setPropagation(propagation);
        return this;
    }

    /**
     * The name is set on the view and then targeted by name, so the transition follows whichever
     * view carries that name.
     */
    public TransitionBuilder pair(Pair<View, String> pair) {
        pair.first.setTransitionName(pair.second);
        transition.addTarget(pair.second);
        return this;
    }

    /**
     * Passing false removes a view that an earlier call excluded, rather than adding an exclusion.
     */
    public TransitionBuilder excludeTarget(View target, boolean exclude) {
        transition.excludeTarget(target,exclude);
        return this;
    }

    public TransitionBuilder excludeTarget(String name, boolean exclude) {
        transition.excludeTarget(name, exclude);
        return this;
    }

    /**
     * Giving both views the same name lets the transition treat them as one shared element across
     * the two scenes; any name set on them before is replaced.
     */
    public TransitionBuilder link(View from, View to, String name) {
        from.setTransitionName(name);
        to.setTransitionName(name);
        transition.addTarget(name);
        return this;
    }




    public Transition build() {
        return transition;
    }
}
