/*
 * Spinner that lets the user tick several entries in a dialog and then shows the ticked names,
 * comma-joined, as its single line of text. A setItems call must come first, because it fills the
 * item list, the parallel selected array, the fallback text and the listener that every later call
 * uses. performClick opens the dialog, onClick toggles flags in the selected array, and closing
 * the dialog in any way runs onCancel. onCancel rebuilds the text and reports the flag array.
 * setItemsSelected reuses onCancel to apply a preset selection from ids.
 */
package com.syvivik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import models.ModelMultipleCheckbox;
import models.ModelOwnIndividual;

public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,DialogInterface.OnCancelListener
{
    private List<ModelOwnIndividual> items;
    /**
     * One flag per entry in items, by the same index; the dialog writes into it directly through
     * setMultiChoiceItems and onClick.
     */
    private boolean[] selected;
    private String defaultText;
    private MultiSpinnerListener listener;
    /**
     * Only setItemsWithID sets this, so a spinner filled through setItems alone opens a dialog
     * with just the OK button.
     */
    private boolean listItems;

    public MultiSpinner(final Context context)
    {
        super(context);
    }

    public MultiSpinner(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MultiSpinner(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which, final boolean isChecked)
    {
        if (isChecked)
        {
            selected[which] = true;
        }
        else
        {
            selected[which] = false;
        }
    }

    /**
     * Runs on every close, and also from setItemsSelected with a null dialog, which is never read.
     */
    @Override
    public void onCancel(final DialogInterface dialog)
    {
        // refresh text on spinner
        StringBuffer spinnerBuffer = new StringBuffer();
        boolean someSelected = false;
        for (int i = 0; i < items.size(); i++)
        {
            if (selected[i] == true)
            {
                spinnerBuffer.append(items.get(i).Name);
                spinnerBuffer.append(", ");
                someSelected = true;
            }
        }

        String spinnerText;
        if (someSelected)
        {
            spinnerText = spinnerBuffer.toString();
            // Drops the trailing separator: names Ann and Bob build "Ann, Bob, ", which becomes
            // "Ann, Bob".
            if (spinnerText.length() > 2)
            {
                spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
            }
        }
        else
        {
            spinnerText = defaultText;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{spinnerText});
        setAdapter(adapter);

        // The listener receives the live array rather than a copy, and it must be non-null because
        // this line runs on every refresh.
        listener.onItemsSelected(selected);
    }

    @Override
    public boolean performClick()
    {
        // The dialog lists items only after setItemsWithID; the OK button is always set. OK cancels
        // the dialog so that every way of closing it runs onCancel and updates the text.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (listItems)
        {
            String[] names = new String[items.size()];
            for (int i = 0; i < names.length; i++)
            {
                names[i] = items.get(i).Name;
            }
            builder.setMultiChoiceItems(names, selected, this);
        }

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(MultiSpinner.this);
        builder.show();
        return true;
    }

    /**
     * Every entry starts selected, yet the spinner shows allText rather than the joined names
     * until onCancel first runs.
     */
    public void setItems(List<ModelOwnIndividual> items, String allText, MultiSpinnerListener listener)
    {
        this.items = items;
        this.defaultText = allText;
        this.listener = listener;

        // all items are selected by default
        selected = new boolean[items.size()];
        for (int i = 0; i < selected.length; i++)
        {
            selected[i] = true;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{allText});
        setAdapter(adapter);
    }

    public void setItemsWithID(List<ModelMultipleCheckbox> items, String allText, MultiSpinnerListener listener)
    {
        List<ModelOwnIndividual> individuals = new ArrayList<ModelOwnIndividual>();
        for (ModelMultipleCheckbox item : items)
        {
            ModelOwnIndividual individual = new ModelOwnIndividual();
            individual.Id = item.Id;
            individual.Name = item.Value;
            individuals.add(individual);
        }
        setItems(individuals, allText, listener);
        // Replaces the all-true array made by setItems, so items given here start unticked; it
        // must stay after the setItems call.
        selected = new boolean[items.size()];
        listItems = true;
    }

    /**
     * Ticks each item whose Id appears in ids, for example items with Ids 1 and 3 and ids [3] give
     * [false, true]. It then refreshes the text and notifies the listener through onCancel.
     */
    public void setItemsSelected(List<Integer> ids)
    {
        for (int i = 0; i < items.size(); i++)
        {
            selected[i] = ids.contains(items.get(i).Id);
        }
        onCancel(null);
    }

    public void setError(String error)
    {
        // Errors show on the text view that the one-item adapter produced; before the spinner has
        // laid out a selected view, the call does nothing.
        TextView view = (TextView) getSelectedView();
        if (view != null)
        {
            view.setError(error);
        }
    }

    public interface MultiSpinnerListener
    {
        public void onItemsSelected(boolean[] selected);
    }
}
