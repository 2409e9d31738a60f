/*
 * Shows the login-type screen, whose teacher and parent buttons forward to a listener taken from
 * the router, and keeps an environment picker hidden until the device is shaken. While the
 * fragment is resumed, accelerometer readings reach onSensorChanged; two counted shakes post a
 * LoadEnvironment event and reveal the spinner. The spinner is filled from EnvironmentRepo, and
 * choosing an entry stores it as the current environment and resets every API dispenser. An
 * EnvironmentResponseEvent from the bus refreshes the adapter and shows a short toast for success
 * or failure.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.animation.Animator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.LoginApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.LoginParentApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.RestApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.RestIdpApiDispenser;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.EnvironmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadEnvironment;
import nl.brabezo.geon.parrocomlib.model.ParroEnvironment;
import nl.brabezo.geon.parrocomlib.repo.EnvironmentRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

public class LoginTypeFragment extends ParroBaseFragment implements SensorEventListener {

    /**
     * Window after the last counted shake in which another shake adds to the count; a shake
     * arriving later starts the count again from zero.
     */
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;
    /**
     * Minimum gap between counted shakes, so that one physical shake producing several strong
     * readings in a row counts only once.
     */
    private static final int SHAKE_SLOP_TIME_MS = 500;
    /**
     * Acceleration magnitude, in multiples of standard gravity, that a reading must exceed to
     * count as a shake; a device at rest reads about 1.
     */
    private static final double SHAKE_THRESHOLD_GRAVITY = 2.7f;
    /**
     * The router cast to the listener interface; setListener sets it, detachListener clears it,
     * and both button handlers call it.
     */
    private OnFragmentInteractionListener mListener;
    private ArrayAdapter<ParroEnvironment> environmentAdapter;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    /**
     * Time in milliseconds of the last counted shake; 0 means none, so the slop check cannot block
     * the first shake after a reveal.
     */
    private long mShakeTimestamp;
    private int mShakeCount;
    /**
     * Environment list behind the adapter; the selection listener indexes into it with the spinner
     * position.
     */
    private List<ParroEnvironment> parroEnvironments;
    private Spinner spinner;

    public LoginTypeFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment and hands it the router, from which setListener later takes the
     * OnFragmentInteractionListener.
     */
    public static LoginTypeFragment newInstance(BaseActivityRouter router) {
        LoginTypeFragment fragment = new LoginTypeFragment();

        fragment.setActivityRouter(router);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sensor is looked up once here so that onResume only has to register; without a
        // sensor manager or accelerometer no readings arrive and the spinner is never revealed.
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (null != mSensorManager) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.login_as_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLoginAsTeacher();
            }
        });

        final View loginAsParentButton = view.findViewById(R.id.login_as_parent);
        loginAsParentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment and the clicked button, which the listener receives as the
                // shared view.
                mListener.onLoginAsParent(LoginTypeFragment.this, loginAsParentButton);
            }
        });
        // Until this is set, onSensorChanged ignores every reading; reveal later fills and shows
        // this spinner.
        spinner = view.findViewById(R.id.spinner);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_login_type;
    }

    @Override
    protected void setListener(BaseActivityRouter router) {
        mListener = (OnFragmentInteractionListener) router;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        /* register SensorEventListener */
        if (null != mSensorManager && null != mAccelerometer) {
            // Registered here and removed in onPause, so readings arrive only while the fragment
            // is in the foreground, at the SENSOR_DELAY_UI rate.
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mSensorManager) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (spinner == null) {
            return;
        }

        // Once the spinner has been revealed, further shakes do nothing.
        if (spinner.getVisibility() == View.VISIBLE) {
            return;
        }

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Dividing by GRAVITY_EARTH (about 9.81) puts each axis in g; readings (0, 0, 9.81) give a
        // gForce of 1.0, while (20, 15, 9.81) give sqrt(2.04² + 1.53² + 1²) ≈ 2.74, just over the
        // 2.7 threshold.
        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce will be close to 1 when there is no movement.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // shakes closer together than SHAKE_SLOP_TIME_MS are ignored
            if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            // reset the shake count after SHAKE_COUNT_RESET_TIME_MS
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                mShakeCount = 0;
            }

            // Example: a first shake at time T counts 1, one at T+400 is dropped by the slop
            // check, one at T+800 counts 2 and triggers the reveal; a second shake only at T+3500
            // would instead reset the count to 0 and then count 1.
            mShakeTimestamp = now;
            mShakeCount++;

        }

        // Checked on every reading, not only on shakes; after two counted shakes it requests
        // environments, reveals the spinner and clears both counters.
        if (mShakeCount > 1) {
            // The response comes back on the bus and is handled in onEnvironmentsLoaded.
            BusProvider.getInstance().post(new LoadEnvironment());
            reveal(spinner);
            mShakeTimestamp = 0;
            mShakeCount = 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Revealing a given view
     * Used to reveal a hidden spinner box that normally allows you to toggle environments.
     */
    private void reveal(View myView) {
        // Check if the runtime version is at least Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // previously invisible view
            // get the center for the clipping circle
            int cx = myView.getLeft();
            // The reveal circle is centred at x = getLeft and at half the view height, and grows
            // from radius 0 to the larger of width and height.
            int cy = myView.getHeight() / 2;

            // get the final radius for the clipping circle
            float finalRadius = (float) Math.max(myView.getWidth(), myView.getHeight());

            // create the animator for this view (the start radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);

            // The view becomes visible before the animation starts, so the growing circle has
            // content to show.
            myView.setVisibility(View.VISIBLE);
            anim.start();
            Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (null != vibe && vibe.hasVibrator()) {
                // With repeat index -1 the pattern plays once: wait 100 ms, vibrate 100 ms, wait
                // 100 ms, vibrate 100 ms.
                long[] pattern = {100, 100, 100, 100};
                vibe.vibrate(pattern, -1);
            }
        } else {
            myView.setVisibility(View.VISIBLE);
        }

        //Retrieving environments.
        parroEnvironments = EnvironmentRepo.getInstance().getEnvironments();
        // The adapter wraps whatever list the repo holds at this moment; onEnvironmentsLoaded
        // later calls notifyDataSetChanged on it.
        environmentAdapter = new ArrayAdapter<>(getContext(), R.layout.item_environment, parroEnvironments);
        environmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(environmentAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the chosen environment, then calls resetEnvironment on each of the five
                // API dispensers.
                Constants.setEnvironment(parroEnvironments.get(i));
                LoginApiDispenserNoAuth.resetEnvironment();
                LoginParentApiDispenserNoAuth.resetEnvironment();
                RestApiDispenser.resetEnvironment();
                RestApiDispenserNoAuth.resetEnvironment();
                RestIdpApiDispenser.resetEnvironment();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Preselects the entry equal to the current environment, as found by indexOf.
        spinner.setSelection(parroEnvironments.indexOf(Constants.getCurrentEnvironment()));
    }

    @Subscribe
    public void onEnvironmentsLoaded(EnvironmentResponseEvent environmentResponseEvent) {
        // A null Retrofit error counts as success.
        if (environmentResponseEvent.getRetrofitError() == null) {
            Toast.makeText(getActivity(), "environments opgehaald", Toast.LENGTH_SHORT).show();
            environmentAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), "environments ophalen mislukt", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must be implemented by the router passed to newInstance, because setListener casts the
     * router to this type and the cast throws ClassCastException otherwise.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Login as a teacher
         */
        void onLoginAsTeacher();

        /**
         * Login as a parent
         *
         * @param from Fragment you came from
         */
        void onLoginAsParent(Fragment from, View sharedView);
    }
}
