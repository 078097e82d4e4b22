/*
 * Token-entry text field built on the TokenAutoComplete library, where each token is a
 * ModelRelationChips shown as an inflated chip with its name. Typed text that matches no object
 * yields no token object, since defaultObject always returns null. Duplicate handling rests on a
 * local flag that allowDuplicates mirrors into the superclass and shouldIgnoreToken consults.
 * getSerializableObjects and convertSerializableArrayToObjectArray form the pair the library uses
 * to save and restore tokens, casting each object to Serializable on the way out and back to
 * ModelRelationChips on the way in.
 */
package com.syvivik;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import models.ModelRelationChips;

public class ContactsCompletionView extends TokenCompleteTextView<ModelRelationChips> {
    /**
     * Flag to allow duplicate tokens. By default,
     * the same token can't be entered twice.
     */
    private boolean _allowDuplicates = false;

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getViewForObject(ModelRelationChips object) {

        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent only supplies layout parameters; with attachToRoot false the chip stays
        // detached for the library to place.
        LinearLayout view = (LinearLayout)l.inflate(R.layout.chips_edittext,(ViewGroup)getParent(),false);
        // A null object still returns a chip, with the name left as the layout defines it.
        if (object!=null) {
            Log.d("TEAMGRAM","ContactsCompletionView getViewForObject p.getName():" + object.getName());
            TextView name = (TextView)view.findViewById(R.id.name);
            name.setText(object.getName());
        }
        return view;
    }

    @Override
    protected ModelRelationChips defaultObject(String completionText) {
        Log.d("TEAMGRAM","ContactsCompletionView defaultObject completionText:" + completionText);
        return null;
    }

    public void allowDuplicates(boolean val) {
        _allowDuplicates = val;
        // Setting both keeps the superclass and the override below working from the same value.
        super.allowDuplicates(val);
    }

    /**
     * Overriding this to change default behavior, allows duplicates
     * if _allowDuplicates is set to true.  Use allowDuplicates(true)
     * to enable duplicate tokens.
     */
    public boolean shouldIgnoreToken(ModelRelationChips token) {
        if (_allowDuplicates) {
            return false;
        } else {
            Log.d("TEAMGRAM","shouldIgnoreToken - _allowDuplicates:" + _allowDuplicates + "token:" + token);
            // Relies on List.contains, so two chips count as the same whenever
            // ModelRelationChips.equals says so.
            return getObjects().contains(token);
        }
    }

    @Override
    protected ArrayList<ModelRelationChips> convertSerializableArrayToObjectArray(ArrayList<Serializable> s) {
        Log.d("TEAMGRAM","convertSerializableObjectsToTypedObjects fired");
        ArrayList<ModelRelationChips> objects = new ArrayList<ModelRelationChips>();
        // Any element that is not a ModelRelationChips fails the cast with ClassCastException in
        // either branch.
        for (Object o : s) {
            Log.d("TEAMGRAM","convertSerializableObjectsToTypedObjects - " + o.toString());
            if (o instanceof ModelRelationChips) {
                objects.add((ModelRelationChips) o);
            } else {
                objects.add((ModelRelationChips) o);
            }
        }
        return objects;
    }

    @Override
    protected ArrayList<Serializable> getSerializableObjects() {
        Log.d("TEAMGRAM","getSerializableObjects fired");
        ArrayList<Serializable> serializableObjects = new ArrayList<>();
        for (Object p : this.getObjects()) {
            Log.d("TEAMGRAM","getSerializableObjects - " + p.toString());
            // A token object that does not implement Serializable throws ClassCastException here.
            serializableObjects.add((Serializable) p);
        }
        return serializableObjects;
    }

}
