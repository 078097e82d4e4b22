package helpers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import asynctasks.TaskFavorite;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import fragments.fApplicationsOfEntity;
import fragments.fAttachmentsOfEntity;
import fragments.fInventoryOfEntity;
import fragments.fNewsFeed;
import fragments.fOpportunitiesOfEntity;
import fragments.fOrders;
import fragments.fProductDetail;
import fragments.fProposals;
import fragments.fPurchases;
import fragments.fTasks;
import models.ModelScheduledRequestsMetadata;

public class TabHelpers {

    /**
     * Builds the product header (name, picture, availability, favorite star) and the scrollable
     * tab strip inside parentView, and wires each tab to swap a fragment into R.id.content_frame.
     * selectedTabTag, notAvaliable and noInventory must be non-null, because they are dereferenced
     * or unboxed before any null check. productGetId is captured by every listener, so one call
     * configures the view for exactly one product.
     */
    public static void setupTabsForProduct(final Activity currentActivity, final View parentView,
                                           final FragmentManager fragmentManager, final Config config,
                                           final String picturekeyid, final int productGetId,
                                           final String productGetName, final Boolean notAvaliable,
                                           final String productUnit, final Double productPrice,
                                           final String productCurrencyName, final String nt_product_vat,
                                           final Boolean noInventory, final String nt_product_logoId,
                                           final Boolean favorite, final String jsonReadersIdToString,
                                           final String jsonWritersIdToString, final String jsonProductDetail,
                                           final String selectedTabTag)
    {
        // The container gets a fixed purple background each time this runs. Any color set for it
        // elsewhere is overwritten.
        RelativeLayout rl_containerProductMain = parentView.findViewById(R.id.rl_containerProductMain);
        rl_containerProductMain.setBackgroundColor(Color.parseColor("#9c28af"));

        final TextView tv_headerProductAvailability = parentView.findViewById(R.id.tv_headerProductAvailability);

        // notAvaliable is unboxed here, so a null throws. The tab listeners below map null to
        // false, but that only helps if this line is reached.
        if(notAvaliable){
            tv_headerProductAvailability.setText(R.string.product_notavailable);
        } else{
            // Clearing the text matters when the view is reused for an available product after an
            // unavailable one. Without it the old "not available" label would stay.
            tv_headerProductAvailability.setText(null);
        }

        final TextView tv_headerProduct = parentView.findViewById(R.id.tv_headerProduct);
        tv_headerProduct.setText(productGetName);
        // The id is stored as an Integer tag so the click listener can read it back with the int
        // cast below. Changing the tag to another type would make that cast throw.
        tv_headerProduct.setTag(productGetId);

        tv_headerProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the tag set above rather than productGetId directly. Both hold the
                // same value unless the tag is changed elsewhere.
                int productId = (int) v.getTag();

                fProductDetail fPD = new fProductDetail();

                Bundle args = new Bundle();
                args.putInt("id", productId);
                args.putString("selectedDomainOfId", config.SelectedDomain());
                fPD.setArguments(args);

                // Insert the fragment by replacing any existing fragment
                FragmentTransaction ft = fragmentManager.beginTransaction();

                // Only this header click registers the detail fragment under the "product" tag.
                // The info tab replaces the content without a tag.
                ft.replace(R.id.content_frame, fPD, "product");
                ft.addToBackStack(null);
                // Committing allowing state loss avoids an exception if the click lands after the
                // activity saved its state. The transaction may then be lost when the activity is
                // recreated.
                ft.commitAllowingStateLoss();
            }
        });

        final ImageView iv = parentView.findViewById(R.id.iv_pictureProduct);
        iv.setTag(productGetId);
        // The picture is loaded asynchronously from picturekeyid with the product display options.
        // The id is also set as the view's tag.
        ImageLoader.getInstance().displayImage(picturekeyid, iv, MyApplication.getDisplayImageOptionsProduct());

        final ImageView iv_ratestar = parentView.findViewById(R.id.iv_ratestar);
        iv_ratestar.setVisibility(View.VISIBLE);
        // Array so the listeners below can update the current favorite state
        final Boolean[] favStatus = {favorite};
        // The initial icon and tag come from the favorite argument. Favorite is unboxed here, so a
        // null throws.
        if (favStatus[0]) {
            iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
        } else {
            iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
        }
        // The tag starts as a Boolean. After the first click it becomes the String "true" or
        // "false", and the click handler accepts both forms.
        iv_ratestar.setTag(favStatus[0]);

        iv_ratestar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with "" turns either a Boolean or a String tag into text. For
                // example, Boolean.TRUE and "true" both become "true". A tag that is neither
                // leaves the icon and favStatus unchanged, but the request below is still sent.
                String status = "" + iv_ratestar.getTag();
                // The icon flips immediately, before the server answers. favStatus[0] is then the
                // state being requested, not the confirmed one.
                if(!status.isEmpty() && status.toLowerCase().equals("true")){
                    iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                    iv_ratestar.setTag("false");
                    favStatus[0] = false;
                } else if(!status.isEmpty() && status.toLowerCase().equals("false")){
                    iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                    iv_ratestar.setTag("true");
                    favStatus[0] = true;
                }
                // On failure the icon and tag are rolled back using the favStatus value reported
                // by the task. If true was requested, the star goes back to off, and the reverse.
                // favStatus[0] itself is not touched here, so the bundles built later still carry
                // the requested value.
                TaskFavorite.AsyncListenerFavorite al = new TaskFavorite.AsyncListenerFavorite() {
                    @Override
                    public void onComplete(Boolean result, Boolean favStatus) {
                        Log.d("TEAMGRAM","setupTabsForProduct - asyncListener - result:" + result + " - favStatus:" + favStatus);
                        if(!result){
                            if(favStatus){
                                iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                                iv_ratestar.setTag("false");
                            } else{
                                iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                                iv_ratestar.setTag("true");
                            }
                        }
                    }
                };
                // The task receives the new desired state. For example, clicking a lit star sends
                // false.
                TaskFavorite task = new TaskFavorite(currentActivity, al, productGetId, favStatus[0]);
                task.execute();
            }
        });

        // The date pattern matches timestamps without a zone or milliseconds, such as
        // 2020-01-31T08:15:00. Dates in any other shape inside the metadata JSON would fail to
        // parse.
        final GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final Gson gson = gsonb.create();

        // The scheduled requests metadata is parsed once and shared by the label lookups and the
        // visibility checks below. Both depend on whatever config.ScheduledRequestsMetadata()
        // holds at setup time.
        final ModelScheduledRequestsMetadata requestsMetadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

        // Section labels come from the metadata, so they can differ per domain. They are computed
        // even for sections whose tab ends up hidden.
        String stringTasks = CommonFunctions.getSectionName(currentActivity, "Tasks", requestsMetadata, false);
        String stringProposals = CommonFunctions.getSectionName(currentActivity, "Proposals", requestsMetadata, false);
        String stringOrders = CommonFunctions.getSectionName(currentActivity, "Orders", requestsMetadata, false);
        String stringPurchases = CommonFunctions.getSectionName(currentActivity, "Purchases", requestsMetadata, false);
        String stringOpportunities = CommonFunctions.getSectionName(currentActivity, "Opportunities", requestsMetadata, false);

        final TabLayout tabLayout = parentView.findViewById(R.id.tabLayoutProduct);
        tabLayout.setVisibility(View.VISIBLE);
        // The mode is scrollable because up to ten tabs may be added. In fixed mode their labels
        // would be squeezed.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Tabs are added in a fixed order: info, inventory, notes, tasks, opportunities,
        // proposals, orders, purchases, attachments, applications. Each tab's tag string is what
        // the selection listener matches on, so a tag here must match its branch below exactly.
        TabLayout.Tab tabInfo = tabLayout.newTab().setText(R.string.info);
        tabInfo.setTag("info");
        // addTab with a selection flag selects only the tab whose tag equals selectedTabTag. If no
        // tag matches, for example for a hidden section, no tab is marked selected by these calls.
        tabLayout.addTab(tabInfo, selectedTabTag.equals("info"));

        // UsesInventory is a string. Boolean.valueOf returns true only for "true", ignoring case,
        // and returns false for null. noInventory is unboxed, so a null throws. The inventory tab
        // appears only when the domain uses inventory and the product does not opt out.
        if(Boolean.valueOf(config.DomainInfo().UsesInventory) && !noInventory) {
            TabLayout.Tab tabInventory = tabLayout.newTab().setText(R.string.product_inventory);
            tabInventory.setTag("inventory");
            tabLayout.addTab(tabInventory, selectedTabTag.equals("inventory"));
        }

        TabLayout.Tab tabNotes = tabLayout.newTab().setText(R.string.notes);
        tabNotes.setTag("notes");
        tabLayout.addTab(tabNotes, selectedTabTag.equals("notes"));

        // Each of these tabs is shown only when the user has the visibility right for that section
        // in the metadata. The attachments tab is checked under the section name "Files", not
        // "Attachments".
        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(currentActivity, "Tasks", requestsMetadata)) {
            TabLayout.Tab tabTasks = tabLayout.newTab().setText(stringTasks);
            tabTasks.setTag("tasks");
            tabLayout.addTab(tabTasks, selectedTabTag.equals("tasks"));
        }

        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(currentActivity, "Opportunities", requestsMetadata)) {
            TabLayout.Tab tabOpportunities = tabLayout.newTab().setText(stringOpportunities);
            tabOpportunities.setTag("opportunities");
            tabLayout.addTab(tabOpportunities, selectedTabTag.equals("opportunities"));
        }

        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(currentActivity, "Proposals", requestsMetadata)) {
            TabLayout.Tab tabProposals = tabLayout.newTab().setText(stringProposals);
            tabProposals.setTag("proposals");
            tabLayout.addTab(tabProposals, selectedTabTag.equals("proposals"));
        }

        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(currentActivity, "Orders", requestsMetadata)) {
            TabLayout.Tab tabOrders = tabLayout.newTab().setText(stringOrders);
            tabOrders.setTag("orders");
            tabLayout.addTab(tabOrders, selectedTabTag.equals("orders"));
        }

        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(currentActivity, "Purchases", requestsMetadata)){
            TabLayout.Tab tabPurchases = tabLayout.newTab().setText(stringPurchases);
            tabPurchases.setTag("purchases");
            tabLayout.addTab(tabPurchases, selectedTabTag.equals("purchases"));
        }

        if(CommonFunctions.hasSectionVisibilityRightWithMetadata(currentActivity, "Files", requestsMetadata)) {
            TabLayout.Tab tabAttachments = tabLayout.newTab().setText(R.string.nav_attachments);
            tabAttachments.setTag("attachments");
            tabLayout.addTab(tabAttachments, selectedTabTag.equals("attachments"));
        }

        // The applications tab is always added, with no rights check.
        TabLayout.Tab tabApplications = tabLayout.newTab().setText(R.string.nav_applications);
        tabApplications.setTag("applications");
        tabLayout.addTab(tabApplications, selectedTabTag.equals("applications"));

        // Select the currently selected tab again once the layout has settled
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab t = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                if (t != null) {
                    t.select();
                }
            }
        }, 100);

        // The listener is attached only after all tabs are added. Adding and preselecting tabs
        // above therefore does not replace any fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                Log.d("TEAMGRAM", "TabHelpers - selected tab:" + tab.getTag());

                // The tag names the fragment to show. A tab without a tag, or with an unknown tag,
                // falls through every branch and changes nothing.
                Object selectedTabTag = tab.getTag();

                if (selectedTabTag != null && selectedTabTag.equals("info")) {

                    fProductDetail fPD = new fProductDetail();

                    Bundle args = new Bundle();
                    args.putInt("id", productGetId);
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    fPD.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    // Every tab switch adds a back stack entry. Pressing back therefore steps
                    // through previously shown tabs' fragments before leaving the product.
                    ft.replace(R.id.content_frame, fPD);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (selectedTabTag != null && selectedTabTag.equals("notes")) {

                    fNewsFeed fCE = new fNewsFeed();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    // Nullable wrapper arguments are defaulted before going into the bundle.
                    // notAvaliable and noInventory become false, and productPrice becomes 0. For
                    // example, a null price arrives as 0.0 in nt_product_price.
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    // The id is also sent as a string under nt_product_id, next to the int under
                    // nt_entityId. Readers may use either key.
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    // The favorite flag comes from favStatus[0], not the original argument. A star
                    // toggled since setup is passed on in its requested state.
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    // All entity fragments receive the same set of product keys, so any of them
                    // can rebuild the product header when shown. Adding a key means adding it in
                    // every branch.
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fCE.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fCE);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("attachments")) {

                    fAttachmentsOfEntity fCE = new fAttachmentsOfEntity();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fCE.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fCE);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("opportunities")) {

                    // The same argument set is used for opportunities. Only the fragment class
                    // differs.
                    fOpportunitiesOfEntity fOE = new fOpportunitiesOfEntity();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fOE.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fOE);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (selectedTabTag != null && selectedTabTag.equals("applications")) {

                    fApplicationsOfEntity fAE = new fApplicationsOfEntity();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fAE.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fAE);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("tasks")) {

                    fTasks fT = new fTasks();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fT.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fT);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("orders")) {

                    fOrders fOrders = new fOrders();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fOrders.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fOrders);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("purchases")) {

                    fPurchases fPurchases = new fPurchases();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fPurchases.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fPurchases);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("proposals")) {

                    fProposals fProposals = new fProposals();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fProposals.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fProposals);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (selectedTabTag != null && selectedTabTag.equals("inventory")) {

                    // The inventory branch only runs when the inventory tab was added, which
                    // requires the domain and product conditions checked above.
                    fInventoryOfEntity fIOE = new fInventoryOfEntity();

                    Bundle args = new Bundle();
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    args.putInt("nt_entityId", productGetId);
                    args.putString("nt_entityType", "Product");
                    args.putString("nt_Name", productGetName);
                    args.putString("nt_ProfilePictureFileKey", picturekeyid);
                    args.putBoolean("nt_product_notavaliable", notAvaliable == null ? false : notAvaliable);
                    args.putString("nt_product_id", String.valueOf(productGetId));
                    args.putString("nt_product_displayname", productGetName);
                    args.putString("nt_product_unit", productUnit);
                    args.putDouble("nt_product_price", productPrice == null ? 0d : productPrice);
                    args.putString("nt_product_currencyname", productCurrencyName);
                    args.putString("nt_product_vat", nt_product_vat);
                    args.putString("nt_product_logoId", nt_product_logoId);
                    args.putBoolean("nt_product_noInventory", noInventory == null ? false : noInventory);
                    args.putBoolean("nt_product_isFavorite", favStatus[0] == null ? false : favStatus[0]);
                    args.putString("nt_product_jsonProductDetail", jsonProductDetail);
                    args.putString("nt_jsonReadersIdToString", jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", jsonWritersIdToString);
                    fIOE.setArguments(args);

                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.content_frame, fIOE);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
            }

            // Unselecting a tab does nothing. The next selection's replace swaps out the current
            // fragment.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the current tab does nothing, so its fragment is not reloaded.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


    }

}
