package com.eltetia.kanhuo.littleArticle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The picture card's photo. A tap on it calls the MyClickListener; setupView() makes it ready for
 * a new bitmap.
 */
public class MyImageView extends ImageView {

	public interface MyClickListener {
		void onMyClick();
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyClickListener(final MyClickListener listener) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMyClick();
			}
		});
	}

	/**
	 * Drops the picture shown so far and sets the view to fill its area with the next one, cut to
	 * fit around its centre.
	 */
	public void setupView() {
		setImageDrawable(null);
		setScaleType(ScaleType.CENTER_CROP);
	}
}
