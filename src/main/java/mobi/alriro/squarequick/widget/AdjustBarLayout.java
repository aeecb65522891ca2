package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import club.magicphoto.squarequick.R;

import mobi.alriro.squarequick.application.SquareQuickApplication;

/** The strength bar the editors swap in for their tool bars: a 0..100 seek bar with its value, Cancel and OK. */
public class AdjustBarLayout extends FrameLayout {
	private final SeekBar seekBar;
	private final TextView progressText;

	public AdjustBarLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_adjust_bar, this, true);
		seekBar = (SeekBar) findViewById(R.id.adjust_seek_bar);
		seekBar.setMax(100);
		progressText = (TextView) findViewById(R.id.adjust_progress_txt);
		Typeface tf = SquareQuickApplication.TextFont;
		if (tf != null) {
			for (int id : new int[] { R.id.adjust_title_txt, R.id.adjust_progress_txt, R.id.btn_adjust_cancel, R.id.btn_adjust_enter }) {
				((TextView) findViewById(id)).setTypeface(tf);
			}
		}
	}

	public void setAdjust_seek_barProgress(int progress) {
		seekBar.setProgress(progress);
	}

	/** Shows progress as the bar's number. */
	public void initTextProgress(int progress) {
		progressText.setText(String.valueOf(progress));
	}

	public void setAdjust_seek_bar(SeekBar.OnSeekBarChangeListener listener) {
		seekBar.setOnSeekBarChangeListener(listener);
	}

	public void setBtn_adjust_cancel(View.OnClickListener listener) {
		findViewById(R.id.btn_adjust_cancel).setOnClickListener(listener);
	}

	public void setBtn_adjust_enter(View.OnClickListener listener) {
		findViewById(R.id.btn_adjust_enter).setOnClickListener(listener);
	}
}
