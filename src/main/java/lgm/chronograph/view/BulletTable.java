/*
 * A list of bullets with a header row whose caliber and weight captions follow the unit standard.
 * Tapping a row tells the adapter which row is selected and redraws the list. updateList and
 * getSelectedID pass straight through to the adapter, which this view creates and owns.
 */
package lgm.chronograph.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import lgm.chronograph.R;
import lgm.chronograph.db.Config;

public class BulletTable extends ListView{

	private BulletListAdapter adapter;
	
	public BulletTable(Context context) {
		super(context);
		initViews(context);
	}
	
    public BulletTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BulletTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
    	setDividerHeight(0);
        View viewHead = inflate(context, R.layout.view_bullet_table_head, null);
        TextView txtCaliber = (TextView) viewHead.findViewById(R.id.txt_caliber);
        TextView txtWeight = (TextView) viewHead.findViewById(R.id.txt_weight);
        // Captions are chosen from Config.standard only at construction. Values other than 0 and 1
        // keep the layout's own header text, and later changes to the standard are not reflected.
        if(Config.standard == 0){
        	txtCaliber.setText(getResources().getString(R.string.bullet_head_c2));
        	txtWeight.setText(getResources().getString(R.string.bullet_head_c3));
        }else if(Config.standard == 1){
        	txtCaliber.setText(getResources().getString(R.string.bullet_head_cc2));
        	txtWeight.setText(getResources().getString(R.string.bullet_head_cc3));
        }
        // The header is added before setAdapter, which older Android versions require.
        addHeaderView(viewHead);
        this.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header takes list position 0, so subtracting 1 gives the adapter's row
				// index; tapping the header itself passes -1.
				adapter.setSelectedPosition(position - 1);
				// Invalidating the data set makes every row rebind, so the highlight moves to the
				// new selection.
				adapter.notifyDataSetInvalidated();
			}
		});
        adapter = new BulletListAdapter(getContext());
    	this.setAdapter(adapter);
    }
    
    public void updateList(){
    	adapter.updateList();
    }
    
    public int getSelectedID(){
    	return adapter.getSelectedID();
    }
}
