/*
 * A compound view that shows one speed reading with its unit, plus an average section whose
 * visibility the caller sets on each update. Speeds arrive in m/s and are converted to ft/s when
 * Config.standard is 1. The negative values -1, -2 and -3 display as fixed short codes instead of
 * a number.
 */
package lgm.chronograph.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import lgm.chronograph.R;
import lgm.chronograph.db.Config;
import lgm.chronograph.unit.Common;

public class CurrentSpeedView extends LinearLayout {

	private TextView txtSpeed;
	private TextView txtUnit;
	private LinearLayout llAvg;

	public CurrentSpeedView(Context context) {
		super(context);
		initViews(context, null);
	}

	public CurrentSpeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}


	public CurrentSpeedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	
	private void initViews(Context context, AttributeSet attrs) {
		// Passing this with true attaches the inflated views as children, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_current_speed, this, true);
		
		txtSpeed = (TextView) findViewById(R.id.txt_speed);
		txtUnit = (TextView) findViewById(R.id.txt_unit);
		llAvg = (LinearLayout) findViewById(R.id.ll_avg);
		if(attrs != null){
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Lgm);
			// The size attribute is the text size in pixels. 0 or absent keeps the layout size.
			float size = ta.getDimension(R.styleable.Lgm_size, 0);
			if(size > 0){
				txtSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				// The unit is drawn smaller than the speed; a size of 28 px gives 20 px.
				txtUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 1.4f);
			}
			ta.recycle();
		}
		// The unit label is picked once here, and any standard other than 0 gets the fps label.
		if(Config.standard == 0){
			txtUnit.setText(getResources().getString(R.string.mps));
		}else{
			txtUnit.setText(getResources().getString(R.string.fps));
		}
	}
	
	public void setSpeed(float speed, boolean showAvg) {
		// Negative values other than the three codes leave the previous text in place but still
		// update the average row's visibility.
		if(speed < 0){
			if(speed == -3.0f){
				txtSpeed.setText("3e");
			}else if(speed == -2.0f){
				txtSpeed.setText("2e");
			}else if(speed == -1.0f){
				txtSpeed.setText("1e");
			}
			if(showAvg){
				llAvg.setVisibility(VISIBLE);
			}else{
				llAvg.setVisibility(GONE);
			}
		}else{
			if(Config.standard == 1){
                speed = Common.mps2fps(speed);
			}
			// One decimal place, so 12.34 shows as "12.3".
			DecimalFormat df = new DecimalFormat("0.0");
			
			String curSpd = df.format(speed);
			txtSpeed.setText(curSpd);
			if(showAvg){
				llAvg.setVisibility(VISIBLE);
			}else{
				llAvg.setVisibility(GONE);
			}
		}
	}

	/**
	 * Writes raw text into the speed field with no unit conversion and leaves the average row as
	 * it is.
	 */
	public void setText(String text){
		txtSpeed.setText(text);
	}
}
