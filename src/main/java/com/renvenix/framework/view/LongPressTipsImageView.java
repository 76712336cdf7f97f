/*
 * Shows the text given to setTipsText as a short toast when the image is long-pressed, through a
 * listener that the constructor installs.
 */
package com.renvenix.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * An image button that shows its tips text on a long press.
 */
public class LongPressTipsImageView extends ImageView {

	private String mTipsText;

	public LongPressTipsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// With no text set, the listener returns false, so the long press is reported as
				// not consumed and no toast appears.
				if (mTipsText == null) {
					return false;
				}
				Toast.makeText(getContext(), mTipsText, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	public void setTipsText(String text) {
		mTipsText = text;
	}
}
