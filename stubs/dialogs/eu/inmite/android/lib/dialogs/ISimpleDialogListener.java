// Stand-in for the styled-dialogs library, which no registry serves: only what this app calls.
package eu.inmite.android.lib.dialogs;

/** Told which button of a simple dialog was pressed, with the dialog's request code. */
public interface ISimpleDialogListener {

	void onPositiveButtonClicked(int requestCode);

	void onNegativeButtonClicked(int requestCode);

	void onNeutralButtonClicked(int requestCode);
}
