/*
 * Bundles document ids, status and approval values, and JSON strings of reader, writer and
 * document data, together with live Android objects. The view, activity, config and fragment
 * manager are transient, so Java serialization leaves them out.
 */
package models;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import helpers.Config;

import java.util.Date;

public class ModelSetupTabsForCustomAppDocument {
    public int documentStatus;
    public int documentId;
    public int customAppId;
    public String jsonWritersIdToString;
    public String jsonReadersIdToString;
    public String jsonCustomApplication_document;
    public String tabname;
    public transient View view;
    public transient Activity activity;
    public transient Config config;
    public transient FragmentManager fragmentManager;

    public String documentName;

    public String picturekeyid;

    public String documentStatusColor;
    public String documentApprovedByName;
    public Date documentApproveDate;
    public Boolean documentCanApprove;
    public Boolean documentApplicationApproval;
    public String customAppName;
}
