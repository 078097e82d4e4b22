package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import asynctasks.TaskCommentDelete;
import asynctasks.TaskCommentLike;
import asynctasks.TaskCommentWrite;
import asynctasks.TaskNoteDelete;
import asynctasks.TaskNoteLike;

import com.syvivik.AspectRatioImageView;
import com.syvivik.EllipsizingTextView;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerListAdapter;
import com.syvivik.RecyclerPauseOnScrollListener;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;
import helpers.CustomSpans;
import helpers.RelDate;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.ModelAttachment;
import models.ModelCameraFile;
import models.ModelNewsFeedComment;
import models.ModelNoteBase;
import models.ModelRelatedEntities;

import org.joda.time.DateTime;

/**
 * Fragment that shows the news feed of notes in a RecyclerView, with an empty view swapped in when
 * there is nothing to list. The public listener fields are passed into every link span built
 * below, so they must be set before rows are bound.
 */
public class fNewsFeed extends BaseFragment {

    private RecyclerView mRecyclerView;

    private ArrayAdapterExtension  adapterRecyclerView;

    private Activity        activity;
    private ModelCameraFile modelCameraFile;
    private TextView        empty_view;

    public TaskCommentWrite.AsyncListenerCommentDialog asyncListenerCommentDialog;
    public TaskCommentDelete.AsyncListenerDeleteComment asyncListenerDeleteComment;
    public TaskNoteDelete.AsyncListenerDeleteNote asyncListenerDeleteNote;
    public TaskCommentLike.AsyncListenerLikeComment asyncListenerLikeComment;
    public TaskNoteLike.AsyncListenerLikeNote asyncListenerLikeNote;
    public TaskCommentWrite.AsyncListenerWriteComment asyncListenerWriteComment;

    private int				currentIndividualId;
    /**
     * When true, the delete action is hidden both in the popup menu and in the action row,
     * whatever the note's own IsDeletable says.
     */
    private boolean         noteGetCantDeleteRecord;
    /**
     * When true, the "new task" item is hidden in each note's popup menu.
     */
    private boolean         taskGetCantRecordsCreate;

    /**
     * Class for News Feed Arrayadapter
     */
    public final class ArrayAdapterExtension extends RecyclerListAdapter {

