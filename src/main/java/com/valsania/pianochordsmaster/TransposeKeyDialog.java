/*
 * Shows a full-screen, untitled dialog that keeps the screen on and lets the user pick a transpose
 * amount from a spinner. On OK, a non-zero pick goes to the registered listener. OK and Cancel
 * both close it through cancel, which also clears the keep-screen-on flag.
 */
package com.valsania.pianochordsmaster;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class TransposeKeyDialog extends Dialog
	implements View.OnClickListener {

	private Context m_context = null;
	/**
	 * Set through setListener. It must be set before OK is pressed with a non-zero spinner
	 * position, because onClick calls it with no null check.
	 */
	private TransposeKeyDialogListener mListener = null;

	public interface
	TransposeKeyDialogListener {
		public void setTransposeKey(int key);
	}

	public
	TransposeKeyDialog(Context context) {
		super(context);
		
		m_context = context;

	}
	
	public void setListener(TransposeKeyDialogListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_transpose_key);
        	TextView textView_00 = findViewById(R.id.textView_00);
		textView_00.setText(
			m_context.getString(R.string.Register_Utility_Dialog_Button_00)
			+ " (0 ~ +11)");
		textView_00.setTextSize(18.0f);

        	Button btn_00 = findViewById(R.id.button_00);
		btn_00.setOnClickListener(this);
		btn_00.setText(" OK ");

        	Button btn_01 = findViewById(R.id.button_01);
		btn_01.setOnClickListener(this);
		btn_01.setText(m_context.getString(R.string.cancel));
	}

    /* override methods
     */
	@Override
	public void
	show() {
		super.show();
	}
    
	@Override
	public void
	cancel() {
		super.cancel();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}
    
    @Override
    public void
    hide() {
        super.hide();
    }
    
	@Override
	public void
	onClick(View view) {
		if(view.getId() == R.id.button_00) {
			Spinner spinner = findViewById(R.id.spinner_transpose_key);
			int keyId = spinner.getSelectedItemPosition();
			// Position 0 sends nothing. Any other position is wrapped into 0..11 by adding 12 and
			// taking the remainder, so position 5 gives 17 and then 5.
			if(keyId != 0) {
				keyId += 12;
				keyId %= 12;
				mListener.setTransposeKey(keyId);
			}
		}
		// Reached for both buttons, so OK and Cancel alike close the dialog.
		cancel();
	}

}
