/*
 * Inflates the flip layout into itself and keeps the flip, mirror and rotate buttons. Callers
 * attach a click listener to each button and store the flip and mirror on/off state in the
 * buttons' selected state, which the getters read back.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import club.magicphoto.squarequick.R;

/**
 * The flip bar of the square editor: flip (upside down), mirror (left to right) and rotate. Flip
 * and mirror show whether they are on.
 */
public class FilpLayout extends FrameLayout {

	private final View btnFlip, btnMirror, btnRotate;

	public FilpLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_filp, this, true);
		btnFlip = findViewById(R.id.btn_filp_ver);
		btnMirror = findViewById(R.id.btn_filp_hor);
		btnRotate = findViewById(R.id.btn_filp_rotate);
	}

	public void setFlipOnClickListener(OnClickListener listener) {
		btnFlip.setOnClickListener(listener);
	}

	public void setMirrorOnClcikListener(OnClickListener listener) {
		btnMirror.setOnClickListener(listener);
	}

	public void setRotateOnClickListener(OnClickListener listener) {
		btnRotate.setOnClickListener(listener);
	}

	/**
	 * The button's selected state is the only place this on/off state is held, and getFlipSelected
	 * returns it.
	 */
	public void setFlipSelected(boolean selected) {
		btnFlip.setSelected(selected);
	}

	public boolean getFlipSelected() {
		return btnFlip.isSelected();
	}

	public void setMirrorSelected(boolean selected) {
		btnMirror.setSelected(selected);
	}

	public boolean getMirrorSelected() {
		return btnMirror.isSelected();
	}
}
