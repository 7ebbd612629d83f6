/*
 * Shows stored test record 0 on a data screen and lets the user edit its note and its bullet.
 * onCreateView binds every view field and wires the note text, the bullet text and the bullet
 * arrow to dialogs. It then calls updateUI so the screen shows stored data at once. Each dialog's
 * OK handler writes its change into DataList record 0 and calls updateUI again, which rereads the
 * record and its speeds and refills every view. Temperature, caliber and weight are converted for
 * display according to the Config settings.
 */
package lgm.chronograph.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.List;

import lgm.chronograph.R;
import lgm.chronograph.activity.BulletListDialog;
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

public class Test1Fragment extends Fragment {

    private TextView txtTestTime;
    private TextView txtNote;
    private TextView txtT;
    private TextView txtRH;
    private TextView txtBullet;
    private TextView txtBulletCaliber;
    private TextView txtBulletWeight;
    /**
     * Arrow button beside the bullet name; it opens the same bullet dialog as tapping the name.
     */
    private ImageButton ibBulletDown;
    private CurrentSpeedView viewCurrentSpeed;
    private KineticEnergyView viewKineticEnergy0;
    private KineticEnergyView viewKineticEnergy1;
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
        ibBulletDown = (ImageButton) view.findViewById(R.id.ib_bullet_down);
        viewCurrentSpeed = (CurrentSpeedView) view.findViewById(R.id.current_speed);
        viewKineticEnergy0 = (KineticEnergyView) view.findViewById(R.id.kinetic_energy0);
        viewKineticEnergy1 = (KineticEnergyView) view.findViewById(R.id.kinetic_energy1);
        viewSpeed = (SpeedView) view.findViewById(R.id.speed_list);
        vstars = (StarsView) view.findViewById(R.id.stars);
        viewNumber = (NumberView) view.findViewById(R.id.view_number);

        txtNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTxtNoteClick();
            }
        });
        txtBullet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTxtBulletClick();
            }
        });
        ibBulletDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTxtBulletClick();
            }
        });
        // Runs only after all fields are bound, because updateUI writes to every one of them.
        updateUI();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void onTxtNoteClick() {
        // An empty note is rejected with a toast and the dialog stays open. Otherwise record 0
        // gets the note, the screen is refreshed and the dialog closes.
        NoteDialog noteDialog = new NoteDialog(getContext(), getString(R.string.dialog_title_note), new NoteDialog.Callback() {
            @Override
            public void onClickOK(NoteDialog dialog) {
                String note = dialog.getNote();
                if (note.equals("")) {
                    Toast.makeText(getContext(), getString(R.string.toast_input_note), Toast.LENGTH_SHORT).show();
                } else {
                    DataList.updateNote(getContext(), 0, note);
                    Toast.makeText(getContext(), getString(R.string.edit_success), Toast.LENGTH_SHORT).show();
                    updateUI();
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickCancel(NoteDialog dialog) {
                dialog.dismiss();
            }
        });
        noteDialog.show();
        // Prefills the editor with the note currently on screen, which updateUI took from record
        // 0.
        noteDialog.setNote(txtNote.getText().toString());
    }

    private void onTxtBulletClick() {
        // Pressing OK without a valid selection shows a toast and keeps the dialog open; a valid
        // choice is written to record 0 and the dialog closes.
        BulletListDialog bulletDialog = new BulletListDialog(getContext(), getString(R.string.dialog_title_bullet), new BulletListDialog.Callback() {
            @Override
            public void onClickOK(BulletListDialog dialog) {
                int id = dialog.getBulletID();
                // IDs below 1 are treated as nothing chosen.
                if (id < 1) {
                    Toast.makeText(getContext(), getString(R.string.toast_bullet_select), Toast.LENGTH_SHORT).show();
                } else {
                    // Marks the bullet as just selected, then copies its name, caliber and weight
                    // into record 0, so updateUI reads them from the record rather than from the
                    // bullet table.
                    Bullet.updateSelectedTime(getContext(), id);
                    Bullet bu = Bullet.get(getContext(), id);
                    DataList.updateBullet(getContext(), 0, bu.name, bu.caliber, bu.weight);
                    Toast.makeText(getContext(), getString(R.string.edit_success), Toast.LENGTH_SHORT).show();
                    updateUI();
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickCancel(BulletListDialog dialog) {
                dialog.dismiss();
            }
        });
        bulletDialog.show();
    }

    /**
     * Reads record 0, its speed list and its last speed, then fills every view from them. Any
     * exception thrown while loading or filling is printed and stops the refresh at that step, so
     * views after the failing step keep their old content.
     */
    public void updateUI() {
        try {
            DataList row = DataList.get(getContext(), 0);
            List<Speed> speeds = Speed.getList(getContext(), 0);
            Speed lastSpeed = Speed.getLast(getContext(), 0);
            // df1 gives one decimal and df2 two; for example, 7.456 becomes "7.5" and "7.46".
            DecimalFormat df1 = new DecimalFormat("0.0");
            DecimalFormat df2 = new DecimalFormat("0.00");

            // Test Time
            txtTestTime.setText(row.test_time);

            // Note
            txtNote.setText(row.note);

            // T, RH
            if (Config.temperature == 0)
                txtT.setText(df1.format(lastSpeed.temperature) + "°C");
            else if (Config.temperature == 1)
                txtT.setText(df1.format(Common.c2f(lastSpeed.temperature)) + "°F");
            // Humidity, like the temperature above, comes from the most recent speed entry rather
            // than from the record, and it is never unit-converted. A Config.temperature other
            // than 0 or 1 leaves the temperature text unchanged.
            txtRH.setText(df1.format(lastSpeed.humidity) + "%");

            // Bullet name
            txtBullet.setText(row.bullet_name);

            // Bullet Caliber
            if (Config.standard == 0)
                txtBulletCaliber.setText(df2.format(row.bullet_caliber) + getString(R.string.mm));
            else if (Config.standard == 1)
                txtBulletCaliber.setText(df2.format(Common.mm2inch(row.bullet_caliber)) + getString(R.string.inch));

            // Bullet Weight
            if (Config.standard == 0)
                txtBulletWeight.setText(df1.format(row.bullet_weight) + getString(R.string.g));
            else if (Config.standard == 1)
                txtBulletWeight.setText(df1.format(Common.g2gr(row.bullet_weight)) + getString(R.string.gr));


            // CurrentSpeedView
            viewCurrentSpeed.setSpeed(row.speed, row.firing == 1);

            // KineticEnergy
            viewKineticEnergy0.setValue(row.speed, row.bullet_caliber, row.bullet_weight);
            // Both kinetic energy views get the same speed, caliber and weight, passed unconverted
            // whatever Config.standard is.
            viewKineticEnergy1.setValue(row.speed, row.bullet_caliber, row.bullet_weight);

            // SpeedView
            int i = 0;
            // Shots are numbered from 1 in list order, so the third speed goes to slot 3. Slots
            // beyond the list size are not touched here.
            for (Speed speed : speeds) {
                i++;
                viewSpeed.setValue(i, speed.speed);
            }

            // Stars
            vstars.setStars(row.stars);

            // NumberView
            viewNumber.setAvg(row.avg);
            viewNumber.setStDev(row.stdev);
            viewNumber.setMin(row.min);
            viewNumber.setMax(row.max);
            viewNumber.setSpread(row.spread);
            viewNumber.setRPS(row.rps);
            // The total shown adds row.err to row.total, so a total of 10 and 2 errors display as
            // 12.
            viewNumber.setTotal(row.total + row.err);
            viewNumber.setErr(row.err);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
