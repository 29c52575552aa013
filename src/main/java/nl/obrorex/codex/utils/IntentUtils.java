package nl.obrorex.codex.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import nl.obrorex.codex.error.CustomError;

/**
 * Sends global broadcasts; safe to call from any thread.
 */
public class IntentUtils
{
    public static void broadcast(Context context, String action)
    {
        // Sent without a permission, so any receiver with a matching filter, in any app, gets it.
        context.sendBroadcast(new Intent(action));
    }

    /**
     * The error travels as the Parcelable extra "error".
     */
    public static void broadcast(Context context, String action, CustomError error)
    {
        Intent intent = new Intent(action);
        // The cast selects putExtra(String, Parcelable); receivers read it with
        // getParcelableExtra("error").
        intent.putExtra("error", (Parcelable) error);
        context.sendBroadcast(intent);
    }
}
