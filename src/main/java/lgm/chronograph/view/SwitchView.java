/*
 * A two-state toggle drawn as two overlapping rounded buttons labelled from the left and right
 * attributes. Each press flips the shared index, which redraws the view and notifies any
 * registered listener. onDraw recomputes the corner radius from the current height, and drawButton
 * then reads that field. So radius must be set before any button is painted. setIndex changes the
 * state from code without calling the listener.
 */
package lgm.chronograph.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import lgm.chronograph.R;

public class SwitchView extends View {

	private OnChangedListener listener;

	/**
	 * Inset in pixels between the view edge and both buttons.
	 */
	private float padding 	= 3;
	/**
	 * Only a starting value: onDraw overwrites it on every pass, and drawButton reads it for the
	 * corner rounding.
	 */
	private float radius	= 18;

	/**
	 * 0 highlights the left button and 1 the right; setIndex keeps it to these two values.
	 */
	private int index 		= 0;
	private String textLeft = "";
	private String textRight = "";
	private int normalColor = Color.parseColor("#cccccc");
	private int selectedColor = Color.parseColor("#00ff00");

	public SwitchView(Context context) {
		super(context);
		init(context, null);
	}
	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Each button stretches past the centre line, so the two overlap. For example, height 50
		// and width 200 give radius 20 and w = 100 + 20 - 3 - 5 = 112. The left button then spans
		// 3 to 115 and the right spans 85 to 197.
		this.radius = (this.getMeasuredHeight() / 2f) * 0.8f;
		final float w = (this.getMeasuredWidth() / 2f) + this.radius - this.padding - 5;
		final float h = this.getMeasuredHeight() - this.padding*2;

		// The selected button is drawn second so it covers the overlapping part of the unselected
		// one.
		if (this.index == 0) {
			this.drawButton(canvas, this.textRight, this.normalColor, this.getMeasuredWidth() - this.padding - w, this.padding, this.getMeasuredWidth() - this.padding, this.padding+h);
			this.drawButton(canvas, this.textLeft, this.selectedColor, this.padding, this.padding, this.padding+w, this.padding+h);
		}
		else {
			this.drawButton(canvas, this.textLeft, this.normalColor, this.padding, this.padding, this.padding+w, this.padding+h);
			this.drawButton(canvas, this.textRight, this.selectedColor, this.getMeasuredWidth() - this.padding - w, this.padding, this.getMeasuredWidth() - this.padding, this.padding+h);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The toggle flips on the press itself, not on release, so every touch-down
				// changes the state once.
				if (this.index == 0)
					this.index = 1;
				else
					this.index = 0;
				this.draw();
				if (this.listener != null)
					this.listener.onChanged(this.index);
				break;
		}
		return super.onTouchEvent(event);
	}

	private void init(Context context, AttributeSet attrs) {

		if (attrs != null) {
			// Missing left or right attributes come back null and are replaced with empty strings
			// below, so drawText never gets null.
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Lgm);
			// the mode attribute is read but its value is not applied
			typedArray.getInt(R.styleable.Lgm_mode, 0);
			this.textLeft = typedArray.getString(R.styleable.Lgm_left);
			this.textRight = typedArray.getString(R.styleable.Lgm_right);
			typedArray.recycle();
			if (this.textLeft == null)
				this.textLeft = "";
			if (this.textRight == null)
				this.textRight = "";
		}

		this.draw();
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setIndex(int i) {
		// Any value other than 0 or 1 falls back to 0. For example, setIndex(2) selects the left
		// button.
		this.index = (i == 0 || i == 1) ? i : 0;
		this.draw();
	}
	public int getIndex() {
		return this.index;
	}

	public interface OnChangedListener {
		void onChanged(int index);
	}
	/**
	 * Only schedules a redraw via invalidate; onDraw runs later on the UI thread.
	 */
	public void draw() {
		this.invalidate();
	}

	public class FPoint {
		public float x = 0;
		public float y = 0;
	}

	private void drawButton(Canvas canvas, String text, int bodyColor, float x1, float y1, float x2, float y2) {

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(bodyColor);
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		final RectF rf = new RectF(x1, y1, x2, y2);
		canvas.drawRoundRect(rf, this.radius, this.radius, paint);

		final Paint paintBorder = new Paint();
		paintBorder.setAntiAlias(true);
		paintBorder.setColor(Color.parseColor("#000000"));
		paintBorder.setStyle(Paint.Style.STROKE);
		paintBorder.setStrokeWidth(2);
		final RectF rf1 = new RectF(x1, y1, x2, y2);
		canvas.drawRoundRect(rf1, this.radius, this.radius, paintBorder);

		final Paint paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(Color.BLACK);
		paint1.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, this.getContext().getResources().getDisplayMetrics()));
		paint1.setTextAlign(Paint.Align.CENTER);

		final FPoint fp = this.getTextCenter(paint1, x1, y1, x2 - x1, y2 - y1);
		canvas.drawText(text, fp.x, fp.y, paint1);
	}

	/**
	 * Returns the centre of the box horizontally and a baseline that centres the font's full
	 * top-to-bottom height vertically. For example, height 40 with top -20 and bottom 5 gives
	 * fontHeight 25 and a baseline 7.5 + 20 = 27.5 below y.
	 */
	private FPoint getTextCenter(Paint paint, float x, float y, float width, float height) {
		final FPoint point = new FPoint();
		point.x = x + width / 2f;
		final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		final float fontHeight = fontMetrics.bottom - fontMetrics.top;
		final float textBottom = (height - fontHeight) / 2f - fontMetrics.top;
		point.y = y + textBottom;
		return point;
	}
}
