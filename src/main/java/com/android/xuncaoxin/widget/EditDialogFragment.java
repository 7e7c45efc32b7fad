/*
 * Shows a dialog with one or two text fields whose title, button labels, starting text and layout
 * come from static state in DialogUtil, and writes the trimmed input back into that state on
 * confirm. show() adds a new instance to the activity's support fragment manager, and the dialog
 * library calls build(). build() calls getCustomView() to inflate and set up the fields before the
 * button listeners that read them are attached. The dialog type must be set in DialogUtil before
 * showing, since it picks the field layout and is passed to the positive-button listener.
 */
package com.android.xuncaoxin.widget;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.util.DialogUtil;
import com.android.cuncaoxin.util.UiUtil;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class EditDialogFragment extends SimpleDialogFragment {

	public static String TAG = "EditDialogFragment";

	/**
	 * Assigned in getCustomView() and read later by the positive-button listener.
	 */
	EditText mEditText = null;
	
	EditText dialog_exittext_tow = null;

	public static void show(FragmentActivity context) {
		new EditDialogFragment().show(context.getSupportFragmentManager(), TAG);
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setTitle(DialogUtil.mTitle);
		builder.setView(getCustomView());
		builder.setPositiveButton(DialogUtil.mBtnPositiveText, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are stored even when the second one was not made visible, so the
				// caller gets whatever it holds.
				DialogUtil.setEditStr(mEditText.getText().toString().trim());
				DialogUtil.setEditTwo(dialog_exittext_tow.getText().toString().trim());
				ISimpleDialogListener listener = getDialogListener();
				if (listener != null) {
					// Passing the current dialog type lets one listener tell which kind of dialog
					// was confirmed.
					listener.onPositiveButtonClicked(DialogUtil.getDialogType());
				}
				dismiss();
			}
		});
		builder.setNegativeButton(DialogUtil.mBtnNegativeText, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = getDialogListener();
				if (listener != null) {
					// The negative path always reports 0, whatever the dialog type.
					listener.onNegativeButtonClicked(0);
				}
				dismiss();
				
			}
		});
		return builder;
	}

	// Adapts the input fields to the current dialog type (AddTeacher: teacher info, Notice: long text,
	// AddQuestion: question and answer)
	private View getCustomView() {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_with_edittext, null);
		mEditText = (EditText)v.findViewById(R.id.dialog_exittext);
		// Prefills with DialogUtil's stored text, so a value set before showing appears for
		// editing.
		mEditText.setText(DialogUtil.mEditStr);
		dialog_exittext_tow = (EditText)v.findViewById(R.id.dialog_exittext_tow);
		// Types are checked separately; any type other than AddTeacher or AddQuestion leaves the
		// second field as the layout sets it.
		if(DialogUtil.getDialogType() == DialogUtil.AddTeacher){
			dialog_exittext_tow.setVisibility(View.VISIBLE);
			mEditText.setHint("老师姓名");
			dialog_exittext_tow.setHint("老师手机号");
		}
		if(DialogUtil.getDialogType() == DialogUtil.Notice){
			ViewGroup.LayoutParams params = mEditText.getLayoutParams();
			// Heights are given in dp and converted to pixels for the current screen density.
			params.height = UiUtil.dip2px(100);
			mEditText.setLayoutParams(params);
			mEditText.setGravity(Gravity.TOP|Gravity.LEFT);
		}
		if(DialogUtil.getDialogType() == DialogUtil.AddQuestion){
			mEditText.setHint("题目");
			mEditText.setGravity(Gravity.TOP|Gravity.LEFT);
			ViewGroup.LayoutParams params = mEditText.getLayoutParams();
			params.height = UiUtil.dip2px(40);
			mEditText.setLayoutParams(params);
			
			dialog_exittext_tow.setVisibility(View.VISIBLE);
			dialog_exittext_tow.setHint("答案");
			params = dialog_exittext_tow.getLayoutParams();
			params.height = UiUtil.dip2px(80);
			dialog_exittext_tow.setLayoutParams(params);
			dialog_exittext_tow.setGravity(Gravity.TOP|Gravity.LEFT);
		}
		return v;
	}
}
