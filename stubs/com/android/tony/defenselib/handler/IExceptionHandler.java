// Stand-in for DefenseCrash (com.android.tony.defenselib, not served): the application's crash handler.
package com.android.tony.defenselib.handler;

public interface IExceptionHandler {

    void onCaughtException(Thread thread, Throwable throwable, boolean isSafeMode);

    void onEnterSafeMode();

    void onMayBeBlackScreen(Throwable e);
}
