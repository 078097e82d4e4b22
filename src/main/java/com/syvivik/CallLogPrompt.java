/*
 * Receives the details of a finished call through intent extras, shows who called, and on Yes
 * posts a call note in the background before closing. The name, number and duration arrive as
 * plain extras, while the relation chips arrive as a JSON string that Gson turns back into a list.
 * onClickYes repeats onCreate's name-empty test to choose between two note templates. Both buttons
 * end the activity, and neither waits for the post to complete.
 */
package com.syvivik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import asynctasks.TaskPostNote;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import helpers.Config;
import helpers.KeyboardHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import models.ModelPostNoteResult;
import models.ModelRelationChips;

// Asks with a Yes and No button whether the finished call should be logged as a note

public class CallLogPrompt  extends AppCompatActivity {

    private Context context;
    private Config config;
    /**
     * These three are filled from the intent in onCreate; getStringExtra gives null for a missing
     * extra, so the empty-string defaults do not survive past onCreate.
     */
    String foundName = "";
    String incomingNumber = "";
    long callDuration = 0;
    ArrayList<ModelRelationChips> relationChips = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TEAMGRAM","CallLogPrompt onCreate fired");
        context = getApplicationContext();
        setTitle(Html.fromHtml(getString(R.string.app_name)));

        Tracker tracker = MyApplication.getGaTracker();
        tracker.setScreenName("CallLogPrompt");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        config = new Config(sharedPref);

        Intent i = getIntent();
        foundName = i.getStringExtra("foundName");
        incomingNumber = i.getStringExtra("incomingNumber");
        // A missing duration extra leaves 0.
        callDuration = i.getLongExtra("callDuration",0);
        String jsonObjects = i.getStringExtra("jsonRelationChips");
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
        Type listOfMyClassObject = new TypeToken<ArrayList<ModelRelationChips>>() {}.getType();
        // Replaces the empty list the field started with; a missing jsonRelationChips extra makes
        // Gson return null, and that null is what later reaches TaskPostNote.
        relationChips = gson.fromJson(jsonObjects, listOfMyClassObject);

        //Hide keyboard
        KeyboardHelper.hideKeyboard(this);

        Log.d("TEAMGRAM","CallLogPrompt onCreate - foundName: " + foundName + " - incomingNumber:" + incomingNumber + " - callDuration:" + callDuration);
        setContentView(R.layout.calllogprompt);
        TextView tv_nameline = (TextView) findViewById(R.id.tv_callerline1);
        TextView tv_numberline = (TextView) findViewById(R.id.tv_callerline2);
        // With no name, the number takes the first line and the second line keeps its layout text;
        // with a name, the name goes first and the number below it.
        if (foundName == null || foundName.isEmpty()) {
            tv_nameline.setText(incomingNumber);
        } else {
            tv_nameline.setText(foundName);
            tv_numberline.setText(incomingNumber);
        }
        Log.d("TEAMGRAM","CallLogPrompt onCreate exiting");
    }//End onCreate

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM","CallLogPrompt onStart fired");
        // Get tracker.
        Tracker t = MyApplication.getGaTracker();
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TEAMGRAM","CallLogPrompt onResume fired");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TEAMGRAM","CallLogPrompt onDestroy fired");
    }

    public void onClickNo(View v) {
        finish();
    }

    public void onClickYes(View v) {
        //Trigger to log note on server and exit this activity
        String noteText;
        if (foundName == null || foundName.isEmpty()) {
            // Long.valueOf boxes the duration for the format call; the name-less template receives
            // number and duration, the other receives name, number and duration in that order.
            noteText = String.format(getString(R.string.note_calllogtextwithoutrelation),incomingNumber,Long.valueOf(callDuration));
        } else {
            noteText = String.format(getString(R.string.note_calllogtext),foundName,incomingNumber,Long.valueOf(callDuration));
        }
        // The listener body is empty, so the post's result, success or failure, is not acted on
        // here.
        final TaskPostNote.AsyncListenerPostNote responseListener = new TaskPostNote.AsyncListenerPostNote() {
            @Override
            public void onComplete(ModelPostNoteResult p) {
            }
        };
        // Gets the application context rather than this activity, which finishes on the next line
        // while the task may still be running.
        new TaskPostNote(responseListener, MyApplication.getAppContext(),true,0, noteText, relationChips,null,null,null,null,true,8,false,null).execute();
        finish();
    }

}
