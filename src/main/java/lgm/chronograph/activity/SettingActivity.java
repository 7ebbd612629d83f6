/*
 * Settings screen: four SwitchViews mirror the Config fields language, standard, temperature and
 * firing_rate, and a BulletTable lists stored bullets with add, edit and delete actions. Switch
 * changes stay on screen until Save is confirmed; then each index is written with Config.update,
 * Config is reloaded and the locale reapplied by initConfig, and TestActivity is started. Bullet
 * caliber and weight are stored in millimetres and grams; when Config.standard is 1 they are
 * entered and shown in inches and grains and converted through Common on the way in and out.
 * Bottom buttons switch to TestActivity or ListActivity.
 */
package lgm.chronograph.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import lgm.chronograph.R;
import lgm.chronograph.db.Bullet;
import lgm.chronograph.db.Config;
import lgm.chronograph.unit.Common;
import lgm.chronograph.view.BulletTable;
import lgm.chronograph.view.SwitchView;

public class SettingActivity extends Activity
{
    private ImageButton mImageButtonSave;

    private SwitchView switchLanguage;
    private SwitchView switchStandard;
    private SwitchView switchTemperature;
    private SwitchView switchFiringRate;

    private TextView btnAdd;
    private TextView btnEdit;
    private TextView btnDelete;
    /**
     * Shared by all three bullet actions: its selected id picks the row to edit or delete, and
     * updateList reloads it after each change.
     */
    private BulletTable list;

