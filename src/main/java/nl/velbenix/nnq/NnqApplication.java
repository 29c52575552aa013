/*
 * Runs once per process. It hands DatabaseHelper the configuration it needs before any getHelper
 * call, then starts the comScore tracker and push notifications with the push settings from
 * Constants.
 */
package nl.velbenix.nnq;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import nl.obrorex.codex.sqlite.DatabaseConfiguration;
import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.obrorex.pushnotifications.PushNotificationManager;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameRoundA;
import nl.velbenix.nnq.models.GameRoundAPlay;
import nl.velbenix.nnq.models.GameRoundC;
import nl.velbenix.nnq.models.GameRoundCPlay;
import nl.velbenix.nnq.models.GameRoundD;
import nl.velbenix.nnq.models.GameRoundDPlay;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.Session;
import nl.velbenix.nnq.models.SingleplayerInfo;
import nl.velbenix.nnq.models.User;
import nl.velbenix.nnq.models.UserStatistic;
import nl.velbenix.nnq.utils.ComscoreTracker;

/**
 * Sets up the database, comScore and push once per process, before any activity or service runs.
 */
public class NnqApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first: the DatabaseHelper constructor reads this static configuration, so a
        // helper built before it is set would fail with a NullPointerException.
        DatabaseHelper.setDatabaseConfiguration(new DatabaseConfiguration() {
            @Override
            public int getModelVersion() {
                // Bump on every model change: the cached tables are then recreated.
                return 1;
            }

            @Override
            public String getDatabaseName() {
                // Changing this name opens a new, empty database file and leaves the old one in
                // place.
                return "nnq.db";
            }

            @Override
            public List<Class<?>> getModelClasses() {
                // Tables are created in this order and dropped in this order on upgrade. Every
                // persisted model must be listed, since onCreate only creates tables for these
                // classes.
                return Arrays.<Class<?>>asList(Session.class, User.class, Game.class,
                        GameRoundA.class, GameRoundAPlay.class, GameRoundC.class, GameRoundCPlay.class,
                        GameRoundD.class, GameRoundDPlay.class, GameSettings.class,
                        SingleplayerInfo.class, UserStatistic.class);
            }
        });

        ComscoreTracker.shared().initialize(this);
        PushNotificationManager.shared().initialize(this, Constants.sPushSenderId,
                Constants.sPushApiKey, Constants.sPushApiSecret, Constants.sPushServerUrl);
    }
}
