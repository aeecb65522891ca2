package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import club.magicphoto.squarequick.R;

/**
 * The caption editor, laid over the whole screen: a line of text and the opacity of the
 * caption's band (0..255). It edits a new caption, or the one given to setSelectText.
 */
public class SnapEditView extends FrameLayout {

	public interface SnapEditListener {
		/** New words for the caption. */
		void doneEdit(CharSequence chars, int alpha);

		/** The words stay as they were; only the opacity may have changed. */
		void changeText(int alpha);

		/** The caption being edited was emptied or deleted. */
		void remove();
	}

	/** The band opacity of a new caption, as the caption layer starts it. */
	private static final int DEFAULT_ALPHA = 150;
	private final EditText editText;
	private final SeekBar alphaBar;
	private final View removeButton;
	private SnapEditListener listener;
	private TextView selectText;

	public SnapEditView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_snap_edit, this, true);
		editText = (EditText) findViewById(R.id.snap_edit_text);
		alphaBar = (SeekBar) findViewById(R.id.snap_edit_alpha);
		alphaBar.setProgress(DEFAULT_ALPHA);
		removeButton = findViewById(R.id.snap_edit_remove);
		removeButton.setVisibility(GONE);
		removeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				if (listener != null) {
					listener.remove();
				}
			}
		});
		findViewById(R.id.snap_edit_done).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					done();
					return true;
				}
				return false;
			}
		});
	}

	public void setListener(SnapEditListener listener) {
		this.listener = listener;
	}

	/** Edits an existing caption: its words and band opacity fill the editor, and it can be deleted. */
	public void setSelectText(TextView textView) {
		selectText = textView;
		editText.setText(textView.getText());
		Drawable band = textView.getBackground();
		if (band instanceof ColorDrawable) {
			alphaBar.setProgress(((ColorDrawable) band).getAlpha());
		}
		removeButton.setVisibility(VISIBLE);
	}

	public void showEditView() {
		editText.setSelection(editText.length());
		editText.requestFocus();
		editText.post(new Runnable() {
			@Override
			public void run() {
				keyboard().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	/**
	 * New words go to doneEdit. Unchanged words go to changeText (only the opacity); so do no
	 * words for a new caption, which only closes the editor, as no caption is selected then. An
	 * edited caption left empty is removed.
	 */
	private void done() {
		hideKeyboard();
		if (listener == null) {
			return;
		}
		String text = editText.getText().toString();
		int alpha = alphaBar.getProgress();
		if (text.trim().length() == 0) {
			if (selectText != null) {
				listener.remove();
			} else {
				listener.changeText(alpha);
			}
		} else if (selectText != null && text.equals(selectText.getText().toString())) {
			listener.changeText(alpha);
		} else {
			listener.doneEdit(text, alpha);
		}
	}

	private InputMethodManager keyboard() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void hideKeyboard() {
		keyboard().hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
