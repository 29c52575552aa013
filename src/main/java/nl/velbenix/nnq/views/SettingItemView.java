/*
 * A settings row inflated by AndroidAnnotations from view_setting_item. Its Mode decides which of
 * the layout's title, button, toggle button and seek bar stay visible. The constructor only stores
 * the title and mode. showMode applies them once the views are injected. Callers attach behaviour
 * through the widgets the getters return.
 */
package nl.velbenix.nnq.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import nl.velbenix.nnq.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One settings row: a button carrying the title, or the title with a toggle button or a seek bar.
 */
@EViewGroup(R.layout.view_setting_item)
public class SettingItemView extends LinearLayout {

    public enum Mode {
        BUTTON, TOGGLE_BUTTON, SEEK_BAR
    }

    @ViewById(R.id.title)
    protected TextView mTitleView;
    @ViewById(R.id.button)
    protected Button mButton;
    @ViewById(R.id.toggle_button)
    protected ToggleButton mToggleButton;
    @ViewById(R.id.seek_bar)
    protected SeekBar mSeekBar;

    private final String mTitle;
    private final Mode mMode;

    /**
     * Only this programmatic constructor exists, so title and mode are fixed for the view's
     * lifetime.
     */
    public SettingItemView(Context context, String title, Mode mode) {
        super(context);
        mTitle = title;
        mMode = mode;
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @AfterViews
    protected void showMode() {
        mTitleView.setText(mTitle);
        mButton.setText(mTitle);
        // BUTTON mode puts the title on the button itself and hides the separate label. The other
        // two modes show the label beside their widget.
        mTitleView.setVisibility(mMode == Mode.BUTTON ? View.GONE : View.VISIBLE);
        mButton.setVisibility(mMode == Mode.BUTTON ? View.VISIBLE : View.GONE);
        mToggleButton.setVisibility(mMode == Mode.TOGGLE_BUTTON ? View.VISIBLE : View.GONE);
        mSeekBar.setVisibility(mMode == Mode.SEEK_BAR ? View.VISIBLE : View.GONE);
    }

    public Button getButton() {
        return mButton;
    }

    public ToggleButton getToggleButton() {
        return mToggleButton;
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }
}
