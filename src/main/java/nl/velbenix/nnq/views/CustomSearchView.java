/*
 * Lays out a search field from the view_custom_search layout and turns the keyboard's search or
 * enter action into a callback that carries the typed text. The subclass CustomSearchView_ assigns
 * mEditText once the layout has been inflated. setListener uses that field straight away, so it
 * only works on a view whose layout is already inflated.
 */
package nl.velbenix.nnq.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.velbenix.nnq.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_custom_search)
public class CustomSearchView extends LinearLayout {
    public interface Listener {
        void onSearchQuery(String query);
    }

    /**
     * Null until the layout has been inflated and the lookup by id assigns it, so it must not be
     * used from the constructors.
     */
    @ViewById(R.id.editText)
    protected EditText mEditText;

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Installs an editor-action listener on the field, so each call replaces the previous one and
     * only the last Listener receives queries.
     */
    public void setListener(final Listener listener) {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the action when there is no key event, as for soft keyboard actions, or
                // on the key-down half of a hardware key press. This way one enter press gives one
                // query, not one for down and one for up.
                if (((event == null || (event.getAction() == KeyEvent.ACTION_DOWN)) &&
                        ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                                (actionId == EditorInfo.IME_NULL)))) {
                    if (v.getText() != null)
                        listener.onSearchQuery(v.getText().toString());
                    // Returning true consumes the action even when the text is null; any other
                    // action returns false, so the default handling still runs.
                    return true;
                }
                return false;
            }
        });
    }
}
