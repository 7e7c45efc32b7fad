package com.android.cuncaoxin.event;

import android.os.AsyncTask;

import com.android.cuncaoxin.base.ParentActivity;

/**
 * Shows the tips while the event's work runs off the UI thread with the command id (params[0],
 * as text) and its object (params[1]), then closes them through the activity's destroyDialog().
 */
public class CommandTaskEvent extends AsyncTask<Object, Void, Void> {

	private final BasicUIEvent event;
	private final ParentActivity activity;
	private final String tips;

	public CommandTaskEvent(BasicUIEvent event, ParentActivity activity, String tips) {
		this.event = event;
		this.activity = activity;
		this.tips = tips;
	}

	@Override
	protected void onPreExecute() {
		activity.showProgressDialog(tips);
	}

	@Override
	protected Void doInBackground(Object... params) {
		event.execute(Integer.parseInt(String.valueOf(params[0])), params[1]);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.destroyDialog();
	}

	@Override
	protected void onCancelled() {
		activity.destroyDialog();
	}
}
