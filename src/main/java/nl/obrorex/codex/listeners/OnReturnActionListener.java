/*
 * Turns an editor action into one onReturnAction call. That happens either for the keyboard's Done
 * action with no key event, or for a key event sent with IME_NULL, such as Enter; any other case
 * returns false, leaving it unhandled.
 */
package nl.obrorex.codex.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public abstract class OnReturnActionListener implements TextView.OnEditorActionListener {
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent event){
    if (event == null) {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        onReturnAction(textView);
      } else {
        return false;
      }
    } else if (actionId == EditorInfo.IME_NULL) {
      // Only the down event counts, so a key press, which also sends an up event, fires
      // onReturnAction once.
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        onReturnAction(textView);
      } else {
        return false;
      }
    } else {
      return false;
    }

    return true;
  }

  public abstract void onReturnAction(TextView textView);
}
