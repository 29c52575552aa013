/*
 * Adapter that renders FacebookUser rows with an avatar, a name and an invite button, and forwards
 * button taps to its Listener with that row's user.
 */
package nl.velbenix.nnq.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.util.List;

import nl.velbenix.nnq.R;

public class FacebookUserAdapter extends ArrayAdapter<FacebookUser> {

    private final Listener mListener;
    private final int mLayoutResource;

    public FacebookUserAdapter(Context context, int resource, List<FacebookUser> objects, Listener listener) {

        super(context, resource, objects);

        mLayoutResource = resource;
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {

            // A new row is inflated only when none is recycled; with a null parent, the root
            // layout parameters of the row layout are not applied.
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutResource, null);
        }

        final FacebookUser facebook_user = getItem(position);

        SmartImageView avatar = (SmartImageView)convertView.findViewById(R.id.avatar);
        // pic_square may be null; FacebookRequests.getFriends never sets it.
        avatar.setImageUrl(facebook_user.pic_square);

        TextView nickname = (TextView)convertView.findViewById(R.id.nickname);
        nickname.setText(facebook_user.name);

        Button button = (Button)convertView.findViewById(R.id.button_invite);
        // The click listener is set again on every bind, so a recycled row invites its current
        // user.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mListener.inviteFacebookFriend(facebook_user);
            }
        });

        return convertView;
    }

    public interface Listener {

        void inviteFacebookFriend(FacebookUser user);
    }
}
