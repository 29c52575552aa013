/*
 * Sends page-view style tracking events: track() turns an identifier into a URL-friendly slug,
 * prefixes it with the namespace and a dot, logs it at debug level and passes it to the subclass's
 * trackView. Subclasses supply initialize and trackView; startTracking and stopTracking always
 * throw because only single events are supported.
 */
package nl.obrorex.codex.tracking;

import android.content.Context;

import java.text.Normalizer;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ComscoreTracker implements Tracker<String> {

	private static final Logger sLogger = LoggerFactory.getLogger(ComscoreTracker.class);

	private final String mNamespace;

	public ComscoreTracker(String namespace) {
		mNamespace = namespace;
	}

	public abstract void initialize(Context context);
	protected abstract void trackView(String text);

	protected final String getNamespace() {
		return mNamespace;
	}

	@Override
	public final void startTracking(String identifier) {
		throw new UnsupportedOperationException("startTracking() not supported");
	}

	@Override
	public final void stopTracking(String identifier) {
		throw new UnsupportedOperationException("stopTracking() not supported");
	}

	/**
	 * For example, namespace "app" and identifier "Top News" give "app.top-news"; a null or empty
	 * identifier gives "app.".
	 */
	@Override
	public final void track(String identifier) {

		identifier = slugify(identifier);
		identifier = String.format("%s.%s", getNamespace(), identifier);

		if (sLogger.isDebugEnabled()) {
			sLogger.debug(String.format("track: %s", identifier));
		}

		trackView(identifier);
	}

	/**
	 * NFD splits accented letters into base letter plus mark, so dropping non-ASCII turns "Café"
	 * into "cafe"; spaces become dashes and the listed symbols are removed.
	 */
	static protected String slugify(String input) {

		if (input == null || input.length() == 0) {
			return "";
		}

		// Lowercasing uses the default locale, so results can differ by device locale, for example
		// with Turkish dotted and dotless i.
		return Normalizer.normalize(input.toLowerCase(Locale.getDefault()), Normalizer.Form.NFD)
			.replaceAll("[^\\p{ASCII}]", "")
			.replace(" ", "-")
			.replace("\\", "")
			.replace("'", "")
			.replace("&", "")
			.replace("=","")
			.replace("/","")
			.replace("<","")
			.replace(">","")
			.replace("+","")
			.replace(":","")
		;
	}
}
