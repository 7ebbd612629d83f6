/*
 * A compound view showing one image chosen by a star count from 0 to 5. The count comes from the
 * stars XML attribute or from setStars. The image is found at run time by building a drawable name
 * from the count.
 */
package lgm.chronograph.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lgm.chronograph.R;

public class RingView extends LinearLayout{

	private ImageView mImg;
	/**
	 * Starts at 0, so a first setStars(0), including from an attribute of 0, loads nothing and the
	 * layout's own image stays.
	 */
	private int stars = 0;
	
	public RingView(Context context) {
		super(context);
		initViews(context, null);
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}


	public RingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	
	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_ring, this, true);
		
		mImg = (ImageView) findViewById(R.id.img_ring);
		
		if(attrs != null){
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Lgm);
			int starsNum = ta.getInt(R.styleable.Lgm_stars, 0);
			ta.recycle();
			// A stars attribute outside 0..5 falls back to 0.
			if(starsNum < 0 || starsNum > 5){
				starsNum = 0;
			}
			setStars(starsNum);
		}
	}
	
	public void setStars(int starsNum){
		// Counts outside 0..5 are ignored, and repeating the current count skips reloading the
		// image.
		if(starsNum >= 0 && starsNum <= 5 && stars != starsNum){
			stars = starsNum;
			// Resolves the drawable named "stars" plus the count in this package, so a count of 3
			// looks up stars3.
			mImg.setImageResource(getResources().getIdentifier("stars" + starsNum, "drawable", "lgm.chronograph"));
		}
	}
}
