// Stand-in for the styled-dialogs library, which no registry serves: only what this app calls.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

/** Title, message and up to two buttons; the buttons tell the hosting activity's listener. */
public class SimpleDialogFragment extends BaseDialogFragment {

	public static final String TAG = "simple_dialog";

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(fragmentManager);
	}

	/** The hosting activity when it listens, else null. */
	protected ISimpleDialogListener getDialogListener() {
		return getActivity() instanceof ISimpleDialogListener ? (ISimpleDialogListener) getActivity() : null;
	}

	@Override
	protected Builder build(Builder builder) {
		final Bundle args = getArguments() == null ? new Bundle() : getArguments();
		builder.setTitle(args.getString("title"));
		builder.setMessage(args.getString("message"));
		if (args.getString("positive") != null) {
			builder.setPositiveButton(args.getString("positive"), tell(true, args.getInt("request_code", -1)));
		}
		if (args.getString("negative") != null) {
			builder.setNegativeButton(args.getString("negative"), tell(false, args.getInt("request_code", -1)));
		}
		return builder;
	}

	/** A button that tells the listener it was pressed, then closes the dialog. */
	private View.OnClickListener tell(final boolean positive, final int requestCode) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = getDialogListener();
				if (listener != null && positive) {
					listener.onPositiveButtonClicked(requestCode);
				} else if (listener != null) {
					listener.onNegativeButtonClicked(requestCode);
				}
				dismiss();
			}
		};
	}

	public static class SimpleDialogBuilder {
		private final FragmentManager fragmentManager;
		private final Bundle args = new Bundle();

		SimpleDialogBuilder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public SimpleDialogBuilder setTitle(String title) {
			args.putString("title", title);
			return this;
		}

		public SimpleDialogBuilder setMessage(String message) {
			args.putString("message", message);
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(String text) {
			args.putString("positive", text);
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(String text) {
			args.putString("negative", text);
			return this;
		}

		public SimpleDialogBuilder setRequestCode(int requestCode) {
			args.putInt("request_code", requestCode);
			return this;
		}

		public void show() {
			SimpleDialogFragment fragment = new SimpleDialogFragment();
			fragment.setArguments(args);
			fragment.show(fragmentManager, TAG);
		}
	}
}
