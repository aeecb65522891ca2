/*
 * Starts the app as a launcher would and checks the home screen, its storage-permission flow, the
 * editors its buttons lead to, the settings screen and the rate dialog. Every test goes through
 * launch(), which pauses the choreographer so that frames advance only when the main looper's
 * clock is moved. Tests that must get past the permission check use granted(), which grants
 * storage access before launching. pick() runs one round trip through the picker: button click,
 * picker intent, result, then the editor intent that the result starts. Results are fed back with
 * receiveResult and started intents are read from the shadow, so the started activities never run.
 */
package mobi.alriro.squarequick.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import club.magicphoto.squarequick.R;
import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.squarequick.application.SquareQuickApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home, settings and rate, started as the manifest starts them. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Starts the manifest's MAIN/LAUNCHER activity, as a launcher does. Frames wait for the clock:
     * the banner's animations loop for ever, so free-running frames would never let idle() end.
     */
    static Activity launch() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // The class comes from the manifest's launch intent, so the test follows whatever class it
        // names. The cast fails if that class is not an Activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // 50 ms of clock lets the first posted work run without playing the looping animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return a;
    }

    private static HomeActivity granted() throws Exception {
        // Granted at application level before launch, so the activity's permission check passes
        // from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (HomeActivity) launch();
    }

    private static int dotRes(LinearLayout dots, int i) {
        // Returns the drawable resource the dot's background was created from. The test expects
        // img_round for the current page and img_round_no for the other page.
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startsWithFontPagerDotsAndLoopingBanner() throws Exception {
        Activity a = launch();
        assertTrue(a instanceof HomeActivity);
        // job 1: the captions use font 5 of FontManager
        assertNotNull(SquareQuickApplication.TextFont);
        // The expected typeface is built from a new FontManager and compared with equals, while
        // each caption must hold the very instance stored in TextFont.
        FontRes font5 = (FontRes) new FontManager().getRes(5);
        assertEquals(font5.getFontTypeface(a), SquareQuickApplication.TextFont);
        int[] buttons = {R.id.btn_pager_camera, R.id.btn_pager_square, R.id.btn_pager_collage, R.id.btn_pager_template, R.id.btn_pager_brush};
        int[] captions = {R.id.txt_home_camrea, R.id.txt_home_square, R.id.txt_home_collage, R.id.txt_home_template, R.id.txt_home_brush};
        ViewPager pager = a.findViewById(R.id.view_pager_home);
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertNotNull(a.findViewById(buttons[i]));
            assertSame(SquareQuickApplication.TextFont, ((TextView) a.findViewById(captions[i])).getTypeface());
        }
        // banner and title from assets; fadeIn -> fadeInScale -> fadeOut -> (repeat) fadeInScale
        ImageView banner = a.findViewById(R.id.home_bg);
        assertNotNull(banner.getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.home_title)).getDrawable());
        // Each run() ends one animation, and the banner then holds the next one. Comparing
        // instances traces the cycle: after fadeOut, the same scale animation returns.
        Animation fadeIn = banner.getAnimation();
        Animation scale = run(banner, fadeIn, 1000);
        assertNotSame(fadeIn, scale);
        Animation fadeOut = run(banner, scale, 7000);
        assertNotSame(scale, fadeOut);
        assertSame(scale, run(banner, fadeOut, 7000));
        // job 2: page 1 first, back to page 0 after a second; the dots follow
        LinearLayout dots = a.findViewById(R.id.pager_selected);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.img_round, dotRes(dots, 1));
        // 1100 ms of clock passes the one-second delay, and the dot backgrounds swap along with
        // the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.img_round, dotRes(dots, 0));
        assertEquals(R.drawable.img_round_no, dotRes(dots, 1));
    }

    /** Plays anim past its duration and returns what the banner runs next. */
    private static Animation run(View banner, Animation anim, long duration) {
        // Start time 0 and a sample at duration + 1 put the animation past its end in a single
        // call. Its end handling then runs, and the banner switches to the next animation.
        anim.setStartTime(0);
        anim.getTransformation(duration + 1, new Transformation());
        return banner.getAnimation();
    }

    @Test
    public void refusedPermissionOnlyAsksAndDenialCloses() throws Exception {
        // No permission is granted here, so the square button only requests it.
        HomeActivity a = (HomeActivity) launch();
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.btn_pager_square).performClick();
        assertEquals(HomeActivity.EXTERNAL_STORAGE_REQ_CODE, sa.getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity with this action. The
        // following null read shows that nothing else, such as a picker, was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", sa.getNextStartedActivity().getAction());
        assertNull(sa.getNextStartedActivity());
        a.onRequestPermissionsResult(HomeActivity.EXTERNAL_STORAGE_REQ_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());
        // Opened again after the denial: the reason is shown and the permission asked once more.
        HomeActivity b = (HomeActivity) launch();
        // With the rationale flag set, the button first shows the toast and then requests again
        // with the same code.
        shadowOf(b.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        b.findViewById(R.id.btn_pager_square).performClick();
        assertEquals("Please give me the permission", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.EXTERNAL_STORAGE_REQ_CODE, shadowOf(b).getLastRequestedPermission().requestCode);
    }

    /** Taps a pick button, returns data from the picker, and gives the editor the pick started. */
    private static Intent pick(HomeActivity a, int button, int request, Intent data) {
        a.findViewById(button).performClick();
        ShadowActivity.IntentForResult p = shadowOf(a).getNextStartedActivityForResult();
        // The picker is the only start caused by the click, so the for-result record and the plain
        // started record hold the same intent object.
        assertSame(p.intent, shadowOf(a).getNextStartedActivity());
        assertEquals(Intent.ACTION_PICK, p.intent.getAction());
        assertEquals("image/*", p.intent.getType());
        assertEquals(request, p.requestCode);
        shadowOf(a).receiveResult(p.intent, Activity.RESULT_OK, data);
        // Null when the result started nothing, as happens for a pick with no data.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void picksOpenSquarePipAndBrushEditors() throws Exception {
        HomeActivity a = granted();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Each button uses its own request code: 1 for square, 4 for template and 6 for brush.
        // Each editor receives the picked URI as the uri string extra.
        Intent got = pick(a, R.id.btn_pager_square, 1, new Intent().setData(uri));
        assertEquals(TemplateSquareActivity.class.getName(), got.getComponent().getClassName());
        assertEquals(uri.toString(), got.getStringExtra("uri"));
        // A result without data leads to the missing-image toast and starts no editor.
        assertNull(pick(a, R.id.btn_pager_square, 1, new Intent()));
        assertEquals("The image does not exist!", ShadowToast.getTextOfLatestToast());
        got = pick(a, R.id.btn_pager_template, 4, new Intent().setData(uri));
        assertEquals(PIPActivity.class.getName(), got.getComponent().getClassName());
        assertEquals(uri.toString(), got.getStringExtra("uri"));
        got = pick(a, R.id.btn_pager_brush, 6, new Intent().setData(uri));
        assertEquals(BrushActivity.class.getName(), got.getComponent().getClassName());
        assertEquals(uri.toString(), got.getStringExtra("uri"));
    }

    @Test
    public void cameraWritesFixedFileThenOpensSquare() throws Exception {
        // External storage is reported as mounted, so the camera's target file can be placed
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity a = granted();
        a.findViewById(R.id.btn_pager_camera).performClick();
        ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // The capture writes to a fixed file under .tmpb. The camera result carries no data, yet
        // the square editor opens on that file's URI.
        Uri file = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ".tmpb/squarequick_camera.jpg"));
        assertEquals(file, cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        Intent got = shadowOf(a).getNextStartedActivity();
        assertEquals(TemplateSquareActivity.class.getName(), got.getComponent().getClassName());
        assertEquals(file.toString(), got.getStringExtra("uri"));
    }

    @Test
    public void collageOpensGalleryForNine() throws Exception {
        HomeActivity a = granted();
        a.findViewById(R.id.btn_pager_collage).performClick();
        Intent got = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), got.getComponent().getClassName());
        // Mode 1 is the multi-pick mode, and 9 is the collage's limit.
        assertEquals(1, got.getIntExtra("start_activity_key", 0));
        assertEquals(9, got.getIntExtra("max_select_pic_key", 0));
    }

    @Test
    public void settingsSwitchWritesHashtagAndFeedbackMails() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.btn_setting).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The settings activity is built from the intent home started, since a started intent is
        // only recorded, not run.
        SetingActivity s = Robolectric.buildActivity(SetingActivity.class, started).setup().get();
        Switch hashtag = s.findViewById(R.id.seting_hashtag);
        // The switch starts checked, and each click stores n or y under hashtag in the sysconfig
        // preferences.
        assertTrue(hashtag.isChecked());
        hashtag.performClick();
        assertEquals("n", PreferencesUtil.get(s, "sysconfig", "hashtag"));
        hashtag.performClick();
        assertEquals("y", PreferencesUtil.get(s, "sysconfig", "hashtag"));
        s.findViewById(R.id.seting_feedback).performClick();
        // Feedback goes out through a chooser that wraps an email intent with a fixed recipient
        // and subject.
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        s.findViewById(R.id.seting_back).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void rateDialogOkOpensStorePageAndDismissCloses() throws Exception {
        HomeActivity a = (HomeActivity) launch();
        // clickRate is called directly rather than through a view.
        a.clickRate();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.rate_title), ((TextView) d.findViewById(R.id.rate_dlg_title)).getText().toString());
        assertEquals(a.getString(R.string.rate_msg), ((TextView) d.findViewById(R.id.rate_dlg_msg)).getText().toString());
        d.findViewById(R.id.rate_dlg_ok).performClick();
        // OK dismisses the dialog and opens this package's store page. Cancel only dismisses it,
        // so nothing is started afterwards.
        assertFalse(d.isShowing());
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
        a.clickRate();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rate_dlg_cancel).performClick();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
