/*
 * Runs the app's home screen: a two-page pager of feature buttons over a full-screen background
 * image that plays a chain of fade animations. Most buttons first check the write-storage
 * permission through requestPermission, log the click to the analytics libraries, and then open
 * the system image picker, the camera or GalleryActivity. Picker and camera results come back
 * through onActivityResult, which passes the chosen image's URI string as the "uri" extra to
 * TemplateSquareActivity, PIPActivity or BrushActivity. The background and title bitmaps are
 * loaded and the fade chain started in onStart. The image views are recycled in onStop, so every
 * return to the screen reloads them.
 */
package mobi.alriro.squarequick.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import club.magicphoto.squarequick.R;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.rate.pop.AppRate;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.squarequick.adapter.HomePagerAdapter;
import mobi.alriro.squarequick.application.SquareQuickApplication;
import mobi.alriro.squarequick.utils.FOBitmapUtil;
import mobi.alriro.squarequick.widget.RecommendDialog;

/**
 * Builds its pages by hand in iniBtnAdapter, and keeps the button image views as fields so
 * loadingView can fill them and dispose can release them.
 */
public class HomeActivity extends FragmentActivityTemplate
{
    /**
     * PIC_RESULT and PIP_RESULT are request codes for the editor screens, and the SIZE_ constants
     * are request codes for the picker and camera intents. The values 1 to 6 and the permission
     * code 10 are all distinct, so onActivityResult and onRequestPermissionsResult can tell each
     * flow apart by its code alone.
     */
    static final int PIC_RESULT = 3;
    static final int PIP_RESULT = 5;
    public static final int SIZE_PICK_IMAGE = 1;
    public static final int SIZE_CAMERA_IMAGE = 2;
    public static final int SIZE_PIP_IMAGE = 4;
    public static final int SIZE_BRUSH_IMAGE = 6;
    private ImageView home_title;
    /**
     * Set in onActivityResult to the SIZE_ code of the flow that opened the current editor, and
     * read only when a later result arrives carrying PIC_RESULT or PIP_RESULT as its result code.
     */
    private int picStyle;
    private LinearLayout pager_selected;
    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult handles
     * only this value.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10 ;
    private RecommendDialog dialog;

    private FrameLayout btn_pager_camera;
    private FrameLayout btn_pager_square;
    private FrameLayout btn_pager_collage;
    private FrameLayout btn_pager_template;
    private FrameLayout btn_pager_brush;

