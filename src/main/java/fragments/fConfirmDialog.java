package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.syvivik.R;

/**
 * A yes/no dialog whose message is a string resource id.
 */
public class fConfirmDialog extends DialogFragment {

	private int message;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	/**
	 * The message and listeners are kept in fields, not in the arguments Bundle. The message is
	 * saved with the instance state; a recreated instance whose listeners were not set again
	 * closes, as its yes would do nothing.
	 */
	public static fConfirmDialog newInstance(int message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		fConfirmDialog frag = new fConfirmDialog();
		frag.setMessage(message);
		frag.setPositiveListener(positiveListener);
		frag.setNegativeListener(negativeListener);
		frag.setArguments(new Bundle());
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			message = savedInstanceState.getInt("message", message);
			if (positiveListener == null) {
				dismiss();
			}
		}
		// A null listener still lets its button dismiss the dialog.
		return new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(R.string.yes, positiveListener).setNegativeButton(R.string.no, negativeListener).create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("message", message);
	}

	public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
		this.positiveListener = positiveListener;
	}

	public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
		this.negativeListener = negativeListener;
	}

	public void setMessage(int message) {
		this.message = message;
	}

}
