package reporting;

import android.util.Log;

/**
 * Records failures the app caught or could not handle.
 */
public final class ErrorReporter {

    /**
     * Created at class load, so getInstance never returns null.
     */
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // Only writes to the log under tag "ErrorReporter", the tag FoundationTest reads.
        Log.e("ErrorReporter", "Recorded exception", throwable);
    }
}
