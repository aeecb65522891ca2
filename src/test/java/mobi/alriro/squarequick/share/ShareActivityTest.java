/*
 * Starts ShareActivity the way an editor does after saving: with the URI of a freshly written
 * JPEG, a save flag and an origin name ("square", "pip", "brush" or "collage") in the "Activity"
 * extra. A plain activity is set as ShareActivity.lastActivity, so tests can check it is finished.
 * Each test clicks views and then reads what came out: intents taken from the activity's shadow,
 * the latest toast or dialog, the clipboard, or the caption history in the static
 * SquareQuickApplication.stringList. Tests call idle() so that work queued on the paused main
 * looper runs before they assert.
 */
package mobi.alriro.squarequick.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import club.magicphoto.squarequick.R;
import mobi.alriro.lib.bitmap.output.share.ShareTag;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.squarequick.activity.BrushActivity;
import mobi.alriro.squarequick.activity.GalleryActivity;
import mobi.alriro.squarequick.activity.HomeActivity;
import mobi.alriro.squarequick.activity.PIPActivity;
import mobi.alriro.squarequick.activity.TemplateSquareActivity;
import mobi.alriro.squarequick.application.SquareQuickApplication;
import mobi.alriro.squarequick.widget.PagerContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share screen, started as the editors start it after a save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Uri uri;
    private Activity editor;
    private ActivityController<ShareActivity> controller;

    @Before
    public void savedPicture() throws Exception {
        // The history list is static and outlives each test, so it is emptied first; the Instagram
        // test compares its exact contents.
        SquareQuickApplication.stringList.clear();
        File f = new File(app.getExternalFilesDir(null), "saved.jpg");
        // The 120-pixel red square is what later checks look for: its width in the preview, and
        // red pixels in the picture-in-picture page.
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        uri = Uri.fromFile(f);
    }

    private ShareActivity start(String origin) {
        // The dummy editor is stored in the static lastActivity field; several tests then assert
        // it is finishing, which shows ShareActivity closes the screen it came from.
        editor = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.lastActivity = editor;
        Intent i = new Intent(app, ShareActivity.class).setData(uri)
                .putExtra("save_poolen_flag", true).putExtra("Activity", origin);
        controller = Robolectric.buildActivity(ShareActivity.class, i).setup();
        // Runs whatever setup posted to the main looper, so views are ready when the caller starts
        // clicking.
        idle(0);
        return controller.get();
    }

    /**
     * Advances the paused main looper's clock by ms and runs the tasks due in that time; 0 runs
     * only tasks already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Makes the package manager resolve an image ACTION_SEND aimed at pkg, so the activity treats
     * that app as installed; the Facebook case shows a toast while nothing is registered.
     */
    private void install(String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(pkg), ri);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls walk through the
     * started intents in order and give null when none are left.
     */
    private Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * text may be null; then the assertion requires that no EXTRA_TEXT was attached, as for
     * Facebook and Messenger.
     */
    private void assertSentTo(Intent sent, String pkg, String text) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(pkg, sent.getPackage());
        assertEquals("image/*", sent.getType());
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void previewOpensViewerAndSaveShowsPathThenHome() {
        ShareActivity a = start("square");
        assertEquals(120, ((ImageView) a.findViewById(R.id.save_image)).getDrawable().getIntrinsicWidth());
        View home = a.findViewById(R.id.btn_save_home);
        // The home button is hidden at first and must be visible by the time the viewer has
        // opened.
        assertEquals(View.GONE, home.getVisibility());
        a.findViewById(R.id.btn_share_save).performClick();
        assertEquals(a.getString(R.string.save_completed) + "\n" + uri.getPath(), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.save_image_mask).performClick();
        Intent view = next(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("image/*", view.getType());
        assertEquals(View.VISIBLE, home.getVisibility());
        home.performClick();
        // Going home also finishes both the original editor and the share screen.
        assertEquals(HomeActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(editor.isFinishing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void ratingAfterSaveOffersFeedbackMailOnce() {
        ShareActivity a = start("pip");
        a.findViewById(R.id.btn_share_save).performClick();
        // The rating dialog shows up only after the looper has run for 200 ms.
        idle(200);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rate_dlg_feedback).performClick();
        assertFalse(rate.isShowing());
        // The feedback button starts a chooser whose EXTRA_INTENT is an rfc822 mail intent with
        // one fixed recipient.
        Intent mail = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        a.findViewById(R.id.btn_share_save).performClick();
        idle(200);
        // The latest dialog is still the same object, so a second save shows no new rating dialog.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    /**
     * Opens the Instagram caption dialog. With a non-null edit it types the caption, confirms, and
     * checks the send; with null it returns the dialog untouched for the caller to use.
     */
    private Dialog copyDialog(ShareActivity a, String edit) {
        a.findViewById(R.id.btn_share_ins).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareCopyDialog && d.isShowing());
        if (edit != null) {
            ((EditText) d.findViewById(R.id.share_copy_text)).setText(edit);
            d.findViewById(R.id.share_copy_btn).performClick();
            assertSentTo(next(a), OtherAppPackages.instagramPackage, edit);
        }
        return d;
    }

    @Test
    public void instagramCopiesCaptionToClipboardAndHistoryKeptAcrossRuns() {
        install(OtherAppPackages.instagramPackage);
        ShareActivity a = start("square");
        Dialog d = copyDialog(a, null);
        // The caption field starts filled with the default tag.
        assertEquals(ShareTag.getDefaultTag(a), ((EditText) d.findViewById(R.id.share_copy_text)).getText().toString());
        d.findViewById(R.id.share_copy_btn).performClick();
        assertFalse(d.isShowing());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ShareTag.getDefaultTag(a), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertSentTo(next(a), OtherAppPackages.instagramPackage, ShareTag.getDefaultTag(a));
        copyDialog(a, "#one");
        copyDialog(a, "#two");
        // Each confirmed caption goes to the front, so after the default tag, "#one" and "#two"
        // the list reads newest first.
        assertEquals(Arrays.asList("#two", "#one", ShareTag.getDefaultTag(a)), SquareQuickApplication.stringList);
        // history entry -> clip list -> a tap reopens the dialog with that caption
        copyDialog(a, null).findViewById(R.id.share_copy_history).performClick();
        // Gives the clip list time to bind its rows before a holder is looked up; position 1 is
        // "#one" in the order checked above.
        idle(50);
        RecyclerView list = a.findViewById(R.id.clip_list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_clip_item).performClick();
        Dialog fromHistory = ShadowDialog.getLatestDialog();
        assertEquals("#one", ((EditText) fromHistory.findViewById(R.id.share_copy_text)).getText().toString());
        fromHistory.findViewById(R.id.share_copy_btn).performClick();
        assertSentTo(next(a), OtherAppPackages.instagramPackage, "#one");
        // saved on close, read back on the next run
        controller.pause().stop().destroy();
        SquareQuickApplication.stringList.clear();
        app.onCreate();
        // Before the reuse the order was "#two", "#one", default; reusing "#one" puts it first
        // without adding a duplicate entry.
        assertEquals(Arrays.asList("#one", "#two", ShareTag.getDefaultTag(a)), SquareQuickApplication.stringList);
    }

    @Test
    public void hashtagOffSharesStraightToInstagram() {
        install(OtherAppPackages.instagramPackage);
        // With the "hashtag" setting in "sysconfig" set to "n", no caption dialog opens and the
        // default tag goes straight out with the picture.
        PreferencesUtil.save(app, "sysconfig", "hashtag", "n");
        ShareActivity a = start("collage");
        a.findViewById(R.id.btn_share_ins).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertSentTo(next(a), OtherAppPackages.instagramPackage, ShareTag.getDefaultTag(a));
    }

    @Test
    public void appsGetThePictureOrAToastAndOtherSlidesUp() {
        ShareActivity a = start("brush");
        a.findViewById(R.id.btn_share_facebook).performClick();
        assertEquals(a.getString(R.string.share_app_not_installed), ShadowToast.getTextOfLatestToast());
        // An app that is not installed gets a toast and no intent at all.
        assertNull(next(a));
        String tag = ShareTag.getDefaultTag(a);
        // Each row holds a button id, the target package and the expected EXTRA_TEXT. Facebook and
        // Messenger get no text; Twitter and WhatsApp get the default tag. Each app is registered
        // just before its button is clicked.
        Object[][] apps = {{R.id.btn_share_facebook, "com.facebook.katana", null}, {R.id.btn_share_messenger, "com.facebook.orca", null},
                {R.id.btn_share_twitter, OtherAppPackages.twitterPackage, tag}, {R.id.btn_share_whatsapptop, OtherAppPackages.whatsappPackage, tag}};
        for (Object[] row : apps) {
            install((String) row[1]);
            a.findViewById((Integer) row[0]).performClick();
            assertSentTo(next(a), (String) row[1], (String) row[2]);
        }
        a.findViewById(R.id.btn_share_mail).performClick();
        Intent mail = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The mail intent carries the picture as a one-item URI list, not as a single stream
        // extra.
        assertEquals(new ArrayList<>(Arrays.asList(uri)), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        a.findViewById(R.id.btn_share_more).performClick();
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent more = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, more.getParcelableExtra(Intent.EXTRA_STREAM));
        // The "more" share is not tied to any package, so the chooser lists every app that can
        // take it.
        assertNull(more.getPackage());
        View bg = a.findViewById(R.id.other_bg), panel = a.findViewById(R.id.other_layout);
        a.findViewById(R.id.btn_share_other).performClick();
        assertEquals(View.VISIBLE, bg.getVisibility());
        idle(300);
        // The background shows at once, but the panel is checked only after 300 ms of looper time.
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Back while the panel is open only hides it; the share screen does not finish.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, bg.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void nextPicksAnotherPhotoForTheSameEditor() {
        // These three arrays line up by index: the origin, the request code the photo pick must
        // use, and the editor expected to open with the picked photo.
        String[] origins = {"square", "pip", "brush"};
        int[] requests = {1, 4, 6};
        Class<?>[] editors = {TemplateSquareActivity.class, PIPActivity.class, BrushActivity.class};
        for (int i = 0; i < 3; i++) {
            ShareActivity a = start(origins[i]);
            a.findViewById(R.id.btn_edit_next).performClick();
            assertTrue(editor.isFinishing());
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals(requests[i], pick.requestCode);
            Uri picked = Uri.parse("content://media/external/images/media/9");
            // Sends back a picker result with a content URI; the activity should open the matching
            // editor with that URI as a string extra and then finish.
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            Intent opened = next(a);
            assertEquals(editors[i].getName(), opened.getComponent().getClassName());
            assertEquals(picked.toString(), opened.getStringExtra("uri"));
            assertTrue(a.isFinishing());
        }
        // Collage goes straight to GalleryActivity without a pick result, with start key 1 and a
        // limit of 9 photos.
        ShareActivity a = start("collage");
        a.findViewById(R.id.btn_edit_next).performClick();
        Intent gallery = next(a);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("start_activity_key", 0));
        assertEquals(9, gallery.getIntExtra("max_select_pic_key", 0));
        assertTrue(editor.isFinishing());
    }

    private static boolean hasRed(View v) {
        // A view that has not been laid out has zero size, and createBitmap rejects that, so each
        // side is at least 1 pixel. Every fourth pixel on both axes is sampled, looking for the
        // strong red of the test picture.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        for (int y = 0; y < b.getHeight(); y += 4) {
            for (int x = 0; x < b.getWidth(); x += 4) {
                int c = b.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void squareOriginPreviewPagesOpenPipAndBrush() throws Exception {
        ShareActivity a = start("square");
        ViewPager pager = ((PagerContainer) a.findViewById(R.id.layout_ad)).getmViewPager();
        // A square origin gets three pager pages and three indicator dots; the "pip" case at the
        // end gets one of each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.viewpager_tips)).getChildCount());
        View pip = a.findViewById(R.id.share_pip);
        View pipPage = (View) pip.getParent();
        assertFalse(pipPage.findViewById(R.id.frame_content).isEnabled());
        // The loop sleeps in real time between idles, for up to about five seconds, until the
        // preview shows red or the tries run out.
        idle(3000);
        for (int i = 0; i < 100 && !hasRed(pip); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(hasRed(pip));
        // The brush page is two parents above its image, while the picture-in-picture page is one
        // parent above its view.
        View brushPage = (View) a.findViewById(R.id.brush_item).getParent().getParent();
        assertNotNull(((ImageView) a.findViewById(R.id.brush_item)).getDrawable());
        pipPage.findViewById(R.id.frame_content).performClick();
        Intent open = next(a);
        assertEquals(PIPActivity.class.getName(), open.getComponent().getClassName());
        // These two extras must come through with exactly the values 11 and 4.
        assertEquals(11, open.getIntExtra("TempalteType", 0));
        assertEquals(4, open.getIntExtra("templateSelectpos", 0));
        assertEquals(uri.toString(), open.getStringExtra("uri"));
        assertTrue(a.isFinishing());
        // The brush page still starts its editor after the picture-in-picture click has finished
        // the activity.
        brushPage.findViewById(R.id.frame_content).performClick();
        open = next(a);
        assertEquals(BrushActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(uri.toString(), open.getStringExtra("uri"));
        // other origins keep only the ad page
        a = start("pip");
        assertEquals(1, ((PagerContainer) a.findViewById(R.id.layout_ad)).getmViewPager().getAdapter().getCount());
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.viewpager_tips)).getChildCount());
    }
}
