/*
 * A compound view with a grid of index and speed cells, one pair per shot up to Config.speedSize.
 * The cells are found by building id names from each position and resolving them through
 * reflection on R.id, then kept in two parallel lists. setValue writes one speed by its 1-based
 * index, and clear blanks every speed cell.
 */
package lgm.chronograph.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lgm.chronograph.R;
import lgm.chronograph.db.Config;
import lgm.chronograph.unit.Common;

public class SpeedView extends LinearLayout {

	private List<TextView> txtSpeedList = new ArrayList<TextView>();
	private List<TextView> txtIndexList = new ArrayList<TextView>();
	
	public SpeedView(Context context) {
		super(context);
		initViews(context, null);
	}

	public SpeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}


	public SpeedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	
	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_speed, this, true);
		
		// Clearing first keeps list position i tied to cell i + 1.
		txtIndexList.clear();
		txtSpeedList.clear();
		for(int i = 0; i < Config.speedSize; i++){
			// Positions 1 to 9 use a leading zero, so i = 0 looks up txt_index01 and i = 9 looks
			// up txt_index10.
			if(i < 9){
				txtIndexList.add((TextView) findViewById(getResourcesID("txt_index0" + (i + 1))));
				txtSpeedList.add((TextView) findViewById(getResourcesID("txt_speed0" + (i + 1))));
			}else{
				txtIndexList.add((TextView) findViewById(getResourcesID("txt_index" + (i + 1))));
				txtSpeedList.add((TextView) findViewById(getResourcesID("txt_speed" + (i + 1))));
			}
		}
		
		if(attrs != null){
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Lgm);
			// The size attribute sets one pixel size for every index and speed cell.
			float size = ta.getDimension(R.styleable.Lgm_size, 0);
			if(size > 0){
				// Every index and speed cell up to Config.speedSize gets the same pixel size.
				for(int i = 0; i < Config.speedSize; i++){
					txtIndexList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
					txtSpeedList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				}
			}
			ta.recycle();
		}
		// Starts with every speed cell blank; the index cells keep their layout text.
		clear();
	}
	
	// Looks up a view id in R.id by its field name
	private int getResourcesID(String paramName) {
		// Returns 0 when the name has no field in R.id, after printing the stack trace.
		int id = 0;
		try {
			Field field1 = R.id.class.getField(paramName);
			// R.id fields are static, so the instance passed to getInt plays no part in the value
			// read.
			id = field1.getInt(new R.id());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public void setValue(int bulletIndex, float speed) {
		// Indices outside 1..Config.speedSize are ignored without error.
		if(bulletIndex >= 1 && bulletIndex <= Config.speedSize){
			// A speed of exactly 0 blanks the cell instead of showing "0.0".
			if(speed == 0){
				txtSpeedList.get(bulletIndex - 1).setText("");
			}else{
				if(Config.standard == 1){
					speed = Common.mps2fps(speed);
				}
				DecimalFormat df = new DecimalFormat("0.0");
				String curSpd = df.format(speed);
				txtSpeedList.get(bulletIndex - 1).setText(curSpd);
			}
		}
	}

	public void clear() {
		for(TextView tv : txtSpeedList){
			tv.setText("");
		}
	}
}
