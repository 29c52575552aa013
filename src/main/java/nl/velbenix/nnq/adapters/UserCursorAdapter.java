package nl.velbenix.nnq.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.loopj.android.image.SmartImageView;

import java.sql.SQLException;

import nl.obrorex.codex.adapters.OrmliteCursorAdapter;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.models.User;

/**
 * Lists users with one shared layout; the action button plays with friends and adds strangers.
 */
public class UserCursorAdapter extends OrmliteCursorAdapter<User> {
  
  // Interface
  public interface Listener {
    public void addFriend(User user);
    public void playGame(User user);
    public void removeFriend(User user);
  }
  
  // Members
  private final Listener mActionListener;
  
  
  // Constructor
  public UserCursorAdapter(Context context, Dao<User, Integer> dao, PreparedQuery<User> query, Listener action_listener) throws SQLException {
    super(context, dao, query);
    mActionListener = action_listener;
  }
  
  
  // Methods
  @Override
  public void bindView(View view, Context context, final User user) {
    // Nickname
    TextView nickname_view = (TextView) view.findViewById(R.id.nickname);
    nickname_view.setText(user.nickname);
    
    // Set the avatar, or the default one if the user has none
    SmartImageView avatar_view = (SmartImageView) view.findViewById(R.id.avatar);
    final Button button = (Button) view.findViewById(R.id.action);
    
    if (user.avatar != null ) {
      avatar_view.setImageUrl(user.avatar);
    } else {
      avatar_view.setImageResource(R.drawable.default_avatar);
    }
    
    // Only an NNQ friend's row gets a long press, so a recycled row drops the one an earlier bind set
    view.setOnLongClickListener(null);
    
    // Set the state of the button, either add or play as friend or stranger
    if(User.Type.FACEBOOK_FRIEND.equals(user.type) || User.Type.NNQ_FRIEND.equals(user.type)) {
      bindViewFriend(view, button, user);
    } else {
      bindViewStranger(button, user);
    }
    
  }
  
  @Override
  public View newView(Context context, User user, ViewGroup parent) {
    View view = LayoutInflater.from(context).inflate(R.layout.list_item_user, null);
    return(view);
  }

  /**
   * Bind a view for a user marked as friend. Add long click listener to send 'remove friend' action for NNQ users. 
   */
  private void bindViewFriend(View view, Button button, final User user) {
    button.setText(R.string.button_play);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        mActionListener.playGame(user);
      }
    });
    // Only NNQ friends can be removed; Facebook friends get the play button but no long press.
    if (User.Type.NNQ_FRIEND.equals(user.type)) {
      // Removal goes through a yes/no dialog; choosing no only closes it.
      view.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
          // The dialog is built from the adapter's context, so that context must be able to show a
          // dialog.
          new AlertDialog.Builder(mContext)
            .setMessage(R.string.dialog_text_remove_friend_confirmation)
            .setNegativeButton(R.string.button_no, null)
            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                mActionListener.removeFriend(user);
              }
            }).show();
          // Returning true consumes the long press so no ordinary click follows it.
          return(true);
        }
      });
    }
  }
  
  /**
   * Bind the button for a user marked as stranger.
   */
  private void bindViewStranger(Button button, final User user) {
    button.setText(R.string.button_add);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        mActionListener.addFriend(user);
      }
    });
  }

}
