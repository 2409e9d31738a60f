/*
 * Runs a one-off demonstration on a view after a delay chosen by the subclass. startDemo() checks
 * shouldExecuteDemo(); if true, a CountDownTimer lasting getStartDelayMillis() posts a task to the
 * view's queue that calls onBeforeStartDemo, startDemo(component) and onAfterDemo in that order.
 * The hooks default to doing nothing and the delay to 0 ms.
 */
package nl.brabezo.geon.parrocomlib.component.demo;

import android.os.CountDownTimer;
import android.view.View;

public abstract class BaseDemo<DEMOTYPE extends View> {

    private DEMOTYPE demoComponent;

    private CountDownTimer countDownTimer;

    public BaseDemo(DEMOTYPE demoComponent) {
        this.demoComponent = demoComponent;
    }

    protected abstract boolean shouldExecuteDemo();

    protected abstract void startDemo(DEMOTYPE demoComponent);

    protected void onBeforeStartDemo(DEMOTYPE component) {

    }

    protected void onAfterDemo(DEMOTYPE component) {

    }

    protected int getStartDelayMillis() {
        return 0;
    }

    public void startDemo() {
        if (shouldExecuteDemo()) {
            // Duration and tick interval are equal, so only onFinish does any work.
            countDownTimer = new CountDownTimer(getStartDelayMillis(), getStartDelayMillis()) {
                public void onTick(long millisUntilFinished) { }

                public void onFinish() {
                    demoComponent.post(new Runnable() {
                        @Override
                        public void run() {
                            onBeforeStartDemo(demoComponent);

                            startDemo(demoComponent);

                            onAfterDemo(demoComponent);
                        }
                    });
                }
            };

            countDownTimer.start();
        }
    }

    public void cancel() {
        // The timer stays null until a demo has been scheduled.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

}
