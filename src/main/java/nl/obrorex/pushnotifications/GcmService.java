package nl.obrorex.pushnotifications;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Service used to process Google Cloud Messaging compatible messages.
 *
 */
public class GcmService extends IntentService {

    private static final String sTag = "GcmService";


    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public GcmService() {
        // The string only names the worker thread.
        super("GcmIntentService");
    }


    /**
     * Plays the audio file placed in the application's bundle, or the default notification sound.
     * @param notificationIntent The received message's {@link PushNotificationIntent}.
     */
    private void processNotificationSound(PushNotificationIntent notificationIntent) {
        String sound = notificationIntent.getPushNotificationSound();
        // "default" is checked before the null test, so a null sound plays nothing at all.
        if ("default".equals(sound)) {
            playDefaultNotificationSound();
        } else if (sound != null) {
            // The sound name is resolved as a raw resource of this application; if it cannot be
            // played, the default sound is tried instead.
            String path = "android.resource://" + getPackageName() + "/raw/" + sound;
            Uri uri = Uri.parse(path);
            if (!playNotificationSound(uri)) {
                playDefaultNotificationSound();
            }
        }
    }


    /**
     * Plays the given sound on the notification stream, unless that stream is muted.
     * @param uri The sound to play.
     * @return False if the sound could not be loaded or played, true otherwise.
     */
    private boolean playNotificationSound(Uri uri) {
        boolean success = false;
        // The player is released when it completes, when it is not started, or when it fails.
        MediaPlayer media_player = new MediaPlayer();
        try {
            media_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            media_player.setDataSource(this, uri);
            AudioManager audio_manager = (AudioManager)getSystemService(AUDIO_SERVICE);
            // A muted notification stream skips playback but still counts as success, so no
            // fallback sound is tried.
            if (audio_manager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                media_player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                media_player.setLooping(false);
                media_player.prepare();
                media_player.start();
            } else {
                media_player.release();
            }
            success = true;
        } catch (Exception e) {
            media_player.release();
            e.printStackTrace();
        }
        return success;
    }


    /**
     * Plays the device's default notification sound if sounds are enabled.
     */
    private void playDefaultNotificationSound() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (!playNotificationSound(uri)) {
            Log.e(sTag, "failed to play default notification sound");
        }
    }


    /**
     * Creates an {@link Intent} that will be executed when the Android Notification containing the push message is
     * pressed in the notification drawer.
     * @param intent The push {@link Intent} that contains the received message.
     * @return {@link Intent} to execute when the notification is pressed.
     */
    protected Intent createLaunchIntent(PushNotificationIntent intent) {
        String package_name = getPackageName();
        // Null when the application has no launcher activity; callers then show no notification.
        Intent launch_intent = getPackageManager().getLaunchIntentForPackage(package_name);
        if (launch_intent != null) {
            // The action and extras are copied so the launched activity receives the push payload.
            launch_intent.setAction(intent.getAction());
            if (intent.getExtras() != null) {
                launch_intent.putExtras(intent.getExtras());
            }
        }
        return launch_intent;
    }


    /**
     * Factory for creating the PendingIntent that will be executed when the notification is pressed in the
     * notification drawer.
     * @param messageIntent The original {@link Intent} that came in from GCM.
     * @param launchIntent The {@link Intent} that should be executed when the notification is presed in the
     *                     notification drawer.
     * @return The {@link PendingIntent} that starts the launch intent.
     */
    protected PendingIntent createNotificationPendingIntent(PushNotificationIntent messageIntent,
                                                            Intent launchIntent) {
        // The notification identifier is the request code, so each notification gets its own
        // PendingIntent instead of reusing one with stale extras.
        return PendingIntent.getActivity(
                this,
                messageIntent.getPushNotificationIdentifier(),
                launchIntent,
                0);
    }


    /**
     * Handler for an incoming push notification message, checks if the main Activity can be created from the
     * application is push-notification capable, and a message is present in the push notification.
     * If both are true, a system notification message will be created from the push notification message.
     * @param intent The received {@link Intent}.
     */
    private final void processNotificationForLaunchIntent(PushNotificationIntent intent) {
        Intent launch_intent = createLaunchIntent(intent);
        String message = intent.getPushNotificationMessage();
        if (launch_intent != null && message != null) {
            PendingIntent content_intent = createNotificationPendingIntent(intent, launch_intent);
            // The application icon and label are used, so the application must define a label
            // resource.
            int notification_icon = getApplicationInfo().icon;
            String notification_title = getString(getApplicationInfo().labelRes);
            Notification notification = new Notification(notification_icon, message, System.currentTimeMillis());
            // Uses the pre-builder Notification API.
            notification.setLatestEventInfo(this, notification_title, message, content_intent);
            // automatically remove the notification from the drawer after it has been pressed
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager notification_manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // The per-message identifier keeps notifications from replacing each other in the
            // drawer.
            int identifier = intent.getPushNotificationIdentifier();
            notification_manager.notify(identifier, notification);
        }
    }


    /**
     * Handler for received push messages.
     * @param intent The received {@link Intent}.
     */
    protected void onReceivedMessage(Intent intent) {
        // Reads preferences from the shared manager, so initialize must already have run in this
        // process.
        if (!PushNotificationManager.shared().isReceivingEnabled()) {
            Log.d(sTag, "received message ignored because receiving is disabled");
        } else {
            // Building this intent increments the persisted identifier counter on each message.
            PushNotificationIntent push_notification_intent = new PushNotificationIntent(this, intent);
            processNotificationForLaunchIntent(push_notification_intent);
            processNotificationSound(push_notification_intent);
            // Broadcast after the notification and sound, using the action from
            // PushNotificationIntent.getAction; global, since open screens use registerReceiver.
            sendBroadcast(push_notification_intent);
        }
    }


    /**
     * Handler for received deleted messages.
     * Note that the provided argument is not an ordinary message, this message
     * can not contain any user-defined parameters, and only represents the 'deleted'
     * information.
     * @param intent The received {@link Intent}.
     */
    protected void onReceivedDeleted(Intent intent) {
        Bundle extras = intent.getExtras();
        // Called only when extras is non-empty, so extras is not null here.
        Log.i(sTag, "received deleted message: " + extras.toString());
    }


    /**
     * Handler for received error messages from the GCM service.
     * Note that the provided argument is not an ordinary message, but an error
     * description.
     * @param intent The received {@link Intent}.
     */
    protected void onReceivedError(Intent intent) {
        Bundle extras = intent.getExtras();
        Log.e(sTag, "received error: " + extras.toString());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String message_type = gcm.getMessageType(intent);
        Log.d(sTag, "onHandleIntent");
        // An empty extras bundle is skipped without dispatch, but the wake lock is still released
        // below.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(message_type)) {
                onReceivedError(intent);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(message_type)) {
                onReceivedDeleted(intent);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(message_type)) {
                onReceivedMessage(intent);
            } else {
                Log.w(sTag, "unhandled message type");
            }
        }
        // Must run on every path, or the wake lock taken by the receiver is held on.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


}
