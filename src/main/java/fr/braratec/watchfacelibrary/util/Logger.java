/*
 * Gates Android log output behind per-level flags read from boolean resources. init must run
 * first; until then every flag is false, so every log call is dropped. The three verbose levels
 * all write through Log.v and differ only in which flag allows them.
 */
package fr.braratec.watchfacelibrary.util;

import android.content.Context;
import android.util.Log;

import fr.braratec.watchfacelibrary.R;

public class Logger
{
    /**
     * The flags are static, so one init call applies to the whole process; a later init with
     * another Context overwrites all seven.
     */
    private static boolean vvvVerbose = false;
    private static boolean vvVerbose = false;
    private static boolean verbose = false;
    private static boolean debug = false;
    private static boolean info = false;
    private static boolean warning = false;
    private static boolean error = false;

    public static void init (Context context)
    {
        vvvVerbose = context.getResources ().getBoolean (R.bool.config_logger_vvverbose);
        vvVerbose  = context.getResources().getBoolean (R.bool.config_logger_vverbose);
        verbose    = context.getResources().getBoolean (R.bool.config_logger_verbose);
        debug      = context.getResources().getBoolean (R.bool.config_logger_debug);
        info       = context.getResources().getBoolean (R.bool.config_logger_info);
        warning    = context.getResources().getBoolean (R.bool.config_logger_warning);
        error      = context.getResources().getBoolean (R.bool.config_logger_error);
    }

    public static void logVvvVerbose (String tag, String message)
    {
        if (vvvVerbose)
        {
            Log.v (tag, message);
        }
    }

    public static void logVvVerbose (String tag, String message)
    {
        if (vvVerbose)
        {
            Log.v (tag, message);
        }
    }

    public static void logVerbose (String tag, String message)
    {
        if (verbose)
        {
            Log.v (tag, message);
        }
    }

    public static void logDebug (String tag, String message)
    {
        if (debug)
        {
            Log.d (tag, message);
        }
    }

    public static void logInfo (String tag, String message)
    {
        if (info)
        {
            Log.i (tag, message);
        }
    }

    /**
     * Each method checks its flag on every call, so the caller still builds the message string
     * even when it is dropped.
     */
    public static void logWarning (String tag, String message)
    {
        if (warning)
        {
            Log.w (tag, message);
        }
    }
}
