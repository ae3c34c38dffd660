/*
 * Stand-in for the WebEngage SDK's PushNotificationData (com.webengage:android-sdk, not served): the
 * data of one push; only its timer style (whose time zone: "USER" or "ACCOUNT") is used by the app.
 */
package com.webengage.sdk.android.actions.render;

public class PushNotificationData {
    private final TimerStyleData timerStyleData;

    public PushNotificationData(TimerStyleData timerStyleData) {
        this.timerStyleData = timerStyleData;
    }

    public TimerStyleData getTimerStyleData() {
        return timerStyleData;
    }

    /** The countdown-timer style of a push: which time zone its end time is given in. */
    public static class TimerStyleData {
        private final String timeZone;

        public TimerStyleData(String timeZone) {
            this.timeZone = timeZone;
        }

        public String getTimeZone() {
            return timeZone;
        }
    }
}
