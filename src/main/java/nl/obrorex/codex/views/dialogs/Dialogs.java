/*
 * Builds and shows plain alert dialogs with a message, an optional title and an OK button whose
 * null listener just dismisses. Every create overload ends in the string-message version, with
 * resource ids resolved through the context first. Each show overload builds through create and
 * displays at once, while create returns the builder so callers can add more before showing.
 */
package nl.obrorex.codex.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import nl.obrorex.codex.R;

/**
 * Some helper() for showing dialogs.
 */
public class Dialogs
{
    public static AlertDialog.Builder create(Context context, String message)
    {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .setPositiveButton(R.string.button_ok, null);
    }

    public static AlertDialog.Builder create(Context context, int stringResourceId)
    {
        return create(context, context.getString(stringResourceId));
    }

    public static AlertDialog.Builder create(Context context, String title, String message)
    {
        // setTitle returns the same builder, so the title is added to the one built by the message
        // overload.
        return create(context, message).setTitle(title);
    }

    public static AlertDialog.Builder create(Context context, int titleId, int messageId)
    {
        return create(context, context.getString(titleId), context.getString(messageId));
    }

    public static void show(Context context, String message)
    {
        create(context, message).show();
    }

    public static void show(Context context, int stringResourceId)
    {
        create(context, context.getString(stringResourceId)).show();
    }

    public static void show(Context context, int titleId, int messageId)
    {
        create(context, context.getString(titleId), context.getString(messageId)).show();
    }

    public static void show(Context context, String title, String message)
    {
        create(context, title, message).show();
    }
}
