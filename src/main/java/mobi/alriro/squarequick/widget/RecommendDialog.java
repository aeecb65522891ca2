package mobi.alriro.squarequick.widget;

/**
 * Declared as a field of HomeActivity and never created or called; nothing in the app tells its
 * role, so it has no members.
 */
public class RecommendDialog {
}
