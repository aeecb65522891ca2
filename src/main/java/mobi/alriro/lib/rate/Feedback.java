package mobi.alriro.lib.rate;

/**
 * Called when the user picks "feedback" in the rate prompt of RateAgent.
 */
public interface Feedback {
	void startFeedback();
}
