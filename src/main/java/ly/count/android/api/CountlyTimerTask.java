/*
 * Runs Countly.onTimer on the timer's thread each time this task's schedule fires.
 */
package ly.count.android.api;

import java.util.TimerTask;

class CountlyTimerTask extends TimerTask {
    final Countly countly;

    CountlyTimerTask(Countly countly) {
        this.countly = countly;
    }

    @Override
    public void run() {
        countly.onTimer();
    }
}
