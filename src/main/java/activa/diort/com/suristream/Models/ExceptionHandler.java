package activa.diort.com.suristream.Models;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception with the screen it happened on, then hands it on to the handler that
 * was there before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity myContext;
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Activity context) {
        myContext = context;
        // This keeps whatever default handler exists when it is built. Create it before installing
        // it as the default, or it would hand crashes on to itself.
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Log.e("ExceptionHandler", "Crash in " + myContext.getClass().getSimpleName(), exception);
        if (previous != null) {
            previous.uncaughtException(thread, exception);
        }
    }
}
