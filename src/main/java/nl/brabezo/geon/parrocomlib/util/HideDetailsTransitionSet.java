/*
 * Builds a set of two transitions in the constructor. A move transition links three views of the
 * detail scene (from) to their counterparts in the row (to), under names derived from
 * transitionName. A slide moves every other view and excludes the shared element. The group type
 * argument is accepted but not used.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionSet;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;

/**
 * Reverse of {@link ShowDetailsTransitionSet}: from a group's detail scene back to its row in the
 * group list. The linked views move back into the row and the rest slides out.
 */
public class HideDetailsTransitionSet extends TransitionSet {

    /**
     * Suffixes appended to transitionName, so each group row gets its own linked names; e.g.
     * transitionName "group7" gives "group7COUNT".
     */
    private static final String COUNT_VIEW_TRANSITION_NAME = "COUNT";
    private static final String EXPAND_VIEW_TRANSITION_NAME = "expand";
    private static final String TITLE_TEXT_VIEW_TRANSITION_NAME = "titleTextView";
    private final Context context;
    private final View to;
    private final ViewGroup from;
    private final String transitionName;

    /**
     * Colleague groups and class groups open the same detail scene, so the group type does not
     * change the transition.
     */
    public HideDetailsTransitionSet(Context context, String transitionName, View to, ViewGroup from, RGroupType groupType) {
        // The fields are set before the transitions are built, because textResize and slide read
        // them.
        this.context = context;
        this.transitionName = transitionName;
        this.to = to;
        this.from = from;

        // No ordering is set, and a TransitionSet plays its transitions together by default, so
        // the move and the slide run at the same time.
        addTransition(textResize());
        addTransition(slide());
    }

    private String titleTransitionName() {
        // For example, transitionName "group7" gives "group7titleTextView".
        return transitionName + TITLE_TEXT_VIEW_TRANSITION_NAME;
    }

    private Transition textResize() {

        // The scene's title, collapse icon and count bubble move back onto the row's.
        return new TransitionBuilder(TransitionInflater.from(context).inflateTransition(android.R.transition.move))
                .link(from.findViewById(R.id.scene_group), to.findViewById(R.id.group_name), titleTransitionName())
                .link(from.findViewById(R.id.collapse_icon), to.findViewById(R.id.expand_icon), transitionName + EXPAND_VIEW_TRANSITION_NAME)
                .link(from.findViewById(R.id.group_count_bubble), to.findViewById(R.id.count_bubble), transitionName + COUNT_VIEW_TRANSITION_NAME)
                .build();
    }

    private Transition slide() {
        // The shared element itself is excluded so that only the remaining views slide.
        return new TransitionBuilder(TransitionInflater.from(context).inflateTransition(R.transition.group_child_transition))
                .excludeTarget(transitionName, true)
                .duration(300)
                .build();
    }
}
