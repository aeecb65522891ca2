/*
 * Lets the user crop the cached "ori_square_quick.jpg" image with a free-form frame. Confirming
 * writes the crop to the cache on a worker thread under both "square_quick.jpg" and
 * "ori_square_quick.jpg", then a message to the handler closes the dialog, sets RESULT_CROPPED and
 * finishes. Back finishes with no result set.
 */
package mobi.alriro.squarequick.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import club.magicphoto.squarequick.R;

import com.isseiaoki.simplecropview.CropImageView;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.squarequick.application.SquareQuickApplication;

public class CropActivity extends FragmentActivityTemplate {
	/**
	 * The result code of a finished crop. TemplateSquareActivity matches the result by its
	 * request code alone.
	 */
	private static final int RESULT_CROPPED = 100;

	private int filterProgress;
	private CropImageView mCropView;
	private GPUFilterType filterType;
	private boolean flag;
	/**
	 * Built during construction, so handleMessage runs on that thread's looper; only message 1,
	 * sent by the crop worker, is handled.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				// cropped image has been written to the cache
				case 1:
			
					dismissProcessDialog();
					Intent it = new Intent(CropActivity.this, TemplateSquareActivity.class);
					CropActivity.this.setResult(RESULT_CROPPED, it);
					finish();
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		mCropView=(CropImageView) findViewById(R.id.cropImageView);
		// The frame starts covering the whole image, so confirming without dragging keeps the full
		// picture.
		mCropView.setInitialFrameScale(1.0f);
		mCropView.setBackgroundColor(Color.BLACK);
		mCropView.setCropMode(CropImageView.CropMode.FREE);
		mCropView.setImageBitmap(BitmapIoCache.getBitmapFromRGB("ori_square_quick.jpg"));
		findViewById(R.id.btn_crop_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_crop_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProcessDialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// getCroppedBitmap is called once per cache entry; overwriting the
						// original means a later crop starts from this cropped image.
						BitmapIoCache.putRGB("square_quick.jpg", mCropView.getCroppedBitmap());
						BitmapIoCache.putRGB("ori_square_quick.jpg",mCropView.getCroppedBitmap());
						mHandler.sendEmptyMessage(1);
					}
				}).start();
			}
		});
		TextView appLogoTxt = (TextView) findViewById(R.id.app_logo_txt);
		appLogoTxt.setTypeface(SquareQuickApplication.TextFont);

	}

	/**
	 * Maps a 0–100 percentage linearly onto start..end; for example range(25, 0f, 2f) gives 2 × 25
	 * / 100 + 0 = 0.5. Values outside 0–100 extrapolate beyond the range.
	 */
	protected float range(int percentage, float start, float end) {
		return (end - start) * percentage / 100.0f + start;
	}
}
