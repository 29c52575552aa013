/*
 * Fills list rows for games read through an OrmLite query, giving each game one of five row kinds
 * based on its type, its state and which player is local. getItemViewType picks the kind; newView
 * inflates the layout for that kind and bindView calls the bind method for it, so both rest on the
 * same choice for each game. The bind methods fill in the opponent's avatar and nickname and a
 * localized status text. Per kind, they also attach click, long-click or button listeners that
 * pass the game to the ActionListener. The local player and the listener are fixed at construction
 * and shared by every row.
 */
package nl.velbenix.nnq.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.loopj.android.image.SmartImageView;

import java.sql.SQLException;

import nl.obrorex.codex.adapters.OrmliteCursorAdapter;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.User;
import nl.velbenix.nnq.utils.localization.DateLocalizer;
import nl.velbenix.nnq.utils.localization.GameLocalizer;

public class GameCursorAdapter extends OrmliteCursorAdapter<Game> {
  

  // ViewType
  public static enum ViewType {
    /**
     * The ordinals serve as the adapter's view type ids, so reordering or adding constants changes
     * both the ids and the count that getViewTypeCount returns.
     */
    SINGLEPLAYER,
    MULTIPLAYER_LOCAL_INVITATION,
    MULTIPLAYER_REMOTE_INVITATION,
    MULTIPLAYER_PLAYING,
    MULTIPLAYER_FINISHED,
  }
  
  /**
   * Each callback gets the Game bound to the touched row; which callbacks a row can fire depends
   * on its kind.
   */
  public interface ActionListener {
    public void viewGame(Game game);
    public void acceptInvitation(Game game);
    public void declineInvitation(Game game);
    public void leaveGame(Game game);
  }
  
  // Members
  private final ActionListener mActionListener;
  /**
   * Its id is compared with each game's player_a to tell who sent an invitation and which player
   * is the opponent.
   */
  private final User mLocalPlayer;
  
  
  // Constructor
  public GameCursorAdapter(Context context, Dao<Game, Integer> dao, PreparedQuery<Game> query, 
      User local_player, ActionListener action_listener) throws SQLException {
    super(context, dao, query);
    mActionListener = action_listener;
    mLocalPlayer = local_player;
  }

  
  // Methods  
  @Override
  public int getViewTypeCount() {
    // This must cover every ordinal getItemViewType can return, because list views expect view
    // types from 0 to the count minus one.
    return(ViewType.values().length);
  }
  
  @Override
  public int getItemViewType(Game game) {
    int view_type;
    // For example, a PRE_GAME game with player_a id 3 and local id 5 gives
    // MULTIPLAYER_LOCAL_INVITATION; with player_a id 5 the local player sent it, giving
    // MULTIPLAYER_REMOTE_INVITATION.
    if (Game.Type.MULTIPLAYER.equals(game.type)) {
      switch (game.state) {
        case PRE_GAME: {
          // The local player must accept when the invitation came from the other player
          boolean local_must_accept = game.player_a.id != mLocalPlayer.id;
          view_type = (local_must_accept ? ViewType.MULTIPLAYER_LOCAL_INVITATION : ViewType.MULTIPLAYER_REMOTE_INVITATION).ordinal();
          break;
        }
        case PLAYING: {
          view_type = ViewType.MULTIPLAYER_PLAYING.ordinal();
          break;
        }
        // Any multiplayer state other than PRE_GAME and PLAYING is shown as finished.
        default: {          
          view_type = ViewType.MULTIPLAYER_FINISHED.ordinal();
        }
      }
    } else if (Game.Type.SINGLEPLAYER.equals(game.type)) {
      view_type = ViewType.SINGLEPLAYER.ordinal();
    } else {
      // A type that is neither multiplayer nor singleplayer, including null because equals is
      // called on the constant, falls back to the finished row.
      view_type = ViewType.MULTIPLAYER_FINISHED.ordinal();
    }
    return(view_type);
  }

