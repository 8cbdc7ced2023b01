package im.crisp.client.external;

import android.util.Log;

/**
 * <p>
 *     Log verbosity of the chatbox SDK.
 * </p>
 */
public final class Logger {

    /**
     * Levels ordered from the least verbose to the most verbose, each with its android.util.Log
     * priority.
     */
    public enum Level {
        ERROR(Log.ERROR),
        WARN(Log.WARN),
        INFO(Log.INFO),
        DEBUG(Log.DEBUG),
        VERBOSE(Log.VERBOSE);

        final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        /**
         * @return whether this level is as verbose as the given level, or more
         */
        public boolean isAtLeast(Level level) {
            return ordinal() >= level.ordinal();
        }
    }

    private Logger() {
    }
}
