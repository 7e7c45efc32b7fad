// Stand-in for the styled-dialogs library, which no registry serves: only what this app calls.
package eu.inmite.android.lib.dialogs;

/** Told which item of a list dialog was picked. */
public interface IListDialogListener {

	void onListItemSelected(String value, int number);
}
