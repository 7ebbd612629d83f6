/*
 * A titled single-field text form: the caller gives a title and a Callback, may prefill the note
 * with setNote, and in onClickOK reads it back trimmed with getNote. The dialog never dismisses
 * itself; each callback must. Both methods touch editNote, which onCreate assigns during the first
 * show(), so they work only after show().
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

public class NoteDialog extends Dialog
{
    private Context mContext;
    private String mTitle;

    private Callback mCallback;

    private TextView txtTitle;
    private EditText editNote;
    private Button btnOK;
    private Button btnCancel;

    public NoteDialog(Context context, String title, Callback callback)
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

        // Must come before setContentView, since a window feature can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.white);

        setContentView(R.layout.dialog_note);
        // Touches outside the window don't close it.
        setCanceledOnTouchOutside(false);

        txtTitle = (TextView)findViewById(R.id.txt_title);
        editNote = (EditText)findViewById(R.id.edit_note);
        btnOK = (Button)findViewById(R.id.btn_ok);
        btnCancel = (Button)findViewById(R.id.btn_cancel);

        txtTitle.setText(mTitle);

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCallback.onClickCancel(NoteDialog.this);
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCallback.onClickOK(NoteDialog.this);
            }
        });
    }

    public String getNote()
    {
        // Leading and trailing whitespace is cut, so a note of only spaces comes back empty.
        return editNote.getText().toString().trim();
    }

    public void setNote(String value)
    {
        editNote.setText(value);
    }

    public interface Callback
    {
        void onClickOK(NoteDialog dialog);

        void onClickCancel(NoteDialog dialog);
    }
}
