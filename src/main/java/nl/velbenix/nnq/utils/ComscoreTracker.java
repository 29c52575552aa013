/*
 * Keeps one process-wide tracker. Once initialized with a Context, it sends a start event and sets
 * live-only transmission with keep-alive, then sends a named view event for each track call. track
 * must not run before initialize, because the service field is null until then.
 */
package nl.velbenix.nnq.utils;

import android.content.Context;

import com.comscore.analytics.comScore;
import com.comscore.utils.TransmissionMode;

import nl.obrorex.comscore.data.ComScoreEventType;
import nl.obrorex.comscore.services.ComScoreService;
import nl.obrorex.comscore.services.ComScoreService_;

public class ComscoreTracker
{
	private static ComscoreTracker sTracker;

	private ComScoreService mComscoreService;
	private ComScoreConfiguration mComscoreConfiguration = new ComScoreConfiguration();


	private ComscoreTracker()
	{
	}

	/**
	 * Creates the instance lazily on the first call and returns that same one afterwards.
	 */
	public static ComscoreTracker shared()
	{
		if (sTracker == null)
		{
			sTracker = new ComscoreTracker();
		}
		return sTracker;
	}

	public void initialize(Context pContext)
	{
		mComscoreService = ComScoreService_.getInstance_(pContext);
		mComscoreService.event(mComscoreConfiguration, ComScoreEventType.START).send();

		comScore.allowLiveTransmission(TransmissionMode.DEFAULT);
		comScore.allowOfflineTransmission(TransmissionMode.DISABLED);
		comScore.setKeepAliveEnabled(true);

	}

	public void track(String pIdentifier)
	{
		mComscoreService.event(mComscoreConfiguration, ComScoreEventType.VIEW).setName(pIdentifier).send();
	}

}
