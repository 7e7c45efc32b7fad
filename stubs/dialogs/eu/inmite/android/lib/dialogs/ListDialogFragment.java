// Stand-in for the styled-dialogs library, which no registry serves: only what this app calls.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

/** A titled list; a picked item goes to the hosting activity when it is an IListDialogListener. */
public class ListDialogFragment extends BaseDialogFragment {

	public static final String TAG = "list_dialog";

	public static ListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new ListDialogBuilder(fragmentManager);
	}

	@Override
	protected Builder build(Builder builder) {
		final Bundle args = getArguments();
		final String[] items = args.getStringArray("items");
		builder.setTitle(args.getString("title"));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (getActivity() instanceof IListDialogListener) {
					((IListDialogListener) getActivity()).onListItemSelected(items[which], which);
				}
				dismiss();
			}
		});
		if (args.getString("cancel") != null) {
			builder.setNegativeButton(args.getString("cancel"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		return builder;
	}

	public static class ListDialogBuilder {
		private final FragmentManager fragmentManager;
		private final Bundle args = new Bundle();

		ListDialogBuilder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public ListDialogBuilder setTitle(String title) {
			args.putString("title", title);
			return this;
		}

		public ListDialogBuilder setCancelButtonText(String text) {
			args.putString("cancel", text);
			return this;
		}

		public ListDialogBuilder setItems(String[] items) {
			args.putStringArray("items", items);
			return this;
		}

		public void show() {
			ListDialogFragment fragment = new ListDialogFragment();
			fragment.setArguments(args);
			fragment.show(fragmentManager, TAG);
		}
	}
}
