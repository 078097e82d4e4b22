package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.syvivik.EllipsizingTextView;
import com.syvivik.R;
import com.syvivik.RecyclerListAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.viewpagerindicator.CirclePageIndicator;
import models.ModelNoteBase;

/**
 * Feed screen of notes: builds one row layout per view type and routes the row and popup menus to
 * note detail, task creation, editing, deletion and clipboard copy.
 */
public class fNewsFeed extends BaseFragment {
    private Activity activity;
    private ArrayAdapterExtension adapterRecyclerView;
    private boolean noteGetCantDeleteRecord;

    /**
     * Both the base adapter's create and bind hooks forward to the standard RecyclerView methods,
     * so row creation and binding stay in one place.
     */
    public final class ArrayAdapterExtension extends RecyclerListAdapter {

        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder(holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 2 and 3 share the row layout with comments and type 4 uses the generated row
            // layout; all three use ItemViewHolder, so every view lookup in it must be tolerated
            // by both layouts.
            if (viewType == 2 || viewType == 3) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsfeed_row_with_comment, parent, false);
                return new ItemViewHolder(itemView);
            } else if (viewType == 4) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsfeed_row_generated, parent, false);
                return new ItemViewHolder(itemView);
            } else if (viewType == 1) {
                // The footer is inflated without a parent, so its layout params are set by hand to
                // fill the width and wrap the height.
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.recyclerview_footer, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterViewHolder(view);
            } else if (viewType == -1) {
                // Type -1 gets a bare View with no layout, so nothing shows for that row.
                return new NoneViewHolder(new View(activity));
            } else if (viewType == 111) {
                // Type 111 likewise gets a bare View with no layout.
                return new EmptyViewHolder(new View(activity));
            }
            // Any view type not listed here yields no holder at all.
            return null;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
            EllipsizingTextView tv_body;
            TextView tv_body_readmore;
            TextView tv_header;
            TextView tv_connections;
            TextView tv_date;
            TextView tv_likes;
            TextView tv_attachments;
            TextView tv_actionbuttons1;
            TextView tv_actionbuttons2;
            TextView tv_actionbuttons3;
            TextView tv_actionbuttons4;
            ImageView iv_picture;
            ImageView iv_nottype;
            ImageView imageViewShowsContextMenu;
            LinearLayout ll_container;
            LinearLayout ll_gallery_viewpager;
            ViewPager gallery_viewpager;
            CirclePageIndicator gallery_viewpagerindicator;

            public ItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnCreateContextMenuListener(this);
                tv_header = itemView.findViewById(R.id.tv_header);
                tv_connections = itemView.findViewById(R.id.tv_connections);
                tv_body_readmore = itemView.findViewById(R.id.tv_body_readmore);
                tv_body = (EllipsizingTextView) itemView.findViewById(R.id.tv_body);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_likes = itemView.findViewById(R.id.tv_likes);
                tv_attachments = itemView.findViewById(R.id.tv_attachments);
                tv_actionbuttons1 = itemView.findViewById(R.id.tv_actionbuttons1);
                tv_actionbuttons2 = itemView.findViewById(R.id.tv_actionbuttons2);
                tv_actionbuttons3 = itemView.findViewById(R.id.tv_actionbuttons3);
                tv_actionbuttons4 = itemView.findViewById(R.id.tv_actionbuttons4);
                iv_picture = itemView.findViewById(R.id.iv_picture);
                iv_nottype = itemView.findViewById(R.id.iv_nottype);
                ll_container = itemView.findViewById(R.id.ll_container);
                ll_gallery_viewpager = itemView.findViewById(R.id.ll_gallery_viewpager);
                gallery_viewpager = itemView.findViewById(R.id.gallery_viewpager);
                gallery_viewpagerindicator = itemView.findViewById(R.id.gallery_viewpagerindicator);
                imageViewShowsContextMenu = itemView.findViewById(R.id.imageViewShowsContextMenu);
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                Log.d("TEAMGRAM", "fNewsFeed ItemViewHolder onCreateContextMenu. menuInfo:" + menuInfo + " - v:" + v + " - getLayoutPosition():" + getLayoutPosition());
                // The row's entry is looked up by layout position and cast to ModelNoteBase; a
                // null entry leaves the menu empty and nothing is inflated.
                ModelNoteBase note = (ModelNoteBase) adapterRecyclerView.getList().get(getLayoutPosition());
                if (note == null) {
                    Log.d("TEAMGRAM", "fNewsFeed ItemViewHolder onCreateContextMenu. note == null. return...");
                    return;
                }

                // The long-pressed position is stored on the adapter before the menu is inflated,
                // so a later context menu selection can find which row it was opened on.
                ArrayAdapterExtension.this.setPosition(getLayoutPosition());
                activity.getMenuInflater().inflate(R.menu.newsfeed_contextmenu, menu);

                // Edit is hidden only when the note is not editable; a missing itemEdit entry in
                // the menu resource is tolerated.
                if (!note.IsEditable) {
                    Log.d("TEAMGRAM", "fNewsFeed ItemViewHolder onCreateContextMenu. !note.IsEditable.");
                    MenuItem editItem = menu.findItem(R.id.itemEdit);
                    if (editItem != null) {
                        editItem.setVisible(false);
                    }
                }

                MenuItem item = menu.findItem(R.id.itemDelete);
                if (item != null) {
                    if (!note.IsDeletable) {
                        item.setVisible(false);
                    } else {
                        // A deletable note still loses its Delete entry while
                        // noteGetCantDeleteRecord is set, so that flag overrides the note's own
                        // IsDeletable.
                        if (noteGetCantDeleteRecord) {
                            item.setVisible(false);
                        } else {
                            item.setVisible(true);
                        }
                    }
                }
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View v) {
                super(v);
                progressBar = (ContentLoadingProgressBar) v.findViewById(R.id.progressbar);
            }
        }

        class NoneViewHolder extends RecyclerView.ViewHolder {
            public NoneViewHolder(View v) {
                super(v);
            }
        }

        class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Handles the per-note popup menu; the note is captured when the listener is built, so every
     * action works on that note even if the list changes later.
     */
    public class ShowMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private final ModelNoteBase note;

        public ShowMenuItemClickListener(ModelNoteBase note) {
            this.note = note;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.itemDetail: {
                    Log.d("TEAMGRAM", "fNewsFeed onMenuItemClick - itemDetail - noteID:" + note.Id);
                    fNote fNote = new fNote();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", note.Id);
                    // Passing the selected domain lets the detail screen load the note from the
                    // same domain the feed showed.
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    fNote.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fNote, "note");
                    // Each navigation is added to the back stack, so Back returns to the feed.
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return true;
                }
                case R.id.itemNewTask: {
                    Log.d("TEAMGRAM", "fNewsFeed onMenuItemClick - itemDetail - noteID:" + note.Id);
                    fTaskCreate fTaskCreate = new fTaskCreate();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                    // Related entities are sent as JSON in a Bundle; the date pattern has no zone,
                    // so the receiving side must parse with the same pattern.
                    GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Gson gson = gsonBuilder.create();
                    String jsonTaskNoteRelatedEntities = gson.toJson(note.RelatedEntities);
                    bundle.putString("jsonTaskNoteRelatedEntities", jsonTaskNoteRelatedEntities);
                    // The current individual is read twice; both reads must refer to the same
                    // individual for the id and the name to match.
                    bundle.putInt("currentIndividualId", config.CurrentIndividual().Id);
                    bundle.putString("currentIndividualName", config.CurrentIndividual().Name);
                    // relNoteId ties the new task back to this note.
                    bundle.putInt("relNoteId", note.Id);
                    fTaskCreate.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fTaskCreate, "taskcreate");
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return true;
                }
                case R.id.itemEdit: {
                    // Same date pattern as task creation, so the edit screen can turn the JSON
                    // back into dates the same way.
                    GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Gson gson = gsonBuilder.create();
                    fNotePost fNotePost = new fNotePost();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", note.Id);
                    bundle.putString("body", note.Body);
                    bundle.putInt("nType", note.nType);
                    String jsonRelatedEntities = gson.toJson(note.RelatedEntities);
                    bundle.putString("jsonRelatedEntities", jsonRelatedEntities);
                    String jsonAttachments = gson.toJson(note.Attachments);
                    bundle.putString("jsonAttachments", jsonAttachments);
                    String jsonReadersIdToString = gson.toJson(note.ReadersIdToString);
                    bundle.putString("jsonReadersIdToString", jsonReadersIdToString);
                    String jsonWritersIdToString = gson.toJson(note.WritersIdToString);
                    bundle.putString("jsonWritersIdToString", jsonWritersIdToString);
                    // The edit screen receives the note's body, type, entities, attachments,
                    // reader and writer lists, and whether sharing rights may change, so it can be
                    // filled without a fetch.
                    bundle.putBoolean("canEditSharingRights", note.CanEditSharingRights);
                    fNotePost.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fNotePost, "notePost");
                    transaction.addToBackStack(null);
                    transaction.commit();
                    return true;
                }
                case R.id.itemDelete:
                    deleteNote(note.Id);
                    return true;
                case R.id.itemCopy: {
                    Log.d("TEAMGRAM", "fNewsFeed onMenuItemClick - itemCopy - noteID:" + note.Id);
                    // This uses the older text-only clipboard API looked up by the service name
                    // "clipboard".
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
                    // Line breaks stored as "<br/>" become newlines before copying; other markup
                    // is copied unchanged, and a null body would throw here.
                    String clean = note.Body.replace("<br/>", "\n");
                    clipboard.setText(clean);
                    return true;
                }
                default:
                    // Returning false leaves ids this listener does not handle to other handlers.
                    return false;
            }
        }
    }
}
