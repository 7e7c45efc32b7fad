// Stand-in for the styled-dialogs library, which no registry serves: only what this app calls.
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/** A dialog fragment whose subclasses fill a {@link Builder}; shown as an AlertDialog. */
public abstract class BaseDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return build(new Builder(new AlertDialog.Builder(getActivity()))).create();
	}

	protected abstract Builder build(Builder builder);

	/** Collects title, content and buttons; button listeners see the pressed button. */
	public static class Builder {
		private final AlertDialog.Builder builder;
		private View.OnClickListener positive;
		private View.OnClickListener negative;

		Builder(AlertDialog.Builder builder) {
			this.builder = builder;
		}

		public Builder setTitle(CharSequence title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setView(View view) {
			builder.setView(view);
			return this;
		}

		public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
			builder.setItems(items, listener);
			return this;
		}

		public Builder setPositiveButton(String text, View.OnClickListener listener) {
			builder.setPositiveButton(text, null);
			positive = listener;
			return this;
		}

		public Builder setNegativeButton(String text, View.OnClickListener listener) {
			builder.setNegativeButton(text, null);
			negative = listener;
			return this;
		}

		Dialog create() {
			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface d) {
					if (positive != null) {
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positive);
					}
					if (negative != null) {
						dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negative);
					}
				}
			});
			return dialog;
		}
	}
}
