/*
 * Shows the test time, the note, the star rating and a chart for record DataActivity.mID. As in
 * Data2Fragment, onCreateView only binds the views, so nothing appears until the host calls
 * updateUI after the view exists.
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
import lgm.chronograph.activity.DataActivity;
import lgm.chronograph.db.DataList;
import lgm.chronograph.db.Speed;
import lgm.chronograph.view.RingView;
import lgm.chronograph.view.StarsView;
import lgm.chronograph.view.VChartView;

public class Data3Fragment extends Fragment {
    private TextView txtTestTime, txtNote;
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

    public void updateUI(){
        DataList dl = DataList.get(getContext(), DataActivity.mID);
        List<Speed> speeds = Speed.getList(getContext(), DataActivity.mID);

        txtTestTime.setText(dl.test_time);
        txtNote.setText(dl.note);
        // One stars value drives both the ring and the star row.
        vring.setStars(dl.stars);
        vstars.setStars(dl.stars);
        // The chart receives the whole record and every speed row, including zero-speed rows that
        // getLast would skip.
        vchart.setData(dl, speeds);
    }
}
