/*
 * Gathers a lead's id, name, company, qualification details, rating, status id and color, flags
 * for converted, editable and favorite, and reader and writer id JSON strings, alongside Android
 * objects. Those objects, including a TextView for the status description, are transient and so
 * are left out of Java serialization.
 */
package models;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import helpers.Config;

import java.util.Date;

public class ModelSetupTabsForLead {
    public int leadId;
    public String leadName;
    public String companyName;
    public String position;
    public Date qualifiedDate;
    public String qualifiedByDisplayname;
    public String picturekeyid;
    public String statusReason;
    public int rating;
    public int leadStatusId;
    public String statusColor;
    public boolean converted;
    public boolean editable;
    public boolean isFavorite;
    public String jsonWritersIdToString;
    public String jsonReadersIdToString;
    public String tabname;
    public transient View view;
    public transient FragmentManager fragmentManager;
    public transient Activity activity;
    public transient Config config;
    public transient TextView tv_leadStatusDescription;

}
