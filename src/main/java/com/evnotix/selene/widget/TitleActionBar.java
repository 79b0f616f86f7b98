/*
 * Holds a Window and looks up the title-bar views by id the first time each getter is called, then
 * caches them in fields. Each setter goes through its getter, makes the view visible, and then
 * sets its text, image or click listener. If the window is null or an id is missing, the getter
 * returns null and the setter throws NullPointerException.
 */
package com.evnotix.selene.widget;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotix.selene.R;

/**
 * 自定义标题栏<br>
 */
@SuppressWarnings("unused")
public class TitleActionBar {

	private TextView title;
	private TextView textRight;
	private LinearLayout lineRight;
	private TextView tvRightNoBg;
	private Button tvRightButton;
	private ImageView images_right;
	private ImageView back;
	/**
	 * Views are found through this window. Its content view must be set before the first getter
	 * call.
	 */
	private Window window;

	/**
	 * No lookup happens here, so the bar can be built before the layout exists.
	 */
	public TitleActionBar(Window window) {
		this.window = window;
	}

	public ImageView getBack() {
		// A null lookup is not cached, so a later call tries again.
		if (back == null && window != null) {
			back = (ImageView) window.findViewById(R.id.images_back);
		}
		return back;
	}

	public ImageView getImagesRight() {
		if (images_right == null && window != null) {
			images_right = (ImageView) window
					.findViewById(R.id.iv_right);
		}
		return images_right;
	}

	public LinearLayout getLineRight() {
		if (lineRight == null && window != null)
			lineRight = (LinearLayout) window.findViewById(R.id.line_right);
		return lineRight;
	}

	public TextView getTextRight() {
		if (textRight == null && window != null) {
			textRight = (TextView) window.findViewById(R.id.tv_right);
		}
		return textRight;
	}

	public TextView getTitle() {
		if (title == null && window != null) {
			title = (TextView) window.findViewById(R.id.tv_title);
		}
		return title;
	}

	public Button getTvRightButton() {
		if (tvRightButton == null && window != null) {
			tvRightButton = (Button) window
					.findViewById(R.id.tv_right_button);
		}
		return tvRightButton;
	}

	public TextView getTvRightNoBg() {
		if (tvRightNoBg == null && window != null) {
			tvRightNoBg = (TextView) window.findViewById(R.id.tv_right_no_bg);
		}
		return tvRightNoBg;
	}

	/**
	 * Changes only the icon, so a listener set earlier stays attached.
	 */
	public void setImagesRight(int imgId) {
		
		getImagesRight().setVisibility(View.VISIBLE);
		getImagesRight().setImageResource(imgId);
		getImagesRight().setVisibility(View.VISIBLE);
	}
	
	public void setImagesRight(int imgId, View.OnClickListener listener) {
		
		getImagesRight().setVisibility(View.VISIBLE);
		getImagesRight().setImageResource(imgId);
		getImagesRight().setOnClickListener(listener);
		getImagesRight().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the right-side container and makes the whole container clickable.
	 */
	public void setLineRightListener(View.OnClickListener listener) {
		getLineRight().setVisibility(View.VISIBLE);
		getLineRight().setOnClickListener(listener);
	}

	public void setTextRight(String texts) {
		getTextRight().setVisibility(View.VISIBLE);
		getTextRight().setText(texts);
	}
	
	/**
	 * The same as the text-only overload, except it also attaches the click handler.
	 */
	public void setTextRight(String text, View.OnClickListener listener) {
		getTextRight().setVisibility(View.VISIBLE);
		getTextRight().setText(text);
		getTextRight().setOnClickListener(listener);
	}

	/**
	 * Takes a string resource id. The CharSequence overload takes literal text.
	 */
	public void setTitle(int stringResId) {
		getTitle().setText(stringResId);
	}

	public void setTitle(CharSequence text) {
		getTitle().setText(text);
	}

	/**
	 * Button.OnClickListener is the same interface as View.OnClickListener, inherited from View.
	 */
	public void setTvRightButton(String text,
			Button.OnClickListener listener) {
		getTvRightButton().setVisibility(View.VISIBLE);
		getTvRightButton().setText(text);
		getTvRightButton().setOnClickListener(listener);
	}

	public void setTvRightNoBg(String text,
			View.OnClickListener listener) {
		getTvRightNoBg().setVisibility(View.VISIBLE);
		getTvRightNoBg().setText(text);
		getTvRightNoBg().setOnClickListener(listener);
	}

	/**
	 * Shows the back icon. What a tap does is left entirely to the listener passed in.
	 */
	public void setUpListener(View.OnClickListener listener) {
		getBack().setVisibility(View.VISIBLE);
		getBack().setOnClickListener(listener);
	}

	
}
