/*
 * Builds the transition set for going from a group row (from) to its detail scene (to). It
 * combines a move transition, which pairs the name, expand/collapse icon and count bubble views
 * under shared names prefixed with transitionName, with an inflated group_child_transition that
 * leaves out the view carrying the bare transitionName. TransitionSet plays both children together
 * by default.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionSet;

import nl.brabezo.geon.parrocomlib.R;

public class ShowDetailsTransitionSet extends TransitionSet {

    private static final String CARD_VIEW_TRANSITION_NAME = "cardView";
    private static final String COUNT_VIEW_TRANSITION_NAME = "COUNT";
    private static final String EXPAND_VIEW_TRANSITION_NAME = "expand";
    private static final String TITLE_TEXT_VIEW_TRANSITION_NAME = "titleTextView";
    private final Context context;
    private final View from;
    private final ViewGroup to;
    private final String transitionName;

    public ShowDetailsTransitionSet(Context context, String transitionName, View from, ViewGroup to) {
        // The fields must be assigned before the addTransition calls, because textResize and slide
        // read context, from, to and transitionName.
        this.context = context;
        this.transitionName = transitionName;
        this.from = from;
        this.to = to;

        addTransition(textResize());
        addTransition(slide());
    }

    /**
     * Example: the transitionName "group7" gives "group7titleTextView".
     */
    private String titleTransitionName() {
        return transitionName + TITLE_TEXT_VIEW_TRANSITION_NAME;
    }

    private String cardViewTransitionName() {
        return transitionName + CARD_VIEW_TRANSITION_NAME;
    }

    /**
     * Both views must contain each of these ids, since link sets a transition name on every view
     * it finds; the resulting names look like transitionName followed by "expand" or "COUNT".
     */
    private Transition textResize() {

        return new TransitionBuilder(TransitionInflater.from(context).inflateTransition(android.R.transition.move))
                .link(from.findViewById(R.id.group_name), to.findViewById(R.id.scene_group), titleTransitionName())
                .link(from.findViewById(R.id.expand_icon), to.findViewById(R.id.collapse_icon), transitionName + EXPAND_VIEW_TRANSITION_NAME)
                .link(from.findViewById(R.id.count_bubble), to.findViewById(R.id.group_count_bubble), transitionName + COUNT_VIEW_TRANSITION_NAME)
                .build();
    }


    /**
     * Excluding the bare transitionName keeps the view that carries that name out of the 300 ms
     * child transition.
     */
    private Transition slide() {
        return new TransitionBuilder(TransitionInflater.from(context).inflateTransition(R.transition.group_child_transition))
                .excludeTarget(transitionName, true)
                .duration(300)

                .build();
    }
}
