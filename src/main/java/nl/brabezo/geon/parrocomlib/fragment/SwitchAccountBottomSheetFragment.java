/*
 * A bottom sheet that embeds the account-switch screen in its own container. It hides that
 * screen's toolbar and puts a fixed title on the sheet's toolbar. A calendar id can be passed in
 * and is kept in a field when present in the arguments.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.adapter.GenericMultiTypeAdapter;
import nl.brabezo.geon.parrocomlib.enums.ToolbarAction;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3BottomSheetBaseFragment;
import nl.brabezo.geon.parrocomlib.model.LocalCalendarItemModel;
import nl.brabezo.geon.parrocomlib.model.recycler.LocalCalendarItemConverter;
import nl.brabezo.geon.parrocomlib.router.ApplicationActivityRouter;

public class SwitchAccountBottomSheetFragment extends GPV3BottomSheetBaseFragment {
    private static final String PASS_CALENDAR_ID = "pass_calendar_id";

    private ProgressBar progressBar;

    private LocalCalendarItemConverter itemConverter;
    private GenericMultiTypeAdapter genericAdapter;

    private Long calendarId;
    private Long authroleId;

    private List<LocalCalendarItemModel> guardians = new ArrayList<>();

    public SwitchAccountBottomSheetFragment() { }

    /**
     * The id is stored with putLong, which takes a primitive, so a null calendarId throws when
     * unboxed.
     */
    public static SwitchAccountBottomSheetFragment newInstance(Long calendarId) {
        SwitchAccountBottomSheetFragment dialog = new SwitchAccountBottomSheetFragment();
        Bundle args = new Bundle();
        args.putLong(PASS_CALENDAR_ID, calendarId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(PASS_CALENDAR_ID)) {
            calendarId = getArguments().getLong(PASS_CALENDAR_ID);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The embedded fragment gets a router built on the host activity, which must therefore be
        // a ParroBaseActivity. It replaces whatever is in bottom_container each time the view is
        // created.
        SwitchAccountFragment switchAccountFragment = SwitchAccountFragment.newInstance(new ApplicationActivityRouter((ParroBaseActivity) getActivity()));
        switchAccountFragment.setToolbarAction(ToolbarAction.HIDE_TOOLBAR);
        getChildFragmentManager().beginTransaction().replace(R.id.bottom_container, switchAccountFragment).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // toolbarTitle is set up by the base class during super.onCreateView, so the title can
        // only be set after that call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        toolbarTitle.setText("Account wisselen?");

        return view;
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.fragment_bottom_switch_account;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
