/*
 * Adds nothing to KeyValueStringSpinnerAdapter; the constructor passes its arguments straight
 * through.
 */
package adapters;

import android.content.Context;

import java.util.List;

import models.ModelSpinnerStringKeyValue;

/**
 * The name RemindersDisplayHelper uses for KeyValueStringSpinnerAdapter.
 */
public class StringKeyValueSpinnerAdapter extends KeyValueStringSpinnerAdapter {

    public StringKeyValueSpinnerAdapter(Context context, List<ModelSpinnerStringKeyValue> list) {
        super(context, list);
    }
}
