/*
 * Shows the stored bullets in a BulletTable under a given title and reports OK and Cancel to a
 * Callback, which reads the chosen row through getBulletID and dismisses the dialog itself. The
 * table is assigned and filled in onCreate, which runs on the first show(), so getBulletID works
 * only after that.
 */
package lgm.chronograph.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import lgm.chronograph.R;
import lgm.chronograph.view.BulletTable;

public class BulletListDialog extends Dialog
{
    private Context mContext;
    private TextView txtTitle;
    private Button btnOK;
    private Button btnCancel;

    private String mTitle;

    private Callback mCallback;

    private BulletTable list;

    public BulletListDialog(Context context, String title, Callback callback)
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

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.white);

        setContentView(R.layout.dialog_bullet_list);
        // Touches outside the window don't close it.
        setCanceledOnTouchOutside(false);

        txtTitle = (TextView)findViewById(R.id.txt_title);
        btnOK = (Button)findViewById(R.id.btn_ok);
        btnCancel = (Button)findViewById(R.id.btn_cancel);

        txtTitle.setText(mTitle);

        list = (BulletTable)findViewById(R.id.bullet);
        // Loads the rows when the dialog is created, so each new dialog shows the list as
        // currently stored.
        list.updateList();

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCallback.onClickCancel(BulletListDialog.this);
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCallback.onClickOK(BulletListDialog.this);
            }
        });

    }

    public int getBulletID()
    {
        // Returns the table's selection at the moment of the call, not a value saved when OK was
        // pressed.
        return list.getSelectedID();
    }

    public interface Callback
    {
        void onClickOK(BulletListDialog dialog);

        void onClickCancel(BulletListDialog dialog);
    }
}
