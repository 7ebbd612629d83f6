package lgm.chronograph.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lgm.chronograph.R;
import lgm.chronograph.db.Bullet;
import lgm.chronograph.db.Config;
import lgm.chronograph.unit.Common;

/**
 * Rows of the bullet table, in mm and g for standard 0 and in inch and gr for standard 1, with the
 * selected row marked.
 */
public class BulletListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Bullet> mList = new ArrayList<Bullet>();
	private int mSelectedPosition = -1;

	public BulletListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Reloads the rows. The selection follows its bullet, and is dropped when that bullet is gone.
	 */
	public void updateList() {
		int id = getSelectedID();
		mList = Bullet.getList(mContext);
		mSelectedPosition = -1;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).id == id) {
				mSelectedPosition = i;
			}
		}
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
	}

	/**
	 * The selected row's bullet id, or 0 when no row is selected.
	 */
	public int getSelectedID() {
		if (mSelectedPosition < 0 || mSelectedPosition >= mList.size()) {
			return 0;
		}
		return mList.get(mSelectedPosition).id;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_bullet_table_head, parent, false);
		}
		Bullet bullet = mList.get(position);
		float caliber = bullet.caliber;
		float weight = bullet.weight;
		if (Config.standard == 1) {
			caliber = Common.mm2inch(caliber);
			weight = Common.g2gr(weight);
		}
		((TextView) convertView.findViewById(R.id.txt_name)).setText(bullet.name);
		((TextView) convertView.findViewById(R.id.txt_caliber)).setText(new DecimalFormat("0.00").format(caliber));
		((TextView) convertView.findViewById(R.id.txt_weight)).setText(new DecimalFormat("0.0").format(weight));
		convertView.setBackgroundColor(position == mSelectedPosition ? Color.parseColor("#B3E5FC") : Color.WHITE);
		return convertView;
	}
}
