package nl.obrorex.pushnotifications;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * {@link WakefulBroadcastReceiver} that receives GCM messages, and forwards them to a {@link IntentService} class.
 *
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Only the class name is used, resolved inside this application's package when a message
     * arrives.
     */
    private final Class<? extends IntentService> mServiceClass;


    /**
     * Android instantiates manifest receivers through the no-argument constructor, so this one
     * picks GcmService.
     */
    public GcmBroadcastReceiver() {
        this(GcmService.class);
    }


    /**
     * The service must live in this application's package, since onReceive builds the component
     * from getPackageName().
     */
    public GcmBroadcastReceiver(Class<? extends IntentService> serviceClass) {
        mServiceClass = serviceClass;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify the service class that handles the message.
        ComponentName comp = new ComponentName(context.getPackageName(), mServiceClass.getName());
        // startWakefulService holds a wake lock until the service calls completeWakefulIntent with
        // this same intent.
        startWakefulService(context, (intent.setComponent(comp)));
        // Marks the ordered broadcast as handled.
        setResultCode(Activity.RESULT_OK);
    }


}
