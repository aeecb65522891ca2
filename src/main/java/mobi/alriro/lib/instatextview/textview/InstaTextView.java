package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import club.magicphoto.squarequick.R;

import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sticker.view.StickerCanvasView;

/**
 * The text editor laid over a picture: a field for the words, a row of fonts and a row of
 * colours. Done turns the words into a text sticker on the sticker layer (a new one, or the one
 * being edited, redrawn in place); cancel and Back leave the layer as it was.
 */
public class InstaTextView extends FrameLayout {

	public interface FinishEditTextCall {
		void startEditing();

		void findshEditing();
	}

	public interface OnFinishListener {
		void onFinish();
	}

	/** Where finished texts go: the sticker layer of the picture being edited. */
	public static class ShowTextView {
		private StickerCanvasView stickerCanvasView;

		public void setStickerCanvasView(StickerCanvasView stickerCanvasView) {
			this.stickerCanvasView = stickerCanvasView;
		}

		public StickerCanvasView getStickerCanvasView() {
			return stickerCanvasView;
		}
	}

	private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFFF3B30, 0xFFFFCC00, 0xFF4CD964,
			0xFF007AFF, 0xFFFF2D92};
	private static List<Typeface> tfList = new ArrayList<Typeface>();

	private final ShowTextView showTextView = new ShowTextView();
	private final EditText editText;
	private final LinearLayout fontBar;
	private final LinearLayout colorBar;
	private FinishEditTextCall finishEditTextCall;
	private OnFinishListener onFinishListener;
	/** The text being edited again, or null for a new one. */
	private TextDrawer editing;
	private int font;
	private int color = Color.WHITE;
	private boolean open;

	public InstaTextView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_insta_text_editor, this, true);
		editText = (EditText) findViewById(R.id.insta_text_edit);
		fontBar = (LinearLayout) findViewById(R.id.insta_text_fonts);
		colorBar = (LinearLayout) findViewById(R.id.insta_text_colors);
		findViewById(R.id.insta_text_done).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishEdit();
			}
		});
		findViewById(R.id.insta_text_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backKey();
			}
		});
		OnClickListener pick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = (Integer) v.getTag();
				if (v.getParent() == fontBar) {
					font = i;
				} else {
					color = COLORS[i];
				}
				showChoice();
			}
		};
		for (int i = 0; i < tfList.size(); i++) {
			TextView item = newItem(pick, i, fontBar, 64);
			item.setText("Abc");
			item.setTypeface(tfList.get(i));
		}
		for (int i = 0; i < COLORS.length; i++) {
			newItem(pick, i, colorBar, 0).setBackgroundColor(COLORS[i]);
		}
		setVisibility(GONE);
	}

	private TextView newItem(OnClickListener pick, int i, LinearLayout bar, int widthDp) {
		TextView item = new TextView(getContext());
		item.setTag(i);
		item.setGravity(Gravity.CENTER);
		item.setTextSize(18);
		item.setOnClickListener(pick);
		LinearLayout.LayoutParams lp = widthDp > 0
				? new LinearLayout.LayoutParams((int) (widthDp * getResources().getDisplayMetrics().density), -1)
				: new LinearLayout.LayoutParams(0, -1, 1);
		bar.addView(item, lp);
		return item;
	}

	/** Marks the chosen font and colour, and shows the words in them. */
	private void showChoice() {
		for (int i = 0; i < fontBar.getChildCount(); i++) {
			TextView item = (TextView) fontBar.getChildAt(i);
			item.setTextColor(i == font ? Color.WHITE : Color.LTGRAY);
			item.setBackgroundColor(i == font ? getResources().getColor(R.color.layers_picked) : Color.TRANSPARENT);
		}
		for (int i = 0; i < colorBar.getChildCount(); i++) {
			TextView item = (TextView) colorBar.getChildAt(i);
			item.setText(COLORS[i] == color ? "\u2713" : "");
			item.setTextColor(COLORS[i] == Color.WHITE ? Color.BLACK : Color.WHITE);
		}
		editText.setTypeface(font < tfList.size() ? tfList.get(font) : Typeface.DEFAULT);
		editText.setTextColor(color);
	}

	public static void setTfList(List<Typeface> list) {
		tfList = list == null ? new ArrayList<Typeface>() : list;
	}

	public static List<Typeface> getTfList() {
		return tfList;
	}

	public void setFinishEditTextCall(FinishEditTextCall finishEditTextCall) {
		this.finishEditTextCall = finishEditTextCall;
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	public ShowTextView getShowTextView() {
		return showTextView;
	}

	/** Opens the editor for a new text. */
	public void addText() {
		open(null, new TextDrawer());
	}

	/** Opens the editor on a text sticker's words, font and colour. */
	public void editText(TextDrawer textDrawer) {
		open(textDrawer, textDrawer);
	}

	private void open(TextDrawer toEdit, TextDrawer from) {
		editing = toEdit;
		font = from.getFontIndex();
		color = from.getColor();
		editText.setText(from.getText());
		editText.setSelection(editText.length());
		showChoice();
		setVisibility(VISIBLE);
		open = true;
		editText.requestFocus();
		editText.post(new Runnable() {
			@Override
			public void run() {
				if (open) {
					keyboard().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		if (finishEditTextCall != null) {
			finishEditTextCall.startEditing();
		}
	}

	/**
	 * Puts the words on the sticker layer: a new text becomes a sticker tagged with its drawer,
	 * an edited one gets its new bitmap in place, and an edited one left empty is removed.
	 */
	private void finishEdit() {
		if (!open) {
			return;
		}
		String text = editText.getText().toString();
		boolean empty = text.trim().length() == 0;
		StickerCanvasView canvas = showTextView.getStickerCanvasView();
		if (canvas != null) {
			StickerCanvasView.Sticker sticker = null;
			for (StickerCanvasView.Sticker s : canvas.getStickers()) {
				if (editing != null && s.tag == editing) {
					sticker = s;
				}
			}
			TextDrawer td = editing != null ? editing : new TextDrawer();
			td.set(text, font, color);
			if (sticker != null && empty) {
				canvas.removeSticker(sticker);
				sticker.bitmap.recycle();
			} else if (sticker != null) {
				canvas.replaceBitmap(sticker, td.createBitmap());
			} else if (!empty) {
				canvas.addSticker(td.createBitmap(), td);
			}
		}
		if (onFinishListener != null) {
			onFinishListener.onFinish();
		}
		close();
	}

	/** Closes the editor, showing the sticker layer again; the caller removes this view. */
	private void close() {
		open = false;
		setVisibility(GONE);
		keyboard().hideSoftInputFromWindow(editText.getWindowToken(), 0);
		StickerCanvasView canvas = showTextView.getStickerCanvasView();
		if (canvas != null) {
			canvas.setVisibility(VISIBLE);
		}
		if (finishEditTextCall != null) {
			finishEditTextCall.findshEditing();
		}
	}

	/** Back: true when it closed the open editor (dropping its changes), false when none was open. */
	public boolean backKey() {
		if (!open) {
			return false;
		}
		close();
		return true;
	}

	private InputMethodManager keyboard() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void dispose() {
		if (open) {
			open = false;
			keyboard().hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		finishEditTextCall = null;
		onFinishListener = null;
	}
}
