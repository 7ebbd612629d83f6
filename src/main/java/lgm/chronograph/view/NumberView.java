/*
 * A compound view of shot-string statistics: average, standard deviation, minimum, maximum and
 * spread of speeds, a firing rate, a total and an error count. The five speed setters take m/s and
 * show ft/s when Config.standard is 1, each to one decimal. The rate setter takes a per-second
 * rate and multiplies it by 60 when Config.firing_rate is 1. Conversions read Config on every
 * call, but the rate caption is set only at construction.
 */
package lgm.chronograph.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import lgm.chronograph.R;
import lgm.chronograph.db.Config;
import lgm.chronograph.unit.Common;

public class NumberView extends LinearLayout {

	private TextView txtNameRPS;
	private TextView txtAvg;
	private TextView txtStDev;
	private TextView txtMin;
	private TextView txtMax;
	private TextView txtSpread;
	private TextView txtRPS;
	private TextView txtTotal;
	private TextView txtErr;

	public NumberView(Context context) {
		super(context);
		initViews(context, null);
	}

	public NumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public NumberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_number, this, true);

		txtNameRPS = (TextView) findViewById(R.id.txt_name_rps);
		txtAvg = (TextView) findViewById(R.id.txt_avg);
		txtStDev = (TextView) findViewById(R.id.txt_stdev);
		txtMin = (TextView) findViewById(R.id.txt_min);
		txtMax = (TextView) findViewById(R.id.txt_max);
		txtSpread = (TextView) findViewById(R.id.txt_spread);
		txtRPS = (TextView) findViewById(R.id.txt_rps);
		txtTotal = (TextView) findViewById(R.id.txt_total);
		txtErr = (TextView) findViewById(R.id.txt_err);

		// Firing-rate values other than 0 and 1 keep the layout's own caption.
		if (Config.firing_rate == 0) {
			txtNameRPS.setText(getResources().getString(R.string.rps2));
		} else if (Config.firing_rate == 1) {
			txtNameRPS.setText(getResources().getString(R.string.rpm2));
		}
	}

	/**
	 * For standard 1, 250 m/s is multiplied by 3.28 and shows as "820.0".
	 */
	public void setAvg(float avg) {
		if (Config.standard == 1) {
			avg = Common.mps2fps(avg);
		}
		DecimalFormat df = new DecimalFormat("0.0");
		String text = df.format(avg);
		txtAvg.setText(text);
	}

	/**
	 * Standard deviation and spread scale by the same factor as the speeds, which holds because
	 * the conversion is a pure multiplication.
	 */
	public void setStDev(float stdev) {
		if (Config.standard == 1) {
			stdev = Common.mps2fps(stdev);
		}
		DecimalFormat df = new DecimalFormat("0.0");
		String text = df.format(stdev);
		txtStDev.setText(text);
	}

	public void setMin(float min) {
		if (Config.standard == 1) {
			min = Common.mps2fps(min);
		}
		DecimalFormat df = new DecimalFormat("0.0");
		String text = df.format(min);
		txtMin.setText(text);
	}

	public void setMax(float max) {
		if (Config.standard == 1) {
			max = Common.mps2fps(max);
		}
		DecimalFormat df = new DecimalFormat("0.0");
		String text = df.format(max);
		txtMax.setText(text);
	}

	public void setSpread(float spread) {
		if (Config.standard == 1) {
			spread = Common.mps2fps(spread);
		}
		DecimalFormat df = new DecimalFormat("0.0");
		String text = df.format(spread);
		txtSpread.setText(text);
	}

	/**
	 * Only positive rates are shown as numbers, so 2.5 with firing_rate 1 shows "150.0". -3 shows
	 * a fixed code, while zero and every other negative value blank the field.
	 */
	public void setRPS(float rps) {
		if (rps > 0) {
			if (Config.firing_rate == 1) {
				rps = Common.rps2rpm(rps);
			}
			DecimalFormat df = new DecimalFormat("0.0");
			String text = df.format(rps);
			txtRPS.setText(text);
		} else if (rps == -3.0f) {
			txtRPS.setText("3e");
		} else {
			txtRPS.setText("");
		}
	}

	/**
	 * Counts are shown as plain integers with no unit conversion.
	 */
	public void setTotal(int total) {
		txtTotal.setText(total + "");
	}

	public void setErr(int err) {
		txtErr.setText(err + "");
	}

}
