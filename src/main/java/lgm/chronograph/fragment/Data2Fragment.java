/*
 * Shows only the current speed and the per-shot speed list of record DataActivity.mID.
 * onCreateView binds the views but does not call updateUI, so they stay empty until the host calls
 * it after the view exists.
 */
package lgm.chronograph.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import lgm.chronograph.R;
import lgm.chronograph.activity.DataActivity;
import lgm.chronograph.db.DataList;
import lgm.chronograph.db.Speed;
import lgm.chronograph.view.CurrentSpeedView;
import lgm.chronograph.view.SpeedView;

public class Data2Fragment extends Fragment {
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

    public void updateUI(){
        DataList dl = DataList.get(getContext(), DataActivity.mID);
        List<Speed> speeds = Speed.getList(getContext(), DataActivity.mID);
        Speed ls = Speed.getLast(getContext(), DataActivity.mID);

        // Same rule as Data1Fragment: with firing 0, the last positive shot speed is shown;
        // otherwise the record average is shown with the flag true.
        if(dl.firing == 0){
            viewCurrentSpeed.setSpeed(ls.speed, false);
        } else {
            viewCurrentSpeed.setSpeed(dl.avg, true);
        }
        // Positions start at 1 and follow getList order.
        int i=0;
        for (Speed sp : speeds) {
            viewSpeed.setValue(++i, sp.speed);
        }
    }
}
