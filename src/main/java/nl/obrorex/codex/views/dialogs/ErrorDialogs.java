/*
 * Builds and shows alert dialogs for errors, always titled with the error_title string resource
 * and built through Dialogs.create. The overloads take the message as text or a resource id and
 * may add an exception, whose localized message is appended. The show overloads just build and
 * display.
 */
package nl.obrorex.codex.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import nl.obrorex.codex.R;

/**
 * Some utilities involving dialogs for displaying to the user.
 *
 */
public class ErrorDialogs
{
    public static AlertDialog.Builder createDialog(Context context, int stringResourceId)
    {
        return Dialogs.create(context,
                context.getString(R.string.error_title),
                context.getString(stringResourceId));
    }

    public static AlertDialog.Builder createDialog(Context context, String errorMessage)
    {
        return Dialogs.create(context,
                context.getString(R.string.error_title),
                errorMessage);
    }

    public static AlertDialog.Builder createDialog(Context context, String errorMessage, Exception exception)
    {
        // The message and the exception text are joined by a colon and a newline. "Save failed"
        // with an exception saying "disk full" reads "Save failed:" above "disk full", and a null
        // exception message appears as the word null.
        String description = errorMessage + ":\n" + exception.getLocalizedMessage();

        return Dialogs.create(context,
                context.getString(R.string.error_title),
                description);
    }

    public static AlertDialog.Builder createDialog(Context context, int errorMessageId, Exception exception)
    {
        return createDialog(context, context.getString(errorMessageId), exception);
    }

    public static void show(Context context, int stringResourceId)
    {
        createDialog(context, stringResourceId).show();
    }

    public static void show(Context context, String errorMessage)
    {
        createDialog(context, errorMessage).show();
    }

    public static void show(Context context, int errorMessageId, Exception exception)
    {
        String errorMessage = context.getString(errorMessageId);

        show(context, errorMessage, exception);
    }

    public static void show(Context context, String errorMessage, Exception exception)
    {
        createDialog(context, errorMessage, exception).show();
    }
}
