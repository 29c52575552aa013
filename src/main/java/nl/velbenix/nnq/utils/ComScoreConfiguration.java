/*
 * Supplies the fixed analytics settings that ComscoreTracker passes with each event: a pixel
 * endpoint, a publisher secret, a customer value and one shared set of labels.
 */
package nl.velbenix.nnq.utils;

import java.util.HashMap;
import java.util.Map;

import nl.obrorex.comscore.data.ComScoreEventType;

public class ComScoreConfiguration implements nl.obrorex.comscore.data.ComScoreConfiguration
{
	/**
	 * Static and shared by every instance, and getLabels returns this same map, so a caller that
	 * changes it changes the labels for all later events.
	 */
	private static final HashMap<String, String> sLabels = new HashMap<String, String>();

	static
	{
		sLabels.put("ns_site", "po-totaal");
		sLabels.put("name", "nationalenieuwsquiz.app.[action]");

		sLabels.put("potag1", "pototaal");
		sLabels.put("potag2", "nationalenieuwsquiz");
		sLabels.put("potag3", "kroncrv");
		sLabels.put("potag4", "ncrv");
		sLabels.put("potag5", "programma");
		sLabels.put("potag6", "audio");
		sLabels.put("potag7", "nporadio1");
		sLabels.put("potag8", "app");
		sLabels.put("potag9", "app");
	}

	@Override
	public String getPixelUrl()
	{
		return "http://b.scorecardresearch.com/b";
	}

	@Override
	public String getPublisherSecret()
	{
		return "YOUR_PUBLISHER_SECRET";
	}

	@Override
	public String getCustomerC2()
	{
		return "YOUR_CUSTOMER_C2";
	}

	@Override
	public Map<String, String> getLabels()
	{
		return sLabels;
	}

	@Override
	public boolean isAllowed(ComScoreEventType pEvent, Map<String, String> pLabels)
	{
		// Every event is permitted, whatever its type or labels.
		return true;
	}
}
