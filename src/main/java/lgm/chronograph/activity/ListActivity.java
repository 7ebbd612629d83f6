/*
 * Pages through saved tests. onResume empties the list and loads from just above the highest id,
 * and scrolling to the last row loads the next PAGE_SIZE rows below the last id held. mList backs
 * the adapter, so every change to it is followed by notifyDataSetChanged. A tap hands the test id
 * to DataActivity through its static mID, and a confirmed long press deletes the row from the
 * database and from mList.
 */
package lgm.chronograph.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lgm.chronograph.R;
import lgm.chronograph.db.DataList;

/**
 * Saved tests, newest first, a page at a time: the next page loads when the list is scrolled to
 * its end. A tap opens the test in DataActivity, a long press deletes it.
 */
public class ListActivity extends Activity {
    /**
     * A page shorter than this means no more rows remain.
     */
    private static final int PAGE_SIZE = 20;

    private List<DataList> mList = new ArrayList<DataList>();
    private ArrayAdapter<DataList> adapter;
    /**
     * Gates onScroll, so a short page stops any further loads.
     */
    private boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        ListView listView = (ListView) findViewById(R.id.list);
        // ArrayAdapter fills text1 from toString(). getView then overwrites text1 with the test
        // time and puts the note and bullet name on text2.
        adapter = new ArrayAdapter<DataList>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                DataList dl = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(dl.test_time);
                ((TextView) view.findViewById(android.R.id.text2)).setText(dl.note + "  " + dl.bullet_name);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id travels in the static field rather than in the intent, so it must be set
                // before startActivity.
                DataActivity.mID = mList.get(position).id;
                startActivity(new Intent(ListActivity.this, DataActivity.class));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onDeleteClick(mList.get(position));
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // at the end: the next page starts below the lowest id shown
                if (hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Example: with rows 60 down to 41 held, loadPage(41) asks for the page below
                    // 41. onScroll may fire again while the list is still at its end, and a short
                    // page turns hasMore off.
                    loadPage(mList.get(mList.size() - 1).id);
                }
            }
        });
        initBottomBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so tests saved meanwhile show.
        mList.clear();
        // The plus one lets the highest id itself fall into the first page: a max id of 42 gives
        // loadPage(43).
        loadPage(DataList.getMaxID(this) + 1);
    }

    private void loadPage(int maxId) {
        List<DataList> page = DataList.getList(this, maxId, PAGE_SIZE);
        // Exactly 20 rows set hasMore and 7 rows clear it. When exactly 20 rows remain, the next
        // load returns none and clears it then.
        hasMore = page.size() == PAGE_SIZE;
        mList.addAll(page);
        adapter.notifyDataSetChanged();
    }

    private void onDeleteClick(final DataList dl) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.dialog_message))
                .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataList.delete(ListActivity.this, dl.id);
                Toast.makeText(ListActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                // dl was taken from mList itself, so remove finds that exact row.
                mList.remove(dl);
                adapter.notifyDataSetChanged();
            }
        }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * The bottom bar of the list and data screens: Test, Data and Setting, each brought to the
     * front; the button of the screen itself does nothing.
     */
    static void initBottomBar(final Activity activity) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any id other than btn_test and btn_data maps to SettingActivity.
                Class<?> target = v.getId() == R.id.btn_test ? TestActivity.class
                        : v.getId() == R.id.btn_data ? ListActivity.class : SettingActivity.class;
                // This compares with the calling screen's class, so on DataActivity the Data
                // button still opens ListActivity.
                if (target == activity.getClass()) return;
                Intent intent = new Intent(activity, target);
                // REORDER_TO_FRONT brings an existing instance of the target forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }
        };
        activity.findViewById(R.id.btn_test).setOnClickListener(listener);
        activity.findViewById(R.id.btn_data).setOnClickListener(listener);
        activity.findViewById(R.id.btn_setting).setOnClickListener(listener);
    }
}
