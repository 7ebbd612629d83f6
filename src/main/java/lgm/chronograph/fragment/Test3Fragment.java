/*
 * Shows the test time, note, star rating and speed chart of stored record 0. The views are bound
 * in onCreateView and stay empty until the host calls updateUI. updateUI reads the record and its
 * speed list and pushes them into the views.
 */
package lgm.chronograph.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import lgm.chronograph.R;
import lgm.chronograph.db.DataList;
import lgm.chronograph.db.Speed;
import lgm.chronograph.view.RingView;
import lgm.chronograph.view.StarsView;
import lgm.chronograph.view.VChartView;

public class Test3Fragment extends Fragment {

    private TextView txtTestTime;
    private TextView txtNote;
    private RingView vring;
    private StarsView vstars;
    private VChartView vchart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data3, container, false);
        txtTestTime = (TextView) view.findViewById(R.id.txt_test_time);
        txtNote = (TextView) view.findViewById(R.id.txt_note);
        vring = (RingView) view.findViewById(R.id.ring);
        vstars = (StarsView) view.findViewById(R.id.stars);
        vchart = (VChartView) view.findViewById(R.id.vchart);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The same star value drives both the ring and the stars view, and the chart gets the whole
     * record plus the speed list. Exceptions from loading are not caught here and reach the
     * caller.
     */
    public void updateUI() {
        DataList row = DataList.get(getContext(), 0);
        List<Speed> speeds = Speed.getList(getContext(), 0);

        // Test Time
        txtTestTime.setText(row.test_time);

        // Note
        txtNote.setText(row.note);

        // Ring
        vring.setStars(row.stars);

        // Stars
        vstars.setStars(row.stars);

        // VChart
        vchart.setData(row, speeds);
    }

}
