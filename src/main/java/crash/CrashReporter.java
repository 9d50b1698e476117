package crash;

import reporting.ErrorReporter;

/**
 * Records uncaught exceptions, then hands them on to the handler that was installed before.
 */
public final class CrashReporter {

    /**
     * Guarded by this.
     */
    private boolean started;

    public synchronized void start() {
        // A second start returns here, so the handler is never wrapped twice and a crash is never
        // recorded twice.
        if (started) {
            return;
        }
        started = true;
        // The earlier handler is captured before replacement so the chain continues.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // The crash is recorded before handing on, since the earlier handler may end the
            // process.
            ErrorReporter.getInstance().recordException(throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
