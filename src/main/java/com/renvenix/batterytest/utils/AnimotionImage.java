/*
 * Custom view that draws a bitmap circling the view centre on a radius of 20 pixels and redraws
 * itself in a loop. Each onDraw posts a delayed message to the view's own handler, and
 * handleMessage advances the angle and invalidates, which triggers the next onDraw.
 */
package com.renvenix.batterytest.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.renvenix.batterytest.R;

public class AnimotionImage extends View {

	Bitmap bitmap;
	int angle = 0;
	private int w;// 记录当前组件的宽度
	private int h;// 记录当前组件的高度

	public AnimotionImage(Context context) {
		super(context);
		init();
	}

	public AnimotionImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimotionImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.w = w;// 取得组件宽
		this.h = h;// 取得组件高
	}

	private void init() {
		// 实例化一个位图，之后为它设置要绘制的图形
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.rotation_image);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Moves the origin to the centre so the orbit point is measured from it; w and h come from
		// onSizeChanged.
		canvas.translate(w / 2, h / 2);
		double x = 20 * Math.cos(angle * Math.PI / 180);
		double y = 20 * Math.sin(angle * Math.PI / 180);
		// The handler adds another 5, so the angle grows by 10 degrees per draw cycle, for example
		// 0, then 10, then 20.
		angle += 5;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Subtracts half the bitmap size so the bitmap's centre sits on the orbit point instead of
		// its top-left corner.
		canvas.drawBitmap(bitmap, 0 + (int) x - width / 2, 0 + (int) y - height
				/ 2, paint); // 绘制图形
		// Schedules the next step about 10 ms later, which keeps the animation running for as long
		// as draws keep happening.
		mHandler.sendEmptyMessageDelayed(0, 10);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			angle += 5;
			invalidate();
		}
	};

}