  @Override
  public void bindView(View view, Context context, final Game game) {
    // The kind is computed again rather than read from the view. This relies on the list reusing a
    // view only for rows of the same view type, so the layout found here is the one newView
    // inflated for this kind.
    ViewType view_type = ViewType.values()[getItemViewType(game)];
    switch(view_type) {
      case SINGLEPLAYER: {
        bindSingleplayer(view, game);
        break;
      }
      case MULTIPLAYER_LOCAL_INVITATION: {
        bindMultiplayerLocalInvitation(view, game);
        break;
      }
      case MULTIPLAYER_REMOTE_INVITATION: {
        bindMultiplayerRemoteInvitation(view, game);
        break;
      }
      case MULTIPLAYER_PLAYING: {
        bindMultiplayerPlaying(view, game);
        break;
      }
      case MULTIPLAYER_FINISHED: {
        bindMultiplayerFinished(view, game);
        break;
      }
    }
  }
  
  @Override
  public View newView(Context context, final Game game, ViewGroup parent) {
    View view;
    // Inflating with a null parent means the layout's root parameters are not resolved against the
    // list.
    ViewType view_type = ViewType.values()[this.getItemViewType(game)];
    switch(view_type) {
      case SINGLEPLAYER: {
        view = LayoutInflater.from(context).inflate(R.layout.list_item_game_singleplayer, null);
        break;
      }
      case MULTIPLAYER_LOCAL_INVITATION: {
        view = LayoutInflater.from(context).inflate(R.layout.list_item_game_multiplayer_invitation, null);
        break;
      }
      case MULTIPLAYER_REMOTE_INVITATION: {
        // Remote invitations reuse the playing layout, which is why
        // bindMultiplayerRemoteInvitation can fill a time_left view.
        view = LayoutInflater.from(context).inflate(R.layout.list_item_game_multiplayer_playing, null);
        break;
      }
      case MULTIPLAYER_PLAYING: {
        view = LayoutInflater.from(context).inflate(R.layout.list_item_game_multiplayer_playing, null);
        break;
      }
      case MULTIPLAYER_FINISHED:
      // The default branch lets the compiler treat view as assigned on every path through this
      // switch over an enum.
      default : {
        view = LayoutInflater.from(context).inflate(R.layout.list_item_game_multiplayer_finished, null);
        break;
      }
    }
    return(view);
  }
  

  
    
