// Stand-in for DefenseCrash (com.android.tony.defenselib, not served): install hands every uncaught exception
// to the handler instead of ending the process. There is no safe mode here.
package com.android.tony.defenselib;

import com.android.tony.defenselib.handler.IExceptionHandler;

public final class DefenseCrash {

    private DefenseCrash() {
    }

    /** The library prepares its hooks here; the stand-in has nothing to prepare. */
    public static void initialize() {
    }

    public static void install(final IExceptionHandler handler) {
        // Unlike the library, the thread that threw still ends once this handler returns.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handler.onCaughtException(t, e, false);
            }
        });
    }
}
