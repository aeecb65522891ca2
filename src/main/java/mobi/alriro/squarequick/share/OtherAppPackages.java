package mobi.alriro.squarequick.share;

/**
 * Package names of the apps the share screen sends pictures to.
 */
public class OtherAppPackages {
    public static final String instagramPackage = "com.instagram.android";
    public static final String twitterPackage = "com.twitter.android";
    public static final String whatsappPackage = "com.whatsapp";
}
