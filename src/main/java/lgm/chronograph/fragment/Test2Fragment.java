/*
 * Shows the current speed and the numbered speed list of stored record 0. onCreateView only binds
 * the two views; the host must call updateUI after the view exists to fill them.
 */
package lgm.chronograph.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import lgm.chronograph.R;
import lgm.chronograph.db.DataList;
import lgm.chronograph.db.Speed;
import lgm.chronograph.view.CurrentSpeedView;
import lgm.chronograph.view.SpeedView;

public class Test2Fragment extends Fragment {

    private CurrentSpeedView viewCurrentSpeed;
    private SpeedView viewSpeed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data2, container, false);
        viewCurrentSpeed = (CurrentSpeedView) view.findViewById(R.id.current_speed);
        viewSpeed = (SpeedView) view.findViewById(R.id.speed_list);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Refills both views from record 0. Speeds are numbered from 1 in list order, and the firing
     * flag is true only when row.firing is 1.
     */
    public void updateUI() {
        DataList row = DataList.get(getContext(), 0);
        List<Speed> speeds = Speed.getList(getContext(), 0);

        // CurrentSpeedView
        viewCurrentSpeed.setSpeed(row.speed, row.firing == 1);

        // SpeedView
        int i = 0;
        for (Speed speed : speeds) {
            i++;
            viewSpeed.setValue(i, speed.speed);
        }
    }
}
