package com.quadarix.mapssdk;

import android.util.Log;

/***************************************************************

 -  Messages are only logged while debug mode is enabled.
 -  The "Log" family of functions logs debug messages.
 -  The "LogE", "LogI" and "LogW" functions log error, info
 -  and warning messages.

 ***************************************************************/
public class Logger {

    /**
     * Priority constant for debug messages.
     */
    public static final int DEBUG = Log.DEBUG;

    /**
     * Priority constant for info messages.
     */
    public static final int INFO = Log.INFO;

    /**
     * Priority constant for warning messages.
     */
    public static final int WARN = Log.WARN;

    /**
     * Priority constant for error messages.
     */
    public static final int ERROR = Log.ERROR;

    /**
     * Priority constant for assertions.
     */
    public static final int ASSERT = Log.ASSERT;

    /**
     * startTimer writes the start time here, and stopTimer overwrites it with the elapsed time.
     * startTimer has to run again before the next stopTimer.
     */
    private static long timerStartMillis;

    /**
     * Public and mutable; it is prepended to every tag and to assertion output.
     */
    public static String GENERAL_TAG = "MI_SDK_";

    private static int logLevel = Log.DEBUG;
    /**
     * Off by default, so every Log* and Assert call does nothing until useDebug(true).
     */
    private static boolean debugEnabled = false;

    public static void Assert(boolean condition){
        if(debugEnabled && !condition) {
            // The prefix becomes the assertion message. Like the other overload, this throws
            // AssertionError only in debug mode.
            Logger.Assert(condition, "" + GENERAL_TAG);
        }
    }

    public static void Log(String tag, String msg) {
        if(debugEnabled) Log.d(GENERAL_TAG + tag, msg);
    }

    public static void LogE(String tag, String msg) {
        if(debugEnabled) Log.e(GENERAL_TAG + tag, msg);
    }

    public static void LogI(String tag, String msg) {
        if(debugEnabled) Log.i(GENERAL_TAG + tag, msg);
    }

    public static void LogW(String tag, String msg) {
        if(debugEnabled) Log.w(GENERAL_TAG + tag, msg);
    }

    @Deprecated
    public static void SetLoglevel(int level){
        logLevel = level;
    }

    public static boolean isDebugMode() {
        return debugEnabled;
    }

    /**
     * Takes effect for every later message, including assertions.
     */
    public static void setCustomTagPrefix(String prefix) {
        GENERAL_TAG = prefix;
    }

    @Deprecated
    public static void startTimer(){
        timerStartMillis = System.currentTimeMillis();
    }

    @Deprecated
    public static void stopTimer(String msg){
        timerStartMillis = System.currentTimeMillis() - timerStartMillis;
        if(msg != null){
            //retrieving info about the line where stopTimer is called
            AssertionError er = new AssertionError(msg);
            String stackTrace = Log.getStackTraceString(er);
            // Takes the third line of the trace, the frame that called stopTimer, starting at its
            // leading newline and dropping its last character.
            String where = stackTrace.substring(
                    stackTrace.indexOf('\n', stackTrace.indexOf('\n', 0) + 1),
                    stackTrace.indexOf('\n', stackTrace.indexOf('\n',
                            stackTrace.indexOf('\n', 0) + 1) + 1) - 1);
            String output = where + ": "+msg;

            // Printed with System.out whether or not debug mode is on.
            System.out.println(output);
        }
    }

    /**
     * If debug mode is enabled and the condition is false, prints the message and
     * a stack trace and throws an AssertionError.
     * @param condition the condition that is expected to hold
     * @param msg the message of the assertion
     */
    public static void Assert(boolean condition, String msg) {
        if(debugEnabled) {
            if (!condition) {
                AssertionError er = new AssertionError(msg);
                System.out.println(GENERAL_TAG + "ASSERT FAIL: " + msg);
                System.out.println(GENERAL_TAG + Log.getStackTraceString(er));
                // With debug on, callers get this AssertionError after the message and trace are
                // printed.
                throw er;
            }
        }
    }

    public static void useDebug(boolean use_debug) {
        debugEnabled = use_debug;
    }
}
