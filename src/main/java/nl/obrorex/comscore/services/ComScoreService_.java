/*
 * Singleton subclass of ComScoreService that wires its context and moves sendEvent onto a
 * background executor. getInstance_ creates the one instance on first call with the application
 * context, copies that context into mRootContext and then runs onAfterInject, so the comScore
 * library is configured before any event. sendEvent returns at once; the parent's work runs later
 * on BackgroundExecutor, and any Throwable it throws, including configuration validation failures,
 * goes to the default uncaught exception handler.
 */
package nl.obrorex.comscore.services;

import android.content.Context;

import java.util.Map;

import nl.obrorex.comscore.annotations.Nullable;
import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.data.ComScoreEventType;
import nl.obrorex.comscore.scripting.VariableProvider;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComScoreService_
    extends ComScoreService
{

    private Context context_;

    private ComScoreService_(Context context) {
        context_ = context;
    }

    public static ComScoreService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps the static instance from holding on to an Activity.
            instance_ = new ComScoreService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static ComScoreService_ instance_;

    private void init_() {
        mRootContext = context_;
        onAfterInject();
    }

    @Override
    public void sendEvent(final ComScoreConfiguration configuration, final ComScoreEventType type, final String name, final Map<String, String> labels, @Nullable final VariableProvider variableProvider) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ComScoreService_.super.sendEvent(configuration, type, name, labels, variableProvider);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
