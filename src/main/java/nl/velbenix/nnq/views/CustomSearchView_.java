/*
 * Concrete subclass of CustomSearchView that inflates view_custom_search into itself and binds
 * mEditText. Each constructor registers the instance with its own OnViewChangedNotifier. On its
 * first call, onFinishInflate inflates the layout and fires that notifier, which calls back into
 * onViewChanged to look up the field. The static build methods construct an instance and call
 * onFinishInflate directly, so a view created in code is ready to use; a view inflated from XML
 * gets that call from the framework.
 */
package nl.velbenix.nnq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import nl.velbenix.nnq.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomSearchView_
    extends CustomSearchView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes onFinishInflate inflate and bind only on its first call; later calls go straight to
     * the superclass. Without it, the layout's children would be added a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CustomSearchView_(Context context) {
        super(context);
        init_();
    }

    public CustomSearchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CustomSearchView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CustomSearchView build(Context context) {
        CustomSearchView_ instance = new CustomSearchView_(context);
        // Without this call a view made in code has no children and mEditText stays null, so
        // setListener would throw.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_custom_search, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in as the static current one so that the registration
        // attaches to it. It then restores the previous notifier, so that views being set up
        // around this one keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CustomSearchView build(Context context, AttributeSet attrs) {
        CustomSearchView_ instance = new CustomSearchView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CustomSearchView build(Context context, AttributeSet attrs, int defStyle) {
        CustomSearchView_ instance = new CustomSearchView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once, right after inflation. An editText id missing from the layout leaves the
        // field null, and a view that is not an EditText makes the cast throw.
        mEditText = ((EditText) hasViews.findViewById(R.id.editText));
    }

}
