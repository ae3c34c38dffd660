/*
 * Stand-in for Google Play services' PendingResult (play-services-base): a result that the stand-ins
 * compute at once, so await() and setResultCallback hand it back straight away.
 */
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract R await();

    public abstract void setResultCallback(ResultCallback<? super R> callback);

    /** Stand-in only: a pending result that already holds its value. */
    public static <R extends Result> PendingResult<R> immediate(final R result) {
        return new PendingResult<R>() {
            @Override
            public R await() {
                return result;
            }

            @Override
            public void setResultCallback(ResultCallback<? super R> callback) {
                if (callback != null) callback.onResult(result);
            }
        };
    }
}
