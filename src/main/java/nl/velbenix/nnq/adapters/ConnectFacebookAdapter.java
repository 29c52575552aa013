/*
 * Shows one fixed list row from the connect-Facebook layout; the base adapter builds it, and a tap
 * on it goes to the Listener given at construction.
 */
package nl.velbenix.nnq.adapters;

import android.content.Context;
import android.view.View;

import nl.obrorex.codex.adapters.StaticViewAdapter;
import nl.velbenix.nnq.R;

public class ConnectFacebookAdapter extends StaticViewAdapter {

  // Interface
  public interface Listener {
    public void onConnectFacebook();
  }
  
  // Members
  private final Listener mListener;
  
  // Constructor
  public ConnectFacebookAdapter(Context context, Listener listener) {
    super(context, R.layout.list_item_connect_facebook);
    mListener = listener;
  }
  
  // Methods
  @Override
  protected View createView(Context context) {
    View view = super.createView(context);
    // Each view made here sends taps to onConnectFacebook; mListener is called with no null check,
    // so it must be non-null.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mListener.onConnectFacebook();
      }
    });
    return view;
  }
  
}
