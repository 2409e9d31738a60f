/*
 * Supplies only a layout id, the single pane one, and takes all other behaviour from
 * ParroBaseActivity.
 */
package nl.brabezo.geon.parrocomlib.activity;

import nl.brabezo.geon.parrocomlib.R;

/**
 * A {@link ParroBaseActivity} with the master container only, on every screen size: the flows
 * started on top of the main screen (compose, settings, gallery select...) run in it.
 */
public class SinglePaneActivity extends ParroBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_pane;
    }
}
