/*
 * A TextView that applies the asset font hyzyj.ttf in its XML constructor.
 */
package com.evnotix.selene.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义TextView<br>
 */
public class ChineseTextView extends TextView {

	public ChineseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The font is loaded again for each instance. The asset must exist in the app's assets
		// folder.
		Typeface face = Typeface.createFromAsset(context.getAssets(), "hyzyj.ttf");
		this.setTypeface(face);
	}
}
