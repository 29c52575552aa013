// Stand-in for appcompat-v7 ActionBar: passes the calls the app makes on to the platform android.app.ActionBar.
package android.support.v7.app;

public class ActionBar {

	private final android.app.ActionBar mActionBar;

	ActionBar(android.app.ActionBar actionBar) {
		mActionBar = actionBar;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		mActionBar.setHomeButtonEnabled(enabled);
	}

	public void setTitle(CharSequence title) {
		mActionBar.setTitle(title);
	}

	public void setTitle(int resId) {
		mActionBar.setTitle(resId);
	}

	public CharSequence getTitle() {
		return mActionBar.getTitle();
	}

	public void hide() {
		mActionBar.hide();
	}
}