    private ImageButton btnData;
    private ImageButton btnTest;
    private ImageButton btnSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        initViews();
    }

    @Override
    protected void onDestroy()
    {
        // An exception thrown while the activity is destroyed is printed instead of ending the
        // app.
        try
        {
            super.onDestroy();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initViews()
    {
        mImageButtonSave = (ImageButton)findViewById(R.id.btn_save);

        switchLanguage = (SwitchView)findViewById(R.id.switch_language);
        // Each switch starts at the index held in Config, the same number Save later writes back.
        switchLanguage.setIndex(Config.language);

        switchStandard = (SwitchView)findViewById(R.id.switch_standard);
        switchStandard.setIndex(Config.standard);

        switchTemperature = (SwitchView)findViewById(R.id.switch_temperature);
        switchTemperature.setIndex(Config.temperature);

        switchFiringRate = (SwitchView)findViewById(R.id.switch_firing_rate);
        switchFiringRate.setIndex(Config.firing_rate);

        btnAdd = (TextView)findViewById(R.id.btn_add);
        btnEdit = (TextView)findViewById(R.id.btn_edit);
        btnDelete = (TextView)findViewById(R.id.btn_delete);

        list = (BulletTable)findViewById(R.id.bullet);
        // Fills the table from storage before any action reads its selection.
        list.updateList();

        btnTest = (ImageButton)findViewById(R.id.btn_test);
        btnData = (ImageButton)findViewById(R.id.btn_data);
        btnSetting = (ImageButton)findViewById(R.id.btn_setting);

        mImageButtonSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSaveClick();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBulletAddClick();
            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBulletEditClick();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBulletDeleteClick();
            }
        });

        btnTest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SettingActivity.this, TestActivity.class);
                // If the target activity already runs in this task it is moved to the front rather
                // than started again, which keeps its state.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        btnData.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SettingActivity.this, ListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // do nothing
            }
        });
    }

    private void onSaveClick()
    {
        // Nothing is written until the positive button is pressed; Cancel leaves Config and
        // storage as they were, though the switches keep their on-screen positions.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.setting_alert_title))
                .setMessage(getResources().getString(R.string.setting_alert_message))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getResources().getString(R.string.setting_alert_ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Indexes are stored as text, so switch index 1 is saved as "1"; all four
                        // are written before initConfig reads them back.
                        Config.update(SettingActivity.this, "language", "" + switchLanguage.getIndex());
                        Config.update(SettingActivity.this, "standard", "" + switchStandard.getIndex());
                        Config.update(SettingActivity.this, "temperature", "" + switchTemperature.getIndex());
                        Config.update(SettingActivity.this, "firing_rate", "" + switchFiringRate.getIndex());

                        // Reload so that Config.language holds the value just saved before the
                        // locale is chosen.
                        initConfig(SettingActivity.this);

                        Intent intent = new Intent(SettingActivity.this, TestActivity.class);
                        // If TestActivity is already in the task, every activity above it, this
                        // one included, is closed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.setting_alert_cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .show();
    }

    /**
     * Fills Config from the config table and applies its language to the context's resources. It
     * runs at the start, before the first screen is built, and after the settings are saved.
     */
    public static void initConfig(Context context)
    {
        // Must run first: the branch below reads Config.language as loaded here.
        Config.init(context);

        // multi-language
        if (Config.language == 0)
        {
            Locale locale = new Locale("zh");
            // Sets the JVM default locale as well, for formatting that doesn't go through
            // resources.
            Locale.setDefault(locale);
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            config.locale = Locale.SIMPLIFIED_CHINESE;
            // Pushes the changed locale into the resources so later getString calls and inflated
            // layouts use the chosen language; screens already built keep their old text.
            context.getResources().updateConfiguration(config, dm);
        }
        else
        {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            config.locale = Locale.ENGLISH;
            context.getResources().updateConfiguration(config, dm);
        }
    }

    private void onBulletAddClick()
    {
        // The callback runs on each OK press and only dismisses after a storage attempt, so a
        // rejected entry leaves the form open with its text for correction.
        BulletDialog dialog = new BulletDialog(this, getResources().getString(R.string.setting_bullet_add), new BulletDialog.Callback()
        {
            @Override
            public void onClickOK(BulletDialog dialog)
            {
                String name = dialog.getName();
                String strCaliber = dialog.getCaliber();
                String strWeight = dialog.getWeight();

                // Texts are already trimmed by BulletDialog, so a field of only spaces counts as
                // empty here.
                if (name.equals("") || strCaliber.equals("") || strWeight.equals(""))
                {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.please_input_all), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 0f is the fallback value; with the check below, any caliber or weight at or
                // below zero is refused, so "0" is rejected whether it parses or not.
                float caliber = Common.getFloat(strCaliber, 0f);
                float weight = Common.getFloat(strWeight, 0f);

                if (caliber <= 0f || weight <= 0f)
                {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.not_valid_number), Toast.LENGTH_SHORT).show();
                    return;
                }

                // With standard 1 the form is labelled in inches and grains, so values are
                // converted to millimetres and grams before storing; standard 0 input is stored as
                // typed.
                if (Config.standard == 1)
                {
                    caliber = Common.inch2mm(caliber);
                    weight = Common.gr2g(weight);
                }

                // An id above 0 counts as a new row, and only then is the table reloaded; the
                // dialog closes on both outcomes.
                int id = Bullet.insert(SettingActivity.this, name, caliber, weight);
                if (id > 0)
                {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.add_success), Toast.LENGTH_SHORT).show();
                    list.updateList();
                }
                else
                {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.add_fail), Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }

            @Override
            public void onClickCancel(BulletDialog dialog)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    private void onBulletEditClick()
    {
        // A selection below 1 is taken to mean no row is chosen; the id is final so the callbacks
        // below can use it.
        final int id = list.getSelectedID();
        if (id < 1)
        {
            Toast.makeText(SettingActivity.this, getResources().getString(R.string.please_choose_data), Toast.LENGTH_SHORT).show();
            return;
        }

        // The row is read again by id, and an id below 1 in the result is treated as a missing
        // row.
        Bullet bullet = Bullet.get(this, id);
        if (bullet.id < 1)
        {
            Toast.makeText(SettingActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            return;
        }

        // Validation and unit conversion match the add path; the captured id selects which row
        // Bullet.update rewrites.
        BulletDialog dialog = new BulletDialog(this, getResources().getString(R.string.setting_bullet_edit), new BulletDialog.Callback()
        {
            @Override
            public void onClickOK(BulletDialog dialog)
            {
                String name = dialog.getName();
                String strCaliber = dialog.getCaliber();
                String strWeight = dialog.getWeight();

                if (name.equals("") || strCaliber.equals("") || strWeight.equals(""))
                {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.please_input_all), Toast.LENGTH_SHORT).show();
                    return;
                }

                float caliber = Common.getFloat(strCaliber, 0f);
                float weight = Common.getFloat(strWeight, 0f);

                if (caliber <= 0f || weight <= 0f)
                {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.not_valid_number), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (Config.standard == 1)
                {
                    caliber = Common.inch2mm(caliber);
                    weight = Common.gr2g(weight);
                }

                // The table is reloaded so the edited values show at once.
                Bullet.update(SettingActivity.this, id, name, caliber, weight);
                Toast.makeText(SettingActivity.this, getResources().getString(R.string.edit_success), Toast.LENGTH_SHORT).show();
                list.updateList();

                dialog.dismiss();
            }

            @Override
            public void onClickCancel(BulletDialog dialog)
            {
                dialog.dismiss();
            }
        });
        // show() must come before the setters: it triggers BulletDialog.onCreate, which looks up
        // the text fields, and until then they are null.
        dialog.show();

        dialog.setName(bullet.name);

        // Stored millimetres and grams are shown as they are for standard 0 and converted to
        // inches and grains for standard 1, matching the labels BulletDialog picks; any other
        // standard leaves those two fields unfilled.
        if (Config.standard == 0)
        {
            // Float concatenation gives text like "7.62", which the OK path parses back.
            dialog.setCaliber("" + bullet.caliber);
            dialog.setWeight("" + bullet.weight);
        }
        else if (Config.standard == 1)
        {
            dialog.setCaliber("" + Common.mm2inch(bullet.caliber));
            dialog.setWeight("" + Common.g2gr(bullet.weight));
        }
    }
    private void onBulletDeleteClick()
    {
        // Same selection and existence checks as editing, made before the confirmation appears.
        final int id = list.getSelectedID();
        if (id < 1)
        {
            Toast.makeText(SettingActivity.this, getResources().getString(R.string.please_choose_data), Toast.LENGTH_SHORT).show();
            return;
        }

        Bullet bullet = Bullet.get(this, id);
        if (bullet.id < 1)
        {
            Toast.makeText(SettingActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            return;
        }

        // Deletion happens only from the positive button; the negative button does nothing but
        // close, which AlertDialog does by itself.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.dialog_title))
                .setMessage(getResources().getString(R.string.dialog_message))
                .setIcon(android.R.drawable.ic_dialog_info )
                .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The row is removed by the id captured before the dialog opened, then the
                        // table is reloaded.
                        Bullet.delete(SettingActivity.this, id);
                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                        list.updateList();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                })
                .show();
    }
}
