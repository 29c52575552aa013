/*
 * Hides the soft keyboard on Done or Enter, using the input method service and the text view's
 * window token.
 */
package nl.obrorex.codex.listeners;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class OnReturnHideKeyboardActionListener extends OnReturnActionListener {
  @Override
  public void onReturnAction(TextView textView) {
    InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
  }
}
