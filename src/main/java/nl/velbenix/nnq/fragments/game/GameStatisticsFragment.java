/*
 * Loads the current session's game statistics against each opponent and shows them as a list with
 * totals. requestData runs once the views are bound. It empties the local UserStatistic table,
 * shows a progress dialog and starts a RestToSqlitePersister that maps the response's "stats"
 * entry to UserStatistic. Both listener callbacks hide the dialog. On success fillList reads the
 * table back into the views; on failure an error dialog is shown.
 */
package nl.velbenix.nnq.fragments.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.image.SmartImageView;

import java.sql.SQLException;
import java.util.List;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.sqlite.RestToSqlitePersister;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.fragments.LoginFragment;
import nl.velbenix.nnq.models.UserStatistic;
import nl.velbenix.nnq.rest.requests.user.UserStatisticsRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_game_statistics)
public class GameStatisticsFragment extends LoginFragment {

    @ViewById(R.id.list)
    protected ViewGroup mList;

    @ViewById(R.id.wins)
    protected TextView mWins;

    @ViewById(R.id.losses)
    protected TextView mLosses;

    @AfterViews
    public void requestData() {
        UserStatisticsRequest request = new UserStatisticsRequest(getActivity(), getLoginService().getSession());
        RestToSqlitePersister persister = new RestToSqlitePersister(request, getDatabaseHelper().getWritableDatabase());

        showProgressDialog(R.string.progress_dialog_loading);

        try {
            // A delete builder with no where clause removes every row. Without it, rows left from
            // an earlier load would also be listed by the queryForAll in fillList. A failure here
            // is only logged, and the request still goes ahead.
            Dao<UserStatistic, Integer> dao = getDatabaseHelper().getDao(UserStatistic.class);
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        persister.addMapping("stats", UserStatistic.class, new RestToSqlitePersister.ResultListener() {
            @Override
            public void onUpdateSuccess(Class<?> cls, Object[] ids) {
                hideProgressDialog();
                fillList();
            }

            @Override
            public void onUpdateFailure(Class<?> cls, CustomError error) {
                hideProgressDialog();
                ErrorDialogs.show(getActivity(), R.string.error_updating_game_statistics, error);
            }
        });

        // The dialog shown above stays up until one of the two callbacks runs.
        persister.execute();
    }

    private void fillList() {
        try {
            Dao<UserStatistic, Integer> dao = getDatabaseHelper().getDao(UserStatistic.class);
            // Reads back whatever the table holds when the success callback fires, so the list
            // reflects the local copy rather than the raw response.
            List<UserStatistic> list = dao.queryForAll();

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            int total_wins = 0;
            int total_losses = 0;

            for (UserStatistic stat : list) {
                // Each item is inflated without a parent and only attached by the addView at the
                // end of the loop.
                View view = inflater.inflate(R.layout.list_item_game_statistic, null);

                SmartImageView image_view = (SmartImageView) view.findViewById(R.id.avatar);
                image_view.setImageUrl(stat.opponent.avatar);

                TextView wins = (TextView) view.findViewById(R.id.wins);
                wins.setText(Integer.toString(stat.wins));

                TextView losses = (TextView) view.findViewById(R.id.losses);
                losses.setText(Integer.toString(stat.losses));

                TextView nickname = (TextView) view.findViewById(R.id.nickname);
                nickname.setText(stat.opponent.nickname);

                // The header totals are plain sums over all rows. For rows of 3 wins/1 loss and 2
                // wins/4 losses, the header shows 5 and 5. An empty table adds no items and shows
                // 0 and 0.
                total_wins += stat.wins;
                total_losses += stat.losses;

                mList.addView(view);
            }

            mWins.setText(Integer.toString(total_wins));
            mLosses.setText(Integer.toString(total_losses));
        } catch (SQLException e) {
            // If the read fails, the list and the header totals are left as they were.
            e.printStackTrace();
        }
    }

    @Override
    public String getTrackableIdentifier() {
        return "highscore.multiplayer";
    }
}