  /**
   * Invitation rows act only through their accept and refuse buttons; the row itself gets no click
   * listener here.
   */
  private void bindMultiplayerLocalInvitation(View view, final Game game) {
    bindAvatar(view, R.id.avatar, game);
    bindNickname(view, R.id.opponent_name, game);
    
    TextView game_state_view = (TextView) view.findViewById(R.id.game_state);
    
    ImageButton accept_invitation_button = (ImageButton) view.findViewById(R.id.image_button_accept_invitation);
    ImageButton refuse_invitation_button = (ImageButton) view.findViewById(R.id.image_button_refuse_invitation);
    
    // Set text
    String game_state_text = GameLocalizer.getGameStatus(mContext, mLocalPlayer, game);
    game_state_view.setText(game_state_text);    
    
    // Set clickability of buttons
    accept_invitation_button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View button) {
        mActionListener.acceptInvitation(game);
      }
    });
    refuse_invitation_button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View button) {
        mActionListener.declineInvitation(game);
      }
    });
  }
  
  /**
   * The local player sent this invitation, so there is nothing to accept; the only action is a
   * long press to leave.
   */
  private void bindMultiplayerRemoteInvitation(View view, final Game game) {
    bindAvatar(view, R.id.avatar, game);
    bindNickname(view, R.id.opponent_name, game);
    
    TextView game_state_view = (TextView) view.findViewById(R.id.game_state);
    TextView time_left_view = (TextView) view.findViewById(R.id.time_left);
    
    String time_left = DateLocalizer.getTimeLeft(game.expire_time);
    time_left_view.setText(time_left);
    
    // Determine and set text
    String game_state_text = GameLocalizer.getGameStatus(mContext, mLocalPlayer, game);
    game_state_view.setText(game_state_text);
    
    // Set click listeners
    view.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        mActionListener.leaveGame(game);
        // Returning true marks the long press as handled, so the view does not also deliver a
        // click.
        return(true);
      }
    });
  }
  
  /**
   * Singleplayer rows have no opponent; the title comes from sp_game_info, which must be non-null
   * for these games.
   */
  private void bindSingleplayer(View view, final Game game) {
    TextView title_view = (TextView) view.findViewById(R.id.title);
    TextView subtitle_view = (TextView) view.findViewById(R.id.subtitle);
    title_view.setText(game.sp_game_info.name);
    
    // Set text
    String status = GameLocalizer.getGameStatus(view.getContext(), mLocalPlayer, game);
    subtitle_view.setText(status);
    
    // Set click listeners
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        mActionListener.viewGame(game);
      }
    });
    // Leaving is offered only while the game is being played; rows in other states get no long
    // press listener, and a recycled row drops the one an earlier bind set.
    view.setOnLongClickListener(null);
    if (Game.State.PLAYING.equals(game.state)) {
      view.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
          mActionListener.leaveGame(game);
          return(true);
        }
      });
    }
  }
  
  /**
   * A running game offers both viewing and leaving, while a finished one offers only viewing.
   */
  private void bindMultiplayerPlaying(View view, final Game game) {
    bindAvatar(view, R.id.avatar, game);
    bindNickname(view, R.id.opponent_name, game);
    
    TextView game_state_view = (TextView) view.findViewById(R.id.game_state);
    TextView time_left_view = (TextView) view.findViewById(R.id.time_left);   
    
    String time_left = DateLocalizer.getTimeLeft(game.expire_time);
    time_left_view.setText(time_left);
    
    // Determine and set text
    String game_state_text = GameLocalizer.getGameStatus(mContext, mLocalPlayer, game);
    game_state_view.setText(game_state_text);
    
    // Set click listeners
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        mActionListener.viewGame(game);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        mActionListener.leaveGame(game);
        return(true);
      }
    });
  }
  
  private void bindMultiplayerFinished(View view, final Game game) {
    bindAvatar(view, R.id.avatar, game);
    bindNickname(view, R.id.opponent_name, game);
    
    TextView game_state_view = (TextView) view.findViewById(R.id.game_state);
      
    // Determine and set text
    String game_state_text = GameLocalizer.getGameStatus(mContext, mLocalPlayer, game);
    game_state_view.setText(game_state_text);
    
    // Set click listeners
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        mActionListener.viewGame(game);
      }
    });
  }
  
  /**
   * The opponent is whichever player is not local: with local id 7 and player_a id 7 it is
   * player_b, otherwise player_a. player_b may be null, and then the default avatar shows, just as
   * it does for an opponent with no avatar URL.
   */
  private void bindAvatar(View view, int view_id, Game game) {
    SmartImageView avatar_view = (SmartImageView) view.findViewById(view_id);
    
    // Determine and set the correct avatar
    User opponent = mLocalPlayer.id == game.player_a.id 
        ? game.player_b 
        : game.player_a;
    if (opponent != null && opponent.avatar != null) {
      avatar_view.setImageUrl(opponent.avatar);
    } else {
      // The default image is set explicitly because a reused row would otherwise keep the previous
      // game's avatar.
      avatar_view.setImageResource(R.drawable.default_avatar);
    }
  }
  
  private void bindNickname(View view, int view_id, Game game) {
    TextView opponent_text_view = (TextView) view.findViewById(view_id);
    
    // Determine the corresponding opponent player
    User opponent;
    // This is the same choice as in bindAvatar; player_a must be non-null, as its id is read
    // without a check.
    opponent = mLocalPlayer.id == game.player_a.id 
        ? game.player_b 
        : game.player_a;
    boolean has_opponent = opponent != null;
    
    // Determine and set the string to another player, if none is specified this is defaulted to 'Random player' 
    opponent_text_view.setText(has_opponent ? opponent.nickname : mContext.getString(R.string.random_player_name_placeholder));
    
  }

  
}
