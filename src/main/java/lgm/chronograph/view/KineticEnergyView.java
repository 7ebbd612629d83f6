/*
 * A compound view that shows a kinetic energy figure with a unit label chosen once, at
 * construction, from the mode and Config.standard. Callers either pass a ready metric value to
 * setValue(float), or pass speed, caliber and weight to the three-argument form. That form
 * computes the metric value and hands it to the first, which converts it for standard 1 and
 * formats it to one decimal.
 */
package lgm.chronograph.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import lgm.chronograph.R;
import lgm.chronograph.db.Config;

/**
 * Shows energy (mode 0) or energy per area (mode 1), chosen by the mode attribute. Any other value
 * keeps mode 0.
 */
public class KineticEnergyView extends LinearLayout {

	private TextView txtValue;
	private TextView txtUnit;
	/**
	 * Display mode, set only from the XML attribute; code built without attributes stays in mode
	 * 0.
	 */
	private int mIndex = 0;
	
	public KineticEnergyView(Context context) {
		super(context);
		initViews(context, null);
	}

	public KineticEnergyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}


	public KineticEnergyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}
	
	
	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_kinetic_energy, this, true);
		
		txtValue = (TextView) findViewById(R.id.txt_value);
		txtUnit = (TextView) findViewById(R.id.txt_unit);
		if(attrs != null){
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Lgm);
			int index = ta.getInt(R.styleable.Lgm_mode, 0);
			ta.recycle();
			if(index == 0 || index == 1){
				mIndex = index;
			}
		}
		
		if(mIndex == 0){
			if(Config.standard == 0){
				txtUnit.setText(getResources().getString(R.string.j));
			}else{
				txtUnit.setText(getResources().getString(R.string.ft_lbs));
			}
		}else if(mIndex == 1){
			// For a standard other than 0 or 1 the string stays empty and the label is blank.
			String string = "";
			if(Config.standard == 0){
				string = getResources().getString(R.string.j_cm2);
			}else if(Config.standard == 1){
				string = getResources().getString(R.string.ft_lbs_inch2);
			}
			
			// The first "2" in the label is shrunk to 80% and raised as a superscript. A "2" at
			// position 0 fails the index > 0 test and is left plain, as is a label with no "2".
			int index = string.indexOf("2");
			if(index > 0){
				SpannableString sp = new SpannableString(string);  
				sp.setSpan(new RelativeSizeSpan(0.8f), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				sp.setSpan(new SuperscriptSpan (), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				txtUnit.setText(sp);
			}else{
				txtUnit.setText(string);
			}
		}
	}
	
	public void setValue(float value) {
		// Negative input is clamped to 0, so the display never shows a negative energy.
		if(value < 0){
			value = 0;
		}
		if(mIndex == 0){
			if(Config.standard == 1){
				// Converts joules to ft-lbs, so 13.558 shows as 10.0.
				value /= 1.3558f;
			}
		}else if(mIndex == 1){
			if(Config.standard == 1){
				// Input is J/cm², shown as ft-lbs/in². For example, 2.1015 becomes 10.0 for standard 1.
				value *= 4.7585f;
			}
		}
		DecimalFormat df = new DecimalFormat("0.0");
		String curEnergy = df.format(value);
		txtValue.setText(curEnergy);
	}

	public void setValue(float speed, float caliber, float weight) {
		if(speed < 0){
			speed = 0;
		}
		// In mode 1 a caliber of 0 or less leaves the value at 0 instead of dividing by a zero
		// area.
		float value = 0;
		if(mIndex == 0){
			// Half of speed squared times weight divided by 1000; speed 100 with weight 0.2 gives
			// 10000 * 0.2 / 1000 / 2 = 1.0.
			value = (float) Math.pow(speed, 2) * weight / 1000 / 2;
		}else if(mIndex == 1){
			if(caliber > 0){
				// The area uses caliber / 2 / 10 as its radius; caliber 6 gives a radius of 0.3
				// and an area of about 0.2827, so speed 100 with weight 0.2 yields about 3.54.
				value = (float) Math.pow(speed, 2) * weight / 1000 / 2 / (3.1415f * (float) Math.pow(caliber / 2 / 10, 2));
			}
		}
		setValue(value);
	}

}
