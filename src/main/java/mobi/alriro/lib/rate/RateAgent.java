package mobi.alriro.lib.rate;

import android.app.Activity;

import mobi.alriro.lib.rate.pop.AppRate;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

/**
 * Counts active() calls in prefs "rate_agent" and, once the count reaches the limit, shows the
 * rate prompt: rate opens the store page, feedback calls back, later closes it. After rate or
 * feedback it is not shown again; after later the count starts over.
 */
public class RateAgent {
	private static final String PREFS = "rate_agent";
	private static int limit = 3;

	public static void setLimit(int l) {
		limit = l;
	}

	public static void active(final Activity activity, final Feedback feedback) {
		if ("y".equals(PreferencesUtil.get(activity, PREFS, "done")) || activity.isFinishing()) {
			return;
		}
		String saved = PreferencesUtil.get(activity, PREFS, "count");
		int count = (saved == null ? 0 : Integer.parseInt(saved)) + 1;
		if (count < limit) {
			PreferencesUtil.save(activity, PREFS, "count", String.valueOf(count));
			return;
		}
		PreferencesUtil.save(activity, PREFS, "count", "0");
		AppRate rate = new AppRate(activity) {
			@Override
			protected void onChoice(int choice) {
				if (choice != LATER) {
					PreferencesUtil.save(activity, PREFS, "done", "y");
				}
				if (choice == FEEDBACK && feedback != null) {
					feedback.startFeedback();
				}
			}
		};
		rate.setTitle(activity.getString(R.string.rate_title));
		rate.setMessage(activity.getString(R.string.rate_msg));
		rate.setBtOkText(activity.getString(R.string.rate_ok));
		rate.setBtCandelText(activity.getString(R.string.rate_later));
		rate.setBtFeedbackText(activity.getString(R.string.rate_feedback));
		rate.showRate();
	}
}