        /**
         * Binds one row by holder type. Holders are reused, so every view that one note may change
         * is set again or reset here; otherwise a value from an earlier note would stay visible.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Any bound row means there is content, so the list is shown and the empty view
            // hidden. Only the EmptyViewHolder branch below reverses this.
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);

            if(holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).tv_actionbuttons1.setLinksClickable(true);
                ((ItemViewHolder) holder).tv_actionbuttons1.setMovementMethod(LinkMovementMethod.getInstance());
                ((ItemViewHolder) holder).tv_actionbuttons2.setLinksClickable(true);
                ((ItemViewHolder) holder).tv_actionbuttons2.setMovementMethod(LinkMovementMethod.getInstance());
                ((ItemViewHolder) holder).tv_actionbuttons3.setLinksClickable(true);
                ((ItemViewHolder) holder).tv_actionbuttons3.setMovementMethod(LinkMovementMethod.getInstance());
                ((ItemViewHolder) holder).tv_actionbuttons4.setLinksClickable(true);
                ((ItemViewHolder) holder).tv_actionbuttons4.setMovementMethod(LinkMovementMethod.getInstance());

                final ModelNoteBase data = (ModelNoteBase) getList().get(position);

                // The body needs the fragment to be attached, because getResources, getString and
                // getFragmentManager are all used below. A null item or a detached fragment leaves
                // the row as the holder last had it.
                if(data != null && isAdded()) {
                    ((ItemViewHolder) holder).imageViewShowsContextMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(v.getContext(), v);
                            popup.inflate(R.menu.newsfeed_contextmenu);
                            final Menu popupMenu = popup.getMenu();
                            // Edit and delete follow the note's own flags; delete also needs the
                            // fragment-level permission flag to be false.
                            popupMenu.findItem(R.id.itemEdit).setVisible(data.IsEditable);
                            popupMenu.findItem(R.id.itemDelete).setVisible((data.IsDeletable && !noteGetCantDeleteRecord));
                            popupMenu.findItem(R.id.itemNewTask).setVisible((!taskGetCantRecordsCreate));
                            popup.setOnMenuItemClickListener(new ShowMenuItemClickListener(data));
                            popup.show();
                        }
                    });

                    ((ItemViewHolder) holder).iv_nottype.setImageResource(0);
                    switch(data.nType) {
                        case 3:
                            ((ItemViewHolder) holder).iv_nottype.setImageResource(R.drawable.ntype_mail);
                            break;
                        case 1:
                            ((ItemViewHolder) holder).iv_nottype.setImageResource(R.drawable.ntype_pin);
                            break;
                        case 12:
                            ((ItemViewHolder) holder).iv_nottype.setImageResource(R.drawable.ntype_zopim);
                            break;
                    }

                    if(data.EnteredByIndividualName != null) {
                        ((ItemViewHolder) holder).tv_header.setLinksClickable(true);
                        ((ItemViewHolder) holder).tv_header.setMovementMethod(LinkMovementMethod.getInstance());
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        sb.append(data.EnteredByIndividualName);
                        // The builder holds only EnteredByIndividualName, so the span starts at
                        // length minus EnteredBy.Name length. It covers the whole text only when
                        // both names have the same length.
                        sb.setSpan(new CustomSpans.CustomURLSpanRelations(getFragmentManager(), config, data.EnteredBy.Controller, data.EnteredBy.Id, data.EnteredBy.Name, data.EnteredBy.Own, false, "#0b578f"), sb.length() - data.EnteredBy.Name.length(), sb.length(), 0);
                        ((ItemViewHolder) holder).tv_header.setText(sb, TextView.BufferType.SPANNABLE);
                    }

                    if(data.RelatedEntities.size() > 0) {
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        // Despite its name, isFirst becomes true after the first entity, so every
                        // later entry gets a ", " prefix. The span covers that prefix too, because
                        // txt includes it.
                        boolean isFirst = false;
                        for(ModelRelatedEntities relatedEntity : data.RelatedEntities) {
                            String seperator = "";
                            if(isFirst)
                                seperator = ", ";
                            else
                                isFirst = true;

                            ((ItemViewHolder) holder).tv_connections.setLinksClickable(true);
                            ((ItemViewHolder) holder).tv_connections.setMovementMethod(LinkMovementMethod.getInstance());
                            String txt = seperator + relatedEntity.Name;
                            // Only Leads entries show the company name, e.g. "Ann (Acme)". An
                            // empty or null company name adds nothing.
                            if(relatedEntity.Controller.equals("Leads") && !TextUtils.isEmpty(relatedEntity.CompanyName))
                                txt +=  " (" + relatedEntity.CompanyName + ")";
                            sb.append(txt);
                            sb.setSpan(new CustomSpans.CustomURLSpanRelations(getFragmentManager(), config, relatedEntity.Controller, relatedEntity.Id, relatedEntity.Name, relatedEntity.Own, false, "#0b578f"), sb.length() - txt.length(), sb.length(), 0);
                        }
                        ((ItemViewHolder) holder).tv_connections.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).tv_connections.setText(sb, TextView.BufferType.SPANNABLE);
                    }
                    else
                        ((ItemViewHolder) holder).tv_connections.setVisibility(View.GONE);

                    if(data.Body != null) {
                        ((ItemViewHolder) holder).tv_body_readmore.setVisibility(View.GONE);
                        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                        final ModelNoteBase capturedValue = data;
                        ((ItemViewHolder) holder).tv_body.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {

                            @Override
                            public void ellipsizeStateChanged(boolean ellipsized) {
                                if(ellipsized) {
                                    itemViewHolder.tv_body_readmore.setVisibility(View.VISIBLE);
                                    itemViewHolder.tv_body_readmore.setText(R.string.note_readmore);
                                    // The note id is kept in the tag and cast back to int on
                                    // click. The click therefore opens the note this view was last
                                    // bound to.
                                    itemViewHolder.tv_body_readmore.setTag(capturedValue.Id);
                                    itemViewHolder.tv_body_readmore.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            fNote fRef = new fNote();
                                            Bundle data = new Bundle();
                                            data.putInt("id", (int)v.getTag());
                                            data.putString("selectedDomainOfId", currentSelectedDomain);
                                            fRef.setArguments(data);

                                            FragmentManager fragmentManager = getFragmentManager();
                                            FragmentTransaction ft = fragmentManager.beginTransaction();
                                            ft.replace(R.id.content_frame, fRef, "note");
                                            ft.addToBackStack(null);
                                            ft.commit();
                                        }
                                    });
                                }
                                else
                                    itemViewHolder.tv_body_readmore.setVisibility(View.GONE);
                            }
                        });

                        try {
                            // A "&" directly before a carriage return gets a space inserted before
                            // Html.fromHtml parses the body. The trimmed, patched body is written
                            // back into the model, so later binds see the changed text.
                            if (data.Body.trim().contains("&\r"))
                                data.Body = data.Body.trim().replace("&\r","& \r");
                            ((ItemViewHolder) holder).tv_body.setText(Html.fromHtml(data.Body));
                        }
                        catch (RuntimeException e) {
                            // If parsing throws a RuntimeException caused by an IOException, the
                            // first half of the body is parsed instead. For example, 800
                            // characters give substring(0, 400). Other RuntimeExceptions are
                            // swallowed here.
                            if (e.getCause() instanceof IOException) {
                                Log.d("TEAMGRAM", "fNewsFeed - ArrayAdapterExtension - e.getCause() instanceof IOException");
                                ((ItemViewHolder) holder).tv_body.setText(Html.fromHtml(data.Body.substring(0, data.Body.length() / 2)));
                            }
                        }

                        //make web urls clickable
                        Linkify.addLinks(((ItemViewHolder) holder).tv_body, Linkify.WEB_URLS);
                        //make #hashtags clickable
                        Pattern hashtagMatcher = Pattern.compile("(?<=(?:^|\\W))#([A-Za-z\\dçğışöüÇĞİŞÖÜ]+)");
                        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
                            public final String transformUrl(final Matcher match, String url) {
                                Log.d("TEAMGRAM", "fNewsFeed - ArrayAdapterExtension - transformUrl - match.group(0):"+match.group(0)+" - match.group(1):"+match.group(1)+" - url:"+url);
                                return match.group(1);
                            }
                        };
                        Linkify.addLinks(((ItemViewHolder) holder).tv_body, hashtagMatcher, "search://", null, transformFilter);

                        ((ItemViewHolder) holder).tv_body.setTag(data);
                    }

                    String dateFormat = RelDate.DateViewer(activity, new DateTime(data.EnteredDate), true, false, false, false);
                    ((ItemViewHolder) holder).tv_date.setText(dateFormat);

                    // inSampleSize 2 decodes the icons at half width and half height, a quarter of
                    // the pixels.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;

                    Boolean likedThis = CommonFunctions.prepareNoteLikeButton(activity, currentIndividualId, ((ItemViewHolder) holder).tv_likes, ((ItemViewHolder) holder).tv_actionbuttons1, data, asyncListenerLikeNote, adapterRecyclerView, getFragmentManager());

                    String _urlCommentClick = "http://commentClick/" + data.Id;
                    String _urlCommentString = activity.getString(R.string.nw_comment);
                    String _urlNoteDelete = "http://noteDelete/" + data.Id;
                    String _urlNoteDeleteString = activity.getString(R.string.notedelete);
                    String _urlLocation = "http://location/" + data.Id;
                    String _urlLocationClickString = activity.getString(R.string.note_location);

                    SpannableStringBuilder sbCommentClick = new SpannableStringBuilder();
                    SpannableStringBuilder sbNoteDelete = new SpannableStringBuilder();
                    SpannableStringBuilder sbLocation = new SpannableStringBuilder();

                    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_comment, options);
                    // The leading "*" is a placeholder character for the icon. The ImageSpan
                    // covers just that one character, and the link span covers the whole "* text".
                    String _urlCommentClick2 = "* " + _urlCommentString;
                    sbCommentClick.append(_urlCommentClick2);
                    sbCommentClick.setSpan(new ImageSpan(activity, b), sbCommentClick.length() - _urlCommentClick2.length(), (sbCommentClick.length() - _urlCommentClick2.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    sbCommentClick.setSpan(new CustomSpans.CustomURLSpan(getFragmentManager(), config, activity, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote, asyncListenerLikeNote, asyncListenerLikeComment, adapterRecyclerView, _urlCommentClick, likedThis, null, currentIndividualId, "#acaeb1", fNewsFeed.this, modelCameraFile, asyncListenerCommentDialog), sbCommentClick.length() - _urlCommentClick2.length(), sbCommentClick.length(), 0);

                    ((ItemViewHolder) holder).tv_actionbuttons2.setText(sbCommentClick, TextView.BufferType.SPANNABLE);

                    // Must match the popup-menu rule above, so that delete is offered in both
                    // places or in neither.
                    if(data.IsDeletable && !noteGetCantDeleteRecord) {
                        b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_delete, options);
                        String _urlNoteDelete2 = "* " + _urlNoteDeleteString;
                        sbNoteDelete.append(_urlNoteDelete2);
                        sbNoteDelete.setSpan(new ImageSpan(activity, b), sbNoteDelete.length() - _urlNoteDelete2.length(), (sbNoteDelete.length() - _urlNoteDelete2.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        sbNoteDelete.setSpan(new CustomSpans.CustomURLSpan(getFragmentManager(), config, activity, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote, asyncListenerLikeNote, asyncListenerLikeComment, adapterRecyclerView, _urlNoteDelete, likedThis, null, currentIndividualId, "#acaeb1", fNewsFeed.this, modelCameraFile, asyncListenerCommentDialog), sbNoteDelete.length() - _urlNoteDelete2.length(), sbNoteDelete.length(), 0);

                        ((ItemViewHolder) holder).tv_actionbuttons3.setText(sbNoteDelete, TextView.BufferType.SPANNABLE);
                    }
                    else
                        ((ItemViewHolder) holder).tv_actionbuttons3.setText("");

                    if(data.GeoLocation != null) {
                        b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_location, options);
                        String _urlLocationClickString2 = "* " + _urlLocationClickString;
                        sbLocation.append(_urlLocationClickString2);
                        sbLocation.setSpan(new ImageSpan(activity, b), sbLocation.length() - _urlLocationClickString2.length(), (sbLocation.length() - _urlLocationClickString2.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        // Unlike the other action spans, the location span gets the child fragment
                        // manager and the note's GeoLocation.
                        sbLocation.setSpan(new CustomSpans.CustomURLSpan(getChildFragmentManager(), config, activity, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote, asyncListenerLikeNote, asyncListenerLikeComment, adapterRecyclerView, _urlLocation, likedThis, data.GeoLocation, currentIndividualId, "#acaeb1", fNewsFeed.this, modelCameraFile, asyncListenerCommentDialog), sbLocation.length() - _urlLocationClickString2.length(), sbLocation.length(), 0);

                        ((ItemViewHolder) holder).tv_actionbuttons4.setText(sbLocation, TextView.BufferType.SPANNABLE);
                    }
                    else
                        ((ItemViewHolder) holder).tv_actionbuttons4.setText("");

                    String imageUrl1 = CommonFunctions.normalizePictureUrl(data.ProfilePictureFileKey, "contact");
                    final ImageLoader imageLoader = ImageLoader.getInstance();
                    final RecyclerPauseOnScrollListener listener = new RecyclerPauseOnScrollListener(imageLoader, true, true);
                    mRecyclerView.addOnScrollListener(listener);

                    // For the listed note types a fixed drawable is shown in place of a profile
                    // picture, and no tap handler is set. Only the default case loads the author's
                    // profile picture and makes it open a preview.
                    switch(data.nType)
                    {
                        case 2:
                            imageLoader.displayImage("drawable://2131231110", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 5:
                            imageLoader.displayImage("drawable://2131231115", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 6:
                            imageLoader.displayImage("drawable://2131231114", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 7:
                            imageLoader.displayImage("drawable://2131231119", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 11:
                            imageLoader.displayImage("drawable://2131231115", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 10:
                            imageLoader.displayImage("drawable://2131231116", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 8:
                            imageLoader.displayImage("drawable://2131231107", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 9:
                            imageLoader.displayImage("drawable://2131231108", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 13:
                            imageLoader.displayImage("drawable://2131231112", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 15:
                            imageLoader.displayImage("drawable://2131231111", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;
                        case 17:
                            imageLoader.displayImage("drawable://2131231113", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;

                        case 14:
                            imageLoader.displayImage("drawable://2131231109", ((ItemViewHolder) holder).iv_picture, MyApplication.getDisplayImageOptionsBigTimelineImage());
                            break;

                        default:
                            imageLoader.displayImage(imageUrl1, ((ItemViewHolder) holder).iv_picture);

                            ((ItemViewHolder) holder).iv_picture.setTag(data.EnteredByIndividualId);

                            ((ItemViewHolder) holder).iv_picture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final int ownerIdClickListener = (int) v.getTag();
                                    // The dialog ignores Back, so it closes only through the close
                                    // button or a tap on the image. The comment-picture preview
                                    // below is cancelable.
                                    final Dialog nagDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    nagDialog.setCancelable(false);
                                    nagDialog.setContentView(R.layout.preview_image);
                                    Button btnIvClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
                                    AspectRatioImageView ivPreview = (AspectRatioImageView) nagDialog.findViewById(R.id.iv_preview_image);
                                    // The large profile image is fetched by the owner id from the
                                    // view tag and the currently selected domain.
                                    String imageUrl1 = String.format("https://api.notesapp.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", currentSelectedDomain, ownerIdClickListener, "large");
                                    Log.d("TEAMGRAM", "fNewsFeed - ArrayAdapterExtension - getProfileImageWithIdUrl: " + imageUrl1);
                                    ImageLoader.getInstance().displayImage(imageUrl1, ivPreview);

                                    ivPreview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            nagDialog.dismiss();
                                        }
                                    });
                                    btnIvClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            nagDialog.dismiss();
                                        }
                                    });
                                    nagDialog.show();
                                }
                            });
                    }

                    // The comment views are removed and rebuilt on every bind, because the
                    // container may hold views from an earlier note.
                    if(data.Comments != null && data.Comments.size() > 0) {
                        ((ItemViewHolder) holder).ll_container.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).ll_container.removeAllViews();

                        // The model is changed in place: more than three comments are replaced by
                        // a "show all comments" placeholder plus the last three. With 5 comments,
                        // indices 2 to 4 are kept. A later bind sees 4 items and leaves them as
                        // they are.
                        if(data.Comments.size() > 3) {
                            //keep only the last 3 comments, preceded by a "show all comments" item
                            List<ModelNewsFeedComment> commentsNew = new ArrayList<>();
                            ModelNewsFeedComment commentF = new ModelNewsFeedComment();
                            // Id 0 marks the placeholder; the checks below use it to skip the like
                            // button and picture, and to make the body open the full note.
                            commentF.Id = 0;
                            commentF.Body = getString(R.string.note_showallcomments);
                            commentF.LikeCount = 0;
                            commentF.IsDeletable = false;
                            commentF.LikedThis = false;
                            commentsNew.add(commentF);
                            commentsNew.addAll(data.Comments.subList(data.Comments.size() - 3, data.Comments.size()));
                            data.Comments = commentsNew;
                        }

                        Integer commentCounter = 0;
                        for(final ModelNewsFeedComment comment : data.Comments)
                        {
                            // The counter is raised before the separator check below, so a line
                            // goes after every comment except the last. Four items give three
                            // lines.
                            commentCounter++;
                            View view = LayoutInflater.from(activity).inflate(R.layout.newsfeed_commentrow, null);
                            RelativeLayout rl_container_comment = (RelativeLayout) view.findViewById(R.id.childrl_container);
                            BezelImageView iv_picture_comment = (BezelImageView) view.findViewById(R.id.childiv_picture);
                            TextView tv_body_comment = (TextView) view.findViewById(R.id.childtv_body);
                            TextView tv_date_comment = (TextView) view.findViewById(R.id.childtv_date);
                            TextView tv_ownerName_comment = (TextView) view.findViewById(R.id.childtv_ownerName);
                            TextView tv_like_comment = (TextView) view.findViewById(R.id.childtv_like);
                            TextView tv_likeThumb_comment = (TextView) view.findViewById(R.id.childtv_likeThumb);
                            TextView tv_buttons_comment = (TextView) view.findViewById(R.id.childtv_buttons);
                            LinearLayout ll_gallery_viewpager = (LinearLayout) view.findViewById(R.id.ll_gallery_viewpager_comment);
                            ViewPager gallery_viewpager = (ViewPager) view.findViewById(R.id.gallery_viewpager_comment);

                            // Comments with no date, such as the placeholder, keep an empty date
                            // field.
                            if(comment.EnteredDate !=null) {
                                String dateFormatComment = RelDate.DateViewer(activity, new DateTime(comment.EnteredDate), true, false, true, false);
                                tv_date_comment.setText(dateFormatComment);
                            }
                            tv_like_comment.setLinksClickable(true);
                            tv_like_comment.setMovementMethod(LinkMovementMethod.getInstance());
                            tv_likeThumb_comment.setLinksClickable(true);
                            tv_likeThumb_comment.setMovementMethod(LinkMovementMethod.getInstance());
                            tv_buttons_comment.setLinksClickable(true);
                            tv_buttons_comment.setMovementMethod(LinkMovementMethod.getInstance());

                            //bind like button
                            SpannableStringBuilder sbLikeClick = new SpannableStringBuilder();
                            String _likeUrl = "http://commentLike/" + comment.Id;
                            String _likeUrlString = activity.getString(R.string.like_like);
                            if(comment.LikedThis) {
                                _likeUrlString = activity.getString(R.string.like_liked);
                            }
                            if(comment.Id > 0){ //no like button for the "show all comments" item
                                sbLikeClick.append(" · " + _likeUrlString);
                                // The link span covers only the label, not the " · " prefix,
                                // because its start is length minus the label length.
                                sbLikeClick.setSpan(new CustomSpans.CustomURLSpan(getFragmentManager(), config, activity, asyncListenerLikeComment, adapterRecyclerView, _likeUrl, tv_like_comment, tv_likeThumb_comment, "#acaeb1"), sbLikeClick.length() - _likeUrlString.length(), sbLikeClick.length(), 0);
                                tv_like_comment.setText(sbLikeClick, TextView.BufferType.SPANNABLE);
                            }
                            // The thumb and count appear only when someone liked the comment.
                            // Tapping them shows who liked it.
                            if(comment.LikeCount>0){
                                SpannableStringBuilder sbLikeClickThumb = new SpannableStringBuilder();

                                BitmapFactory.Options optionsBTN = new BitmapFactory.Options();
                                // inSampleSize 3 decodes the thumb at one third of each side,
                                // smaller than the action icons.
                                optionsBTN.inSampleSize = 3;

                                String likeCount = "* " + comment.LikeCount;
                                sbLikeClickThumb.append(likeCount);
                                Bitmap likeThumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_liked, optionsBTN);

                                // The "*" placeholder is drawn as the thumb icon, aligned to the
                                // text baseline.
                                sbLikeClickThumb.setSpan(new ImageSpan(activity, likeThumb, ImageSpan.ALIGN_BASELINE), sbLikeClickThumb.length() - likeCount.length(), (sbLikeClickThumb.length() - likeCount.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                                tv_likeThumb_comment.setText(sbLikeClickThumb, TextView.BufferType.SPANNABLE);

                                //set comment like click listener (whom did like)
                                tv_likeThumb_comment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showLikedList(comment.Id);
                                    }
                                });
                            }

                            //bind delete button for comment
                            if(comment.IsDeletable){
                                SpannableStringBuilder sbCommentDeleteClick = new SpannableStringBuilder();
                                String url_commentDelete = "http://commentDelete/" + comment.Id;
                                String url_commentDeleteString = activity.getString(R.string.nw_deletecomment);
                                sbCommentDeleteClick.append(" · " + url_commentDeleteString);
                                // As with the like link, only the label carries the span, not the
                                // separator.
                                sbCommentDeleteClick.setSpan(new CustomSpans.CustomURLSpan(getFragmentManager(), config, activity, asyncListenerWriteComment, asyncListenerDeleteComment, asyncListenerDeleteNote, asyncListenerLikeNote, asyncListenerLikeComment, adapterRecyclerView, url_commentDelete, likedThis, null, currentIndividualId, "#acaeb1", fNewsFeed.this, modelCameraFile, asyncListenerCommentDialog), sbCommentDeleteClick.length() - url_commentDeleteString.length(), sbCommentDeleteClick.length(), 0);
                                tv_buttons_comment.setText(sbCommentDeleteClick, TextView.BufferType.SPANNABLE);
                            }

                            if(comment.Id != 0) {
                                String imageUrl = CommonFunctions.normalizePictureUrl(comment.ProfilePictureFileKey, "contact");
                                imageLoader.displayImage(imageUrl, iv_picture_comment);

                                iv_picture_comment.setTag(comment.OwnerId);
                                iv_picture_comment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final int ownerIdClickListener = (int) v.getTag();
                                        final Dialog nagDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                        nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        nagDialog.setCancelable(true);
                                        nagDialog.setContentView(R.layout.preview_image);
                                        Button btnIvClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
                                        AspectRatioImageView ivPreview = (AspectRatioImageView) nagDialog.findViewById(R.id.iv_preview_image);
                                        String imageUrl1 = String.format("https://api.notesapp.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", currentSelectedDomain, ownerIdClickListener, "large");
                                        Log.d("TEAMGRAM", "fNewsFeed - ArrayAdapterExtension - getProfileImageWithIdUrl" + imageUrl1);
                                        ImageLoader.getInstance().displayImage(imageUrl1, ivPreview);

                                        ivPreview.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                nagDialog.dismiss();
                                            }
                                        });
                                        btnIvClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                nagDialog.dismiss();
                                            }
                                        });
                                        nagDialog.show();
                                    }
                                });
                            }
                            if(comment.OwnerName != null) {
                                tv_ownerName_comment.setLinksClickable(true);
                                tv_ownerName_comment.setMovementMethod(LinkMovementMethod.getInstance());
                                SpannableStringBuilder sb = new SpannableStringBuilder();
                                sb.append(comment.OwnerName);
                                sb.setSpan(new CustomSpans.CustomURLSpanRelations(getFragmentManager(), config, "Individuals", comment.OwnerId, comment.OwnerName, true, false, "#0b578f"), sb.length() - comment.OwnerName.length(), sb.length(), 0);
                                tv_ownerName_comment.setText(sb, TextView.BufferType.SPANNABLE);
                            } else {
                                tv_ownerName_comment.setText("");
                            }

                            // The placeholder hides the author and date header and centres its
                            // text.
                            if(comment.Id == 0) {
                                rl_container_comment.setVisibility(View.GONE);
                                tv_body_comment.setGravity(Gravity.CENTER_HORIZONTAL);
                            }
                            if(comment.Body != null) {
                                tv_body_comment.setText(Html.fromHtml(comment.Body.trim()));

                                //make web urls clickable
                                Linkify.addLinks(tv_body_comment, Linkify.WEB_URLS);

                                // The comment is stored in the tag so that the click handler can
                                // check its id.
                                tv_body_comment.setTag(comment);
                            }

                            final ModelNoteBase capturedNote = data;
                            tv_body_comment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int _capturedComment = ((ModelNewsFeedComment) v.getTag()).Id;
                                    // Tapping a real comment body does nothing. Only the
                                    // placeholder (id 0) opens the full note, which shows all
                                    // comments.
                                    if(_capturedComment != 0)
                                        return;

                                    fNote fRef = new fNote();
                                    Bundle data = new Bundle();
                                    data.putInt("id", capturedNote.Id);
                                    data.putString("selectedDomainOfId", currentSelectedDomain);
                                    fRef.setArguments(data);

                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction ft = fragmentManager.beginTransaction();
                                    ft.replace(R.id.content_frame, fRef, "note");
                                    ft.addToBackStack(null);
                                    ft.commit();
                                }
                            });

                            if(comment.Attachment != null) {
                                List<ModelAttachment> list = new ArrayList<>();
                                list.add(comment.Attachment);
                                GalleryViewPagerAdapter adapter = new GalleryViewPagerAdapter(activity, mRecyclerView, list, true, true);
                                // If the adapter yields no pages, the gallery is hidden.
                                if(adapter.getCount() == 0)
                                    ll_gallery_viewpager.setVisibility(View.GONE);
                                else
                                    ll_gallery_viewpager.setVisibility(View.VISIBLE);
                                gallery_viewpager.setAdapter(adapter);
                            } else
                                ll_gallery_viewpager.setVisibility(View.GONE);

                            ((ItemViewHolder) holder).ll_container.addView(view);

                            if(commentCounter < data.Comments.size()){
                                View viewLine = new View(activity);
                                int lineWidth = 1;
                                // One dp is converted to pixels for the divider height, e.g. 3 px
                                // at density 3.0.
                                int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineWidth, activity.getResources().getDisplayMetrics());
                                LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
                                viewLine.setLayoutParams(viewParam);
                                viewLine.setBackgroundColor(Color.parseColor("#e3e3e3"));

                                ((ItemViewHolder) holder).ll_container.addView(viewLine);
                            }
                        }
                    } else
                        ((ItemViewHolder) holder).ll_container.setVisibility(View.GONE);

                    ((ItemViewHolder) holder).tv_attachments.setVisibility(View.GONE);
                    // The attachment text is rebuilt from empty on every bind and set again after
                    // each entry is added.
                    SpannableStringBuilder sb = new SpannableStringBuilder("");
                    if(data.Attachments.size() > 0) {
                        ((ItemViewHolder) holder).tv_attachments.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).tv_attachments.setLinksClickable(true);
                        ((ItemViewHolder) holder).tv_attachments.setMovementMethod(LinkMovementMethod.getInstance());
                        GalleryViewPagerAdapter adapter = new GalleryViewPagerAdapter(activity, mRecyclerView, data.Attachments, true, false);
                        if(adapter.getCount() == 0)
                            ((ItemViewHolder) holder).ll_gallery_viewpager.setVisibility(View.GONE);
                        else
                            ((ItemViewHolder) holder).ll_gallery_viewpager.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).gallery_viewpager.setAdapter(adapter);

                        ((ItemViewHolder) holder).gallery_viewpagerindicator.setViewPager(((ItemViewHolder) holder).gallery_viewpager);

                        boolean isFirst = false;
                        for(ModelAttachment a : data.Attachments) {
                            String seperator = "";
                            if(isFirst)
                                seperator = "\n";
                            else
                                isFirst = true;
                            String downloadOpen = "* " + a.FileName + " (" + CommonFunctions.Byte2KB(a.ContentSize) + ")";
                            sb.append(seperator+downloadOpen);
                            int resource = CommonFunctions.getAttachmentIcon(CommonFunctions.getFileNameExtension(a.FileName));
                            sb.setSpan(new ImageSpan(activity, resource), sb.length() - downloadOpen.length(), (sb.length() - downloadOpen.length()) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            // The link starts two characters into the entry, after "* ", so
                            // tapping the icon does not open the file. For "* a.pdf (3 KB)" (14
                            // characters) the link covers the last 12.
                            sb.setSpan(new CustomSpans.CustomURLSpanAttachments(activity, a.Url, a.FileName, a.ContentType, a.ContentSize), sb.length() - (downloadOpen.length()-2), sb.length(), 0);

                            ((ItemViewHolder) holder).tv_attachments.setText(sb, TextView.BufferType.SPANNABLE);
                        }
                    } else {
                        ((ItemViewHolder) holder).tv_attachments.setVisibility(View.GONE);
                        ((ItemViewHolder) holder).ll_gallery_viewpager.setVisibility(View.GONE);
                    }
                }
            }

            else if(holder instanceof NoneViewHolder)
                return;

            else if(holder instanceof ArrayAdapterExtension.EmptyViewHolder) {
                // The empty holder is the one place that hides the list and shows the empty view.
                Log.d("TEAMGRAM", "fNewsFeed - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");
                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
            }

            else if(holder instanceof ArrayAdapterExtension.FooterViewHolder) {
                ArrayAdapterExtension.FooterViewHolder viewHolder = (ArrayAdapterExtension.FooterViewHolder) holder;
                // The footer shows an indeterminate progress bar while more items are loading.
                viewHolder.progressBar.setIndeterminate(true);
                viewHolder.progressBar.show();
            }
        }

        /**
         * Holder for the loading footer; it must contain a view with id progressbar.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            public ContentLoadingProgressBar progressBar;
            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
            }
        }

        /**
         * Holder shown when the feed has no items; binding it swaps the list for the empty view.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holder that binding leaves untouched.
         */
        class NoneViewHolder extends RecyclerView.ViewHolder {
            public NoneViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

}
