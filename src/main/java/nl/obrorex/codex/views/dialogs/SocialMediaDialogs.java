package nl.obrorex.codex.views.dialogs;

import android.content.Context;
import android.content.Intent;

/**
 * Lets the user share a text through any app that accepts plain text.
 */
public class SocialMediaDialogs
{
    public static void show(Context context, String title, String message)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // createChooser shows the picker every time, even when the user has set a default app,
        // titled with the same title.
        context.startActivity(Intent.createChooser(intent, title));
    }
}