    private HomePagerAdapter pagerAdapter;
    /**
     * Holds the two inflated page layouts in pager order, so HomePagerAdapter shows index 0 as the
     * first page and index 1 as the second.
     */
    private List<View> viewList = new ArrayList<View>();
    private ViewPager home_view_pager;
    private String strClick;
    private static final String MASTERSECRET = "YOUR_MASTER_SECRET";
    /**
     * Filled once in iniBtnAdapter and sent as a whole to Flurry in onStop.
     */
    private Map<String,String> clickLog = new HashMap<String, String>();
    private ImageView bannerImage;
    /**
     * Three animations that run one after another on bannerImage; initAnimation loads them and
     * setAnimListener links them.
     */
    private Animation mFadeIn;
    private Animation mFadeInScale;
    private Animation mFadeOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        PushManager.getInstance().initialize(this.getApplicationContext());

        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,SetingActivity.class);
                startActivity(intent);
            }
        });
        home_title= (ImageView) findViewById(R.id.home_title);

        bannerImage = (ImageView)findViewById(R.id.home_bg);


        pager_selected = (LinearLayout) findViewById(R.id.pager_selected);
        // iniBtnAdapter reads the children of pager_selected, so that view must be found first.
        // initAnimation must run before setAnimListener, because the listeners are attached to the
        // animation objects it creates.
        iniBtnAdapter();
        initAnimation();
        setAnimListener();




    }

    private void initAnimation() {
        // The durations set here override those in the animation resources: 1000 ms for the
        // fade-in, then 7000 ms each for the scale and the fade-out. With fill-after on the
        // fade-out, the banner stays in its faded state when the animation ends instead of jumping
        // back.
        mFadeIn = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
        mFadeIn.setDuration(1000);

        mFadeInScale = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in_scale);
        mFadeInScale.setDuration(7000);

        mFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
        mFadeOut.setDuration(7000);
        mFadeOut.setFillAfter(true);//动画执行完后是否停留在执行完的状态
    }

    /**
     * Each setAnimationListener call replaces the listener set before it, so calling this method
     * again from onStart does not stack handlers. When mFadeIn ends it starts mFadeInScale, and
     * when that ends it starts mFadeOut.
     */
    private void setAnimListener() {
        //设置首尾相连的animation，即fadein - fadeInScale - fadeOut - fadeInScale - ...
        mFadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {

            }
            public void onAnimationEnd(Animation animation) {

                bannerImage.startAnimation(mFadeInScale);
            }
        });
        mFadeInScale.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }
            public void onAnimationRepeat(Animation animation) {

            }
            public void onAnimationEnd(Animation animation) {
                 bannerImage.startAnimation(mFadeOut);
            }
        });
        mFadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }
            public void onAnimationRepeat(Animation animation) {
                // The loop back to the scale step happens only when mFadeOut repeats. Its end
                // handler does nothing, so if the resource gives it no repeat, the chain stops
                // after one fade-out.
                bannerImage.startAnimation(mFadeInScale);
            }
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    public void iniBtnAdapter() {
        home_view_pager= (ViewPager) findViewById(R.id.view_pager_home);

        // The pages are inflated with no parent, and ViewPager attaches them through
        // HomePagerAdapter. Their buttons and images are looked up in each page view rather than
        // in the activity, because the pages are not in the activity's view tree until the pager
        // adds them.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View home_first = li.inflate(R.layout.layout_pager_home_first, null, true);
        View home_second = li.inflate(R.layout.layout_pager_home_second, null, true);

        btn_pager_camera = (FrameLayout) home_first.findViewById(R.id.btn_pager_camera);
        btn_pager_square = (FrameLayout) home_first.findViewById(R.id.btn_pager_square);
        btn_pager_collage= (FrameLayout) home_first.findViewById(R.id.btn_pager_collage);
        btn_pager_template= (FrameLayout) home_second.findViewById(R.id.btn_pager_template);
        btn_pager_brush= (FrameLayout) home_second.findViewById(R.id.btn_pager_brush);

        img_pager_camera = (ImageView)home_first.findViewById(R.id.img_pager_camera);
        img_pager_square = (ImageView)home_first.findViewById(R.id.img_pager_square);
        img_pager_collage= (ImageView) home_first.findViewById(R.id.img_pager_collage);
        img_pager_template= (ImageView)home_second.findViewById(R.id.img_pager_template);
        img_pager_brush= (ImageView)home_second.findViewById(R.id.img_pager_brush);



        // Gallery flow: when permission is already granted, this opens the system picker with
        // SIZE_PICK_IMAGE, and onActivityResult handles the result. When it is not granted, this
        // tap opens and logs nothing, and the user has to tap again after granting.
        btn_pager_square.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(requestPermission()){
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, SIZE_PICK_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    strClick="square";
                    Answers.getInstance().logCustom(new CustomEvent("Click event")
                            .putCustomAttribute("Home", "click gallery"));
                    Map<String,String> maps = new HashMap<String, String>();
                    maps.put("home button", strClick);
                    FlurryAgent.logEvent("home event",maps);
                }
            }
        });
        // Camera flow: on the same permission condition, clickCamera starts the capture intent and
        // the click is logged to both analytics libraries.
        btn_pager_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(requestPermission()){
                    clickCamera();
                    strClick="camera";
                    Answers.getInstance().logCustom(new CustomEvent("Click event")
                            .putCustomAttribute("Home", "click camera"));
                    Map<String,String> maps = new HashMap<String, String>();
                    maps.put("home button", strClick);
                    FlurryAgent.logEvent("home event",maps);
                }
            }
        });
        // No permission check here, because clickGrid makes its own. As a result the click is
        // logged even when permission is missing and nothing opens.
        btn_pager_collage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logCustom(new CustomEvent("Click event")
                        .putCustomAttribute("Home", "click Grid"));
                clickGrid();
                strClick="grid";
                Map<String,String> maps = new HashMap<String, String>();
                maps.put("home button", strClick);
                FlurryAgent.logEvent("home event",maps);
            }
        });
        // Picture-in-picture flow: clickPIP opens the picker with SIZE_PIP_IMAGE, and the result
        // is sent to PIPActivity.
        btn_pager_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(requestPermission()){
                    clickPIP();
                    strClick="pip";
                    Answers.getInstance().logCustom(new CustomEvent("Click event")
                            .putCustomAttribute("Home", "click pip"));
                    Map<String,String> maps = new HashMap<String, String>();
                    maps.put("home button", strClick);
                    FlurryAgent.logEvent("home event",maps);
                }
            }
        });
        // Brush flow: clickBrush opens the picker with SIZE_BRUSH_IMAGE, and the result is sent to
        // BrushActivity.
        btn_pager_brush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(requestPermission()){
                    clickBrush();
                    strClick="brush";
                    Answers.getInstance().logCustom(new CustomEvent("Click event")
                            .putCustomAttribute("Home", "click brush"));
                    Map<String,String> maps = new HashMap<String, String>();
                    maps.put("home button", strClick);
                    FlurryAgent.logEvent("home event",maps);
                }
            }
        });

        // Ripple backgrounds are applied only on Lollipop and later, where ripple drawables are
        // supported; older versions keep the backgrounds from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btn_pager_template.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
            btn_pager_collage.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
            btn_pager_camera.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
            btn_pager_square.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
        }

        TextView txtCamera= (TextView) home_first.findViewById(R.id.txt_home_camrea);

        TextView txtSquare= (TextView) home_first.findViewById(R.id.txt_home_square);
        TextView txtCollage= (TextView) home_first.findViewById(R.id.txt_home_collage);
        TextView txtTemplate= (TextView) home_second.findViewById(R.id.txt_home_template);
        TextView txtBrush= (TextView) home_second.findViewById(R.id.txt_home_brush);


        // All five labels share the typeface held in a static field of the application class.
        txtCamera.setTypeface(SquareQuickApplication.TextFont);
        txtSquare.setTypeface(SquareQuickApplication.TextFont);
        txtCollage.setTypeface(SquareQuickApplication.TextFont);
        txtTemplate.setTypeface(SquareQuickApplication.TextFont);
        txtBrush.setTypeface(SquareQuickApplication.TextFont);

        // Records the value strClick has at setup time. The click handlers assign strClick but do
        // not write into this map.
        clickLog.put("click", strClick);


        viewList.add(home_first);
        viewList.add(home_second);
        pagerAdapter = new HomePagerAdapter(viewList);

        home_view_pager.setAdapter(pagerAdapter);
        // Highlights the first dot at startup: child i gets img_round when i is 0 and img_round_no
        // otherwise. The number of dots comes from the layout, not from the adapter.
        int count = pager_selected.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = pager_selected.getChildAt(i);
            if (i == 0) {
                view.setBackgroundResource(R.drawable.img_round);
            } else {
                view.setBackgroundResource(R.drawable.img_round_no);
            }
        }

        home_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Clears every dot, then highlights the child whose index matches the selected
                // page. For example, position 1 with two dots leaves dot 0 as img_round_no and
                // makes dot 1 img_round. If no child has that index, every dot stays cleared.
                int count = pager_selected.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    View view = pager_selected.getChildAt(i);

                    view.setBackgroundResource(R.drawable.img_round_no);
                    if (position == i)
                    {
                        view.setBackgroundResource(R.drawable.img_round);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        //先显示第1页，一秒后回到第0页
        home_view_pager.setCurrentItem(1);
        // The Handler is created on the main thread, so the delayed runnable runs on the UI
        // thread. The jump to page 1 above goes through the page listener, and the switch back to
        // page 0 after 1000 ms moves the highlight back to the first dot.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                home_view_pager.setCurrentItem(0);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast requires bannerImage's parent to be a FrameLayout. The banner is resized to the
        // full screen width and height on every resume.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerImage.getLayoutParams();
        lp.width = ScreenInfoUtil.screenWidth(this);
        lp.height = ScreenInfoUtil.screenHeight(this);
        bannerImage.setLayoutParams(lp);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * The extras passed are GalleryActivity.MODE_MULTI for "start_activity_key" and 9 for "max_select_pic_key".
     */
    public void clickGrid() {
        // Opens GalleryActivity in multi-select mode with up to 9 pictures, and expects no result
        // back.
        if (requestPermission()){
            Intent galleryIntent=new Intent(HomeActivity.this,GalleryActivity.class);
            galleryIntent.putExtra("start_activity_key",GalleryActivity.MODE_MULTI);
            galleryIntent.putExtra("max_select_pic_key",9);
            startActivity(galleryIntent);
        }
    }

    public void clickCamera() {
        // Runs only when external storage is mounted; otherwise the tap does nothing. The camera
        // writes to the fixed file .tmpb/squarequick_camera.jpg under external storage, which is
        // replaced on each capture. mkdirs creates the folder when it is missing.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(Environment.getExternalStorageDirectory().getPath()+"/.tmpb/");
            path.mkdirs();
            File mCurrentPhotoFile = new File(path,"squarequick_camera.jpg");

            // The SIZE_CAMERA_IMAGE case in onActivityResult builds this same path again instead
            // of reading returned data, so the two paths must be changed together.
            Uri newImageUri = Uri.fromFile(mCurrentPhotoFile);
            try {
                Intent camera_it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera_it.putExtra(MediaStore.EXTRA_OUTPUT,newImageUri);
                startActivityForResult(camera_it, SIZE_CAMERA_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds the rating prompt from string resources for its title, message and both buttons, then
     * shows it.
     */
    public void clickRate() {
        AppRate rate=new AppRate(this);
        rate.setMessage(this.getString(R.string.rate_msg));
        rate.setBtOkText(this.getString(R.string.rate_ok));
        rate.setBtCandelText(this.getString(R.string.rate_dismiss));
        rate.setTitle(this.getString(R.string.rate_title));
        rate.showRate();
    }

    /**
     * Exceptions from startActivityForResult, such as a missing picker app, are caught and
     * printed, so the click is still logged.
     */
    public void clickPIP() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, SIZE_PIP_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Answers.getInstance().logCustom(new CustomEvent("Click event")
                .putCustomAttribute("Home", "click pip"));
    }

    /**
     * Same picker as clickPIP but with SIZE_BRUSH_IMAGE, so onActivityResult sends the result to
     * BrushActivity.
     */
    public void clickBrush() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, SIZE_BRUSH_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results from the picker or camera open an editor. The picker flows take
        // the URI from the returned Intent and show a toast when it is null. The camera flow uses
        // the file it passed as EXTRA_OUTPUT. The square and picture-in-picture editors are
        // started for a result; the brush editor is started with startActivity, so nothing comes
        // back from it.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case SIZE_PICK_IMAGE:
                    Uri uri=data.getData();
                    if(uri!=null) {
                        Intent squareIntent = new Intent(HomeActivity.this, TemplateSquareActivity.class);
                        squareIntent.putExtra("uri", uri.toString());
                        picStyle = SIZE_PICK_IMAGE;
                        startActivityForResult(squareIntent, PIC_RESULT);
                    }else {
                        Toast.makeText(SquareQuickApplication.context,"The image does not exist!",Toast.LENGTH_LONG).show();
                    }
                    break;
                case SIZE_CAMERA_IMAGE:
                    File f = new File(Environment.getExternalStorageDirectory().getPath()+"/.tmpb/squarequick_camera.jpg");
                    Uri newImageUri = Uri.fromFile(f);
                    Intent intent = new Intent(HomeActivity.this, TemplateSquareActivity.class);
                    intent.putExtra("uri", newImageUri.toString());
                    picStyle = SIZE_CAMERA_IMAGE;
                    startActivityForResult(intent, PIC_RESULT);
                    break;
                case SIZE_PIP_IMAGE:
                    Uri pipUri=data.getData();
                    if(pipUri!=null) {
                        Intent pip = new Intent(HomeActivity.this, PIPActivity.class);
                        pip.putExtra("uri", pipUri.toString());
                        picStyle = SIZE_PIP_IMAGE;
                        startActivityForResult(pip, PIP_RESULT);
                    }else {
                        Toast.makeText(SquareQuickApplication.context,"The image does not exist!",Toast.LENGTH_LONG).show();
                    }
                    break;
                case SIZE_BRUSH_IMAGE:
                    Uri brushUri=data.getData();
                    if(brushUri!=null) {
                        Intent brush = new Intent(HomeActivity.this, BrushActivity.class);
                        brush.putExtra("uri", brushUri.toString());
                        picStyle = SIZE_BRUSH_IMAGE;
                        startActivity(brush);
                    }else {
                        Toast.makeText(SquareQuickApplication.context,"The image does not exist!",Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;

            }

        }else if(resultCode==PIC_RESULT){
            switch (picStyle){
                case SIZE_CAMERA_IMAGE:
                    break;
                case SIZE_PICK_IMAGE:
                    break;
            }
        }else if(resultCode==PIP_RESULT){
            switch (picStyle){
                case SIZE_PIP_IMAGE:
                    break;
            }
        }
    }

    private ImageView img_pager_camera;
    private ImageView img_pager_square;
    private ImageView img_pager_collage;
    private ImageView img_pager_template;
    private ImageView img_pager_brush;

    public void loadingView() {
        Bitmap bitmapBg;
        Bitmap bitmaptitle;
        // When SysConfig.isMinScreen is true, the same two assets are loaded with an extra
        // argument of 2; otherwise the two-argument overload is used.
        if (!SysConfig.isMinScreen()) {
            bitmapBg=BitmapUtil.getImageFromAssetsFile(this.getResources(), "homebg/homepic.jpg");
             bitmaptitle = BitmapUtil.getImageFromAssetsFile(this.getResources(), "homebg/squarequick.png");
        } else {
            bitmapBg=BitmapUtil.getImageFromAssetsFile(this.getResources(), "homebg/homepic.jpg",2);
             bitmaptitle = BitmapUtil.getImageFromAssetsFile(this.getResources(), "homebg/squarequick.png",2);
        }
        // The bitmap must be set before the fade-in starts, because starting mFadeIn here starts
        // the whole banner chain.
        bannerImage.setImageBitmap(bitmapBg);
        bannerImage.startAnimation(mFadeIn);

        home_title.setImageBitmap(bitmaptitle);


        // The button images are set in code, not only in the layout, so they come back each time
        // after dispose has recycled these views in onStop.
        img_pager_camera.setImageResource(R.drawable.btn_pager_camera_selector);
        img_pager_collage.setImageResource(R.drawable.btn_pager_collage_selector);
        img_pager_square.setImageResource(R.drawable.btn_pager_square_selector);
        img_pager_template.setImageResource(R.drawable.btn_pager_template_selector);
        img_pager_brush.setImageResource(R.drawable.btn_pager_brush_selector);


    }


    @Override
    protected void onStart() {
        super.onStart();

        // Because onStop recycles the images, onStart reloads them and restarts the fade chain.
        // setAnimListener then attaches the listeners again.
        loadingView();
        setAnimListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sends clickLog, then releases the images. The views stay empty until loadingView runs
        // again in the next onStart.
        FlurryAgent.logEvent("Home",clickLog);
        dispose();
    }

    /**
     * Returns true only if the permission is already granted. Otherwise the system dialog is
     * requested, after a toast when a rationale should be shown, and false is returned.
     */
    public boolean requestPermission(){
        // Returns the permission state as it is now. A grant that arrives later does not repeat
        // the tap that asked for it.
        boolean isHas=false;
        //判断是否有写SD卡的权限，如果为0 即是有赋予 -1为没有
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                !=PackageManager.PERMISSION_GRANTED){
            //拒绝权限后，再次申请此权限可以看到提示

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale toast appears only when the system reports that the permission was
                // refused before. The request itself is made every time the permission is missing.
                Toast.makeText(this,"Please give me the permission",Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    EXTERNAL_STORAGE_REQ_CODE);
        }else {
            isHas=true;
        }
        return isHas;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the permission is granted, nothing is done here; the user taps the button again to
        // continue.
        switch (requestCode){
            case EXTERNAL_STORAGE_REQ_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                } else {
                    // A denial, or a cancelled request with empty arrays, closes the home screen.
                    // When the activity is opened again, requestPermission shows the rationale
                    // toast and asks again.
                    finish();
                }
                return;
            }
        }
    }

    public void dispose(){
        // Releases the bitmaps of the title, the banner and four of the button images. The banner
        // uses BitmapUtil and the others use FOBitmapUtil. loadingView must run before these views
        // are shown again.
        FOBitmapUtil.recycleImageView(home_title);
        BitmapUtil.RecycleImageView(bannerImage);
        FOBitmapUtil.recycleImageView(img_pager_camera);
        FOBitmapUtil.recycleImageView(img_pager_collage);
        FOBitmapUtil.recycleImageView(img_pager_square);
        FOBitmapUtil.recycleImageView(img_pager_template);
    }
}
