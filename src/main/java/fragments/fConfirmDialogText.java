package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.syvivik.R;

/**
 * The same yes/no dialog as fConfirmDialog, but with a literal message string in place of a
 * resource id.
 */
public class fConfirmDialogText extends DialogFragment {

	private String message;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	/**
	 * Only fields hold the message and listeners. A recreated instance shows no message and its
	 * buttons do nothing but dismiss.
	 */
	public static fConfirmDialogText newInstance(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		fConfirmDialogText frag = new fConfirmDialogText();
		frag.setMessage(message);
		frag.setPositiveListener(positiveListener);
		frag.setNegativeListener(negativeListener);
		frag.setArguments(new Bundle());
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(R.string.yes, positiveListener).setNegativeButton(R.string.no, negativeListener).create();
	}

	public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
		this.positiveListener = positiveListener;
	}

	public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
		this.negativeListener = negativeListener;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
