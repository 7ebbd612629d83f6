/*
 * Collects a bullet's name, caliber and weight in a modal form whose unit labels follow
 * Config.standard, and hands both button presses to a Callback instead of closing itself. The
 * views exist only after onCreate, which runs on the first show(), so the getters and setters must
 * be called after that. The caller reads the trimmed texts in onClickOK and decides whether to
 * dismiss.
 */
package lgm.chronograph.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lgm.chronograph.R;
import lgm.chronograph.db.Config;

public class BulletDialog extends Dialog
{
    private Context mContext;
    private String mTitle;

    private Callback mCallback;

    private TextView txtTitle;
    private EditText editName;
    private EditText editCaliber;
    private EditText editWeight;
    private TextView txtMM;
    private TextView txtG;
    private Button btnOK;
    private Button btnCancel;

    public BulletDialog(Context context, String title, Callback callback)
    {
        super(context);

        mContext = context;
        mTitle = title;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView; Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.white);

        setContentView(R.layout.dialog_bullet);
        // Touches outside the window don't close it.
        setCanceledOnTouchOutside(false);

        txtTitle = (TextView)findViewById(R.id.txt_title);
        editName = (EditText)findViewById(R.id.edit_name);
        editCaliber = (EditText) findViewById(R.id.edit_caliber);
        editWeight = (EditText) findViewById(R.id.edit_weight);
        txtMM = (TextView) findViewById(R.id.txt_mm);
        txtG = (TextView) findViewById(R.id.txt_g);
        btnOK = (Button)findViewById(R.id.btn_ok);
        btnCancel = (Button)findViewById(R.id.btn_cancel);

        txtTitle.setText(mTitle);
        // Standard 0 shows mm and g, 1 shows inch and grain; any other value keeps the labels the
        // layout already has.
        if (Config.standard == 0)
        {
            txtMM.setText(R.string.mm);
            txtG.setText(R.string.g);
        }
        else if (Config.standard == 1)
        {
            txtMM.setText(R.string.inch);
            txtG.setText(R.string.gr);
        }

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCallback.onClickCancel(BulletDialog.this);
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Neither button dismisses the dialog here, so a callback can leave it open, for
                // example after showing a validation message.
                mCallback.onClickOK(BulletDialog.this);
            }
        });
    }

    public String getName()
    {
        // Trimmed, so " 7.62 " gives "7.62" and a field holding only spaces gives an empty string.
        return editName.getText().toString().trim();
    }

    public String getCaliber()
    {
        return editCaliber.getText().toString().trim();
    }

    public String getWeight()
    {
        return editWeight.getText().toString().trim();
    }

    public void setName(String value)
    {
        editName.setText(value);
    }

    public void setCaliber(String value)
    {
        editCaliber.setText(value);
    }

    public void setWeight(String value)
    {
        editWeight.setText(value);
    }

    public interface Callback
    {
        void onClickOK(BulletDialog dialog);

        void onClickCancel(BulletDialog dialog);
    }
}
