/*
 * Shows the full summary of the test record chosen by DataActivity.mID: the DataList record, its
 * speed rows and the latest positive speed fill the labels and custom views. Tapping the note or
 * bullet label opens a dialog; on a valid OK the record is written through DataList and updateUI
 * rereads everything so the screen matches the database. Temperature, caliber and weight are
 * converted according to the Config flags. The views are bound in onCreateView, which must run
 * before updateUI.
 */
package lgm.chronograph.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.List;

import lgm.chronograph.R;
import lgm.chronograph.activity.BulletListDialog;
import lgm.chronograph.activity.DataActivity;
import lgm.chronograph.activity.NoteDialog;
import lgm.chronograph.db.Bullet;
import lgm.chronograph.db.Config;
import lgm.chronograph.db.DataList;
import lgm.chronograph.db.Speed;
import lgm.chronograph.unit.Common;
import lgm.chronograph.view.CurrentSpeedView;
import lgm.chronograph.view.KineticEnergyView;
import lgm.chronograph.view.NumberView;
import lgm.chronograph.view.SpeedView;
import lgm.chronograph.view.StarsView;

public class Data1Fragment extends Fragment {
    private TextView txtTestTime, txtNote, txtT, txtRH, txtBullet, txtBulletCaliber, txtBulletWeight;
    private CurrentSpeedView viewCurrentSpeed;
    private KineticEnergyView viewKineticEnergy0, viewKineticEnergy1;
    private SpeedView viewSpeed;
    private StarsView vstars;
    private NumberView viewNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data1, container, false);

        txtTestTime = (TextView) view.findViewById(R.id.txt_test_time);
        txtNote = (TextView) view.findViewById(R.id.txt_note);
        txtT = (TextView) view.findViewById(R.id.txt_t);
        txtRH = (TextView) view.findViewById(R.id.txt_rh);
        txtBullet = (TextView) view.findViewById(R.id.txt_bullet);
        txtBulletCaliber = (TextView) view.findViewById(R.id.txt_bullet_caliber);
        txtBulletWeight = (TextView) view.findViewById(R.id.txt_bullet_weight);
        viewCurrentSpeed = (CurrentSpeedView) view.findViewById(R.id.current_speed);
        viewKineticEnergy0 = (KineticEnergyView) view.findViewById(R.id.kinetic_energy0);
        viewKineticEnergy1 = (KineticEnergyView) view.findViewById(R.id.kinetic_energy1);
        viewSpeed = (SpeedView) view.findViewById(R.id.speed_list);
        vstars = (StarsView) view.findViewById(R.id.stars);
        viewNumber = (NumberView) view.findViewById(R.id.view_number);

        txtNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTxtNoteClick();
            }
        });

        txtBullet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTxtBulletClick();
            }
        });

        // Fills the views as soon as they are bound, which needs DataActivity.mID already set.
        updateUI();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void onTxtNoteClick() {
        final NoteDialog dialog = new NoteDialog(getContext(), getString(R.string.dialog_title_note), new NoteDialog.Callback() {
            @Override
            public void onClickOK(NoteDialog noteDialog) {
                String note = noteDialog.getNote();
                // An empty note is refused with a toast and the dialog stays open; only a
                // non-empty note is saved and closes it.
                if (note.equals("")) {
                    Toast.makeText(getContext(), getString(R.string.toast_input_note), Toast.LENGTH_SHORT).show();
                } else {
                    DataList.updateNote(getContext(), DataActivity.mID, note);
                    Toast.makeText(getContext(), getString(R.string.edit_success), Toast.LENGTH_SHORT).show();
                    updateUI();
                    noteDialog.dismiss();
                }
            }

            @Override
            public void onClickCancel(NoteDialog noteDialog) {
                noteDialog.dismiss();
            }
        });
        dialog.show();
        // Prefills the dialog with the note currently shown, after show has been called.
        dialog.setNote(txtNote.getText().toString());

    }

    private void onTxtBulletClick() {
        final BulletListDialog dialog = new BulletListDialog(getContext(), getString(R.string.dialog_title_bullet), new BulletListDialog.Callback() {
            @Override
            public void onClickOK(BulletListDialog d) {
                int id = d.getBulletID();
                // An id below 1 means no bullet was chosen; the dialog stays open.
                if (id < 1) {
                    Toast.makeText(getContext(), getString(R.string.toast_bullet_select), Toast.LENGTH_SHORT).show();
                } else {
                    // The bullet's selected time is refreshed, then its name, caliber and weight
                    // are written into the test record itself.
                    Bullet.updateSelectedTime(getContext(), id);
                    Bullet bu = Bullet.get(getContext(), id);
                    DataList.updateBullet(getContext(), DataActivity.mID, bu.name, bu.caliber, bu.weight);
                    Toast.makeText(getContext(), getString(R.string.edit_success), Toast.LENGTH_SHORT).show();
                    updateUI();
                    d.dismiss();
                }
            }

            @Override
            public void onClickCancel(BulletListDialog d) {
                d.dismiss();
            }
        });
        dialog.show();
    }

    public void updateUI(){
        // With no positive speed, getLast returns an all-zero row, so speed, temperature and
        // humidity show as 0.
        DataList dl = DataList.get(getContext(), DataActivity.mID);
        List<Speed> speeds = Speed.getList(getContext(), DataActivity.mID);
        Speed ls = Speed.getLast(getContext(), DataActivity.mID);

        // One decimal for temperature, humidity and weight, two for caliber; for example, a
        // caliber of 5.56 shows as 5.56 and a weight of 3.5 as 3.5.
        DecimalFormat df_g = new DecimalFormat("0.0");
        DecimalFormat df_a = new DecimalFormat("0.00");

        txtTestTime.setText(dl.test_time);
        txtNote.setText(dl.note);
        // Temperature and humidity come from the last positive shot, not from the record.
        // Config.temperature 0 means Celsius and 1 Fahrenheit; any other value leaves the label
        // unchanged.
        if(Config.temperature == 0){
            txtT.setText(df_g.format(ls.temperature)+"°C");
        } else if(Config.temperature == 1){
            txtT.setText(df_g.format(Common.c2f(ls.temperature))+"°F");
        }
        txtRH.setText(df_g.format(ls.humidity)+"%");
        txtBullet.setText(dl.bullet_name);
        // Config.standard 0 shows millimetres and grams, 1 inches and grains; the stored values
        // stay metric and are converted only for display.
        if(Config.standard == 0){
            txtBulletCaliber.setText(df_a.format(dl.bullet_caliber)+getString(R.string.mm));
        } else if(Config.standard == 1){
            txtBulletCaliber.setText(df_a.format(Common.mm2inch(dl.bullet_caliber))+getString(R.string.inch));
        }
        if(Config.standard == 0){
            txtBulletWeight.setText(df_g.format(dl.bullet_weight)+getString(R.string.g));
        } else if(Config.standard == 1){
            txtBulletWeight.setText(df_g.format(Common.g2gr(dl.bullet_weight))+getString(R.string.gr));
        }
        // When firing is 0, the last shot's speed is shown with the flag false; otherwise the
        // record's average is shown with the flag true. Both energy views use the same speed.
        if(dl.firing == 0){
            viewCurrentSpeed.setSpeed(ls.speed, false);
            viewKineticEnergy0.setValue(ls.speed, dl.bullet_caliber, dl.bullet_weight);
            viewKineticEnergy1.setValue(ls.speed, dl.bullet_caliber, dl.bullet_weight);
        } else {
            viewCurrentSpeed.setSpeed(dl.avg, true);
            viewKineticEnergy0.setValue(dl.avg, dl.bullet_caliber, dl.bullet_weight);
            viewKineticEnergy1.setValue(dl.avg, dl.bullet_caliber, dl.bullet_weight);
        }
        // Shots are numbered from 1, so the first row in getList order goes to position 1.
        int i=0;
        for (Speed sp : speeds) {
            viewSpeed.setValue(++i, sp.speed);
        }
        vstars.setStars(dl.stars);
        viewNumber.setAvg(dl.avg);
        viewNumber.setStDev(dl.stdev);
        viewNumber.setMin(dl.min);
        viewNumber.setMax(dl.max);
        viewNumber.setSpread(dl.spread);
        viewNumber.setRPS(dl.rps);
        // The total shown adds errors to the counted shots; errors are also shown on their own.
        viewNumber.setTotal(dl.total + dl.err);
        viewNumber.setErr(dl.err);
    }
}
