/*
 * Lets the user pick media buckets, single files or folders, and hands the chosen paths to the
 * shredding screen. onCreateView reads the category from the activity's intent and calls
 * applyStorageMode, which calls loadCategory to fill the grid with MediaStore buckets or storage
 * roots. Tapping a bucket or folder starts a LoadFilesTask, which streams rows into a fresh
 * ShowItemsAdapter through onProgressUpdate. The shred button applies a free quota of 7 files
 * unless the user is activated or has earned a reward; startShredding then expands buckets into
 * file paths, stores them in the activity intent under "PACKET" and opens the shred screen. Most
 * UI changes are posted to handler, and onBackPressed reads the shared fields adapter, category,
 * storageSource and atCategoryRoot to decide where back leads.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.gc.materialdesign.views.ButtonRectangle;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.NoobShreddingEngine;
import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.activity.VideoPlayerActivity;
import com.jalrodex.android.security.shredderenterprise.adapter.GridAutofitLayoutManager;
import com.jalrodex.android.security.shredderenterprise.adapter.ShowItemsAdapter;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.entities.BucketEntity;
import com.jalrodex.android.security.shredderenterprise.entities.FileEntities;
import com.jalrodex.android.security.shredderenterprise.entities.ListItem;
import com.jalrodex.android.security.shredderenterprise.entities.SizeSummery;
import com.jalrodex.android.security.shredderenterprise.enums.FileTypes;
import com.jalrodex.android.security.shredderenterprise.enums.Shred_Type;
import com.jalrodex.android.security.shredderenterprise.enums.StorageSource;
import com.jalrodex.android.security.shredderenterprise.listners.MyGestureListener;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.listners.OnCheckedActionListner;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.MemoryUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SelectionFragment extends Fragment implements View.OnClickListener, ShowItemsAdapter.OnItemClickListener, OnBackPressedListner, MyGestureListener.SwipeGestureCallBack, DialogInterface.OnCancelListener, OnCheckedActionListner {
    public static final int SAF_FILE_ACCESS_REQUEST_CODE = 402;
    public static final int SAF_FOLDER_ACCESS_REQUEST_CODE = 404;
    public static final int SAF_FREE_SPACE_ACCESS_REQUEST_CODE = 405;
    public static final int SAF_SD_CARD_ACCESS_REQUEST_CODE = 406;
    /**
     * Request code handed, together with MainActivity.hub, to
     * NoobShreddingEngine.openSafTreeIntent when a selected file-system path lies on the external
     * SD card; see startShredding.
     */
    public static final int SAF_SHRED_FILES_REQUEST_CODE = 407;
    /**
     * Which list the screen shows. onCreateView replaces it with the intent extra "Category" and
     * loadCategory rewrites it. It also picks the media type used when buckets are expanded into
     * paths.
     */
    public int category = StaticValues.VIEW_IMAGE;
    /**
     * Root scope for the file-system view and for back navigation. applyStorageMode(0) sets
     * INTERNAL_STORAGE_ONLY, and loadCategory then overrides it with ALL_STORAGE for the
     * file-system category.
     */
    public StorageSource storageSource;
    public RelativeLayout internalSelectView;
    public ButtonRectangle shredButton;
    /**
     * True while the grid shows a category's bucket list. It is set false when a bucket is opened,
     * so back returns to the buckets instead of leaving the screen.
     */
    public boolean atCategoryRoot = true;
    /**
     * Kept so that a reward or a finished local video can replay the same click through onClick.
     */
    public View lastClickedView;
    /**
     * Created in onCreateView on the thread that inflates the view, so the posted runnables run on
     * the UI thread in the order they were posted.
     */
    public Handler handler;

    /**
     * Both refer to the same view at first. applyStorageMode clears highlightView's background,
     * then marks internalHighlight blue and makes it current.
     */
    public View highlightView, internalHighlight;
    /**
     * Set by the first back press at a storage root; a second press there leaves for the home
     * screen.
     */
    public boolean backPending;
    /**
     * Storage mode index. Only applyStorageMode(0) writes it, and onSwipe reads it.
     */
    public int storageIndex = 0;

    /**
     * Path bar. It shows the current folder while folders are being browsed and is hidden at
     * storage roots and category lists. onBackPressed reads its text as the current location.
     */
    public TextView pathView;
    public RecyclerView recyclerView;


    public MemoryUtils memoryUtils;
    /**
     * Replaced on every load. onClick and startShredding read the selection from whichever adapter
     * is current.
     */
    public ShowItemsAdapter adapter;
    /**
     * The one load in flight. loadFiles, onBackPressed and onDestroyView cancel it.
     */
    public LoadFilesTask loadTask;

    /**
     * Cancels any earlier load first so that it stops publishing rows into the grid. The new task
     * then runs on the thread pool instead of the serial executor, so it does not wait behind
     * other AsyncTasks.
     */
    public void loadFiles(ListItem item) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadFilesTask(item);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainActivity.VIDEO_AD_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // VIDEO_AD_REQUEST is the local video started from the quota dialog. On success the
                // stored click is replayed, which runs the quota checks again from the start.
                onClick(lastClickedView);
            }
        }
    }

    /**
     * Stops any running load, then decides on the UI thread where back leads. The method returns
     * true in every case; the actual navigation happens later, inside the posted runnable.
     */
    @Override
    public boolean onBackPressed() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // File-system browsing: an active multi-selection is cleared first, and only the
                // next press moves up a level.
                if (category == StaticValues.VIEW_FILE_SYSTEM) {
                    if (adapter != null && adapter.isMultipleSelectionON) {
                        shredButton.setVisibility(View.GONE);
                        adapter.clearAll();
                        return;
                    }


                    // A hidden path bar means the storage roots list is showing, so back leaves
                    // the screen. INTERNAL_STORAGE_ONLY and ALL_STORAGE both go home; any other
                    // source falls back to internal mode.
                    if (pathView.getVisibility() == View.GONE) {


                        if (storageSource == StorageSource.INTERNAL_STORAGE_ONLY) {

                            MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
                            return;
                        } else if (storageSource == StorageSource.ALL_STORAGE) {

                            MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
                            return;

                        } else {
                            applyStorageMode(0);
                            return;
                        }
                    }


                    // At a storage root, leaving takes two presses: the first shows the roots list
                    // and sets backPending, the second goes home.
                    if (checkLastLocation(pathView.getText().toString().trim())) {
                        if (backPending) {
                            MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
                        } else {
                            backPending = true;
                            showStorageRoots();
                        }
                    } else {
                        // Moves up one level. Example: from /storage/emulated/0/DCIM the parent
                        // /storage/emulated/0 matches the internal root, so that root's contents
                        // load again and loadDirectory shows the path bar once more. If the parent
                        // counts as a root but matches neither path, as a null parent does, the
                        // roots list is shown instead and the path bar stays hidden.
                        backPending = false;
                        String parent = getParentPath(pathView.getText().toString().trim());
                        if (checkLastLocation(parent)) {
                            pathView.setText("");
                            pathView.setVisibility(View.GONE);
                            String sdcard = memoryUtils.getExternalSDPath();
                            if (sdcard != null && sdcard.equalsIgnoreCase(parent)) {
                                loadDirectory(parent);
                                return;
                            }
                            sdcard = memoryUtils.getInternalSDPath();
                            if (sdcard != null && sdcard.equalsIgnoreCase(parent)) {
                                loadDirectory(parent);
                                return;
                            }

                            showStorageRoots();
                        } else {
                            loadDirectory(parent);
                        }


                    }

                } else {

                    // Category browsing. The first press clears a selection. At the bucket list,
                    // back leaves the screen: home for internal-only storage, otherwise back to
                    // internal mode. Inside a bucket, it reloads the bucket list.
                    if (adapter != null) {
                        if (adapter.isMultipleSelectionON) {
                            shredButton.setVisibility(View.GONE);
                            adapter.clearAll();
                        } else if (atCategoryRoot) {

                            if (storageSource == StorageSource.INTERNAL_STORAGE_ONLY) {
                                MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
                            } else {
                                applyStorageMode(0);
                            }

                            return;
                        } else {
                            loadCategory(category);
                        }
                    } else {
                        // With no adapter nothing has been loaded, so back goes straight home.
                        MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
                    }


                }
            }
        });


        return true;
    }

    /**
     * Called by the selection action bar that onMultiSelect registers this fragment with.
     * Unchecking also removes the bar's listener, hides the shred button and clears the selection.
     */
    @Override
    public void onCheckedChanged(boolean isChecked) {
        if (isChecked) {
            adapter.selectAll();
        } else {
            MainActivity.hub.setupSelectionActionBar(false, null);
            shredButton.setVisibility(View.GONE);
            adapter.clearAll();
        }
    }

    /**
     * Handles the internal-storage button and the shred button. The view is stored before the post
     * so that the reward and video callbacks can call back in with the same view.
     */
    @Override
    public void onClick(final View view) {

        lastClickedView = view;

        // All handling runs inside a post, so it happens after the current touch event has
        // finished on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (internalSelectView == view) {
                    applyStorageMode(0);
                } else if (shredButton == view) {

                    Bundle bundle = new Bundle();
                    // Each press of the shred button is logged as a click event before any check
                    // runs.
                    bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                    bundle.putString(CommonUtils.PROPERTY_SECTION, "SELECT_FRAGMENT_NEXT");
                    MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);

                    // Activated or reward-earned users skip the quota. Only one shredding run may
                    // be active, which is checked through FileShredderEngine.isRunning; otherwise
                    // the user is sent to the running shred screen.
                    if (new PrefUtils().isUserActivated() || new PrefUtils().isUserEarned()) {
                        if (!FileShredderEngine.isRunning) {
                            startShredding();
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DFSshredderEnterprise.appContext, "Another shredding going on, unable to process new files.", Toast.LENGTH_SHORT).show();
                                    MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
                                }
                            });

                        }
                    } else {
                        // Free users: once the daily flag is set, the quota dialog opens with a
                        // pending count of 0. Otherwise the selection is counted first.
                        if (new PrefUtils().getDailyQuoteExceed()) {
                            showExceedAd(0);
                        } else {
                            // Free files left today. Buckets are expanded into their files the
                            // same way startShredding does, so a folder counts by its contents.
                            // Example: with 3 files already processed, pendingQuota is 4; one
                            // bucket holding 5 images gives 5 paths, which fails the check below
                            // and opens the dialog with 4.
                            int pendingQuota = 7 - new PrefUtils().getProcesedFileCount();
                            List<String> paths = new ArrayList<>();
                            List<ListItem> slectedItems = adapter.getSelectedItems();
                            if (category == StaticValues.VIEW_AUDIO) {
                                for (ListItem item : slectedItems) {
                                    if (item instanceof BucketEntity) {
                                        BucketEntity bucketEntity = (BucketEntity) item;
                                        List<ListItem> list = memoryUtils.fetchFilesFromBucketByTypeAsListItem(FileTypes.FILE_TYPE_AUDIO, bucketEntity._id);
                                        for (ListItem file : list) {
                                            FileEntities entities = ((FileEntities) file);
                                            paths.add(entities.path);
                                        }
                                    } else {
                                        FileEntities entities = ((FileEntities) item);
                                        paths.add(entities.path);
                                    }
                                }
                            } else if (category == StaticValues.VIEW_VIDEO) {
                                for (ListItem item : slectedItems) {
                                    if (item instanceof BucketEntity) {
                                        BucketEntity bucketEntity = (BucketEntity) item;
                                        List<ListItem> list = memoryUtils.fetchFilesFromBucketByTypeAsListItem(FileTypes.FILE_TYPE_VIDEOS, bucketEntity._id);
                                        for (ListItem file : list) {
                                            FileEntities entities = ((FileEntities) file);
                                            paths.add(entities.path);
                                        }
                                    } else {
                                        FileEntities entities = ((FileEntities) item);
                                        paths.add(entities.path);
                                    }
                                }
                            } else if (category == StaticValues.VIEW_IMAGE) {
                                for (ListItem item : slectedItems) {
                                    if (item instanceof BucketEntity) {
                                        BucketEntity bucketEntity = (BucketEntity) item;
                                        List<ListItem> list = memoryUtils.fetchFilesFromBucketByTypeAsListItem(FileTypes.FILE_TYPE_IMAGES, bucketEntity._id);
                                        for (ListItem file : list) {
                                            FileEntities entities = ((FileEntities) file);
                                            paths.add(entities.path);
                                        }
                                    } else {
                                        FileEntities entities = ((FileEntities) item);
                                        paths.add(entities.path);
                                    }
                                }
                            }

                            if (category == StaticValues.VIEW_DOCS) {
                                for (ListItem item : slectedItems) {
                                    if (item instanceof BucketEntity) {
                                        BucketEntity bucketEntity = (BucketEntity) item;
                                        List<ListItem> list = memoryUtils.fetchFilesFromBucketByTypeAsListItem(FileTypes.FILE_TYPE_DOCUMENTS, bucketEntity._id);
                                        for (ListItem file : list) {
                                            FileEntities entities = ((FileEntities) file);
                                            paths.add(entities.path);
                                        }
                                    } else {
                                        FileEntities entities = ((FileEntities) item);
                                        paths.add(entities.path);
                                    }
                                }
                            }
                            if (category == StaticValues.VIEW_FILE_SYSTEM) {
                                for (ListItem item : slectedItems) {
                                    FileEntities entities = ((FileEntities) item);
                                    paths.add(entities.path);
                                }
                            }

                            // Both limits must hold: the selection fits what is left today, and it
                            // has at most 7 files in total. Example: 0 processed and 7 selected
                            // passes; 0 processed and 8 selected fails.
                            if ((pendingQuota >= paths.size()) && (paths.size() <= 7)) {
                                if (!FileShredderEngine.isRunning) {
                                    startShredding();
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(DFSshredderEnterprise.appContext, "Another shredding going on, unable to process new files.", Toast.LENGTH_SHORT).show();
                                            MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
                                        }
                                    });

                                }
                            } else {
                                showExceedAd(pendingQuota);
                            }

                        }

                    }
                }
            }
        });
    }

    /**
     * Sets up views and helpers, reads the category, then fills the grid. memoryUtils and handler
     * are created before applyStorageMode because the load paths use both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_select_file, container, false);
        memoryUtils = new MemoryUtils(getActivity());
        handler = new Handler();
        pathView = view.findViewById(R.id.tv_path);
        //The Gridlayout layout manager responsible for layout decisions
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The screen width divided by four is passed to the grid layout manager; for example, a
        // 1080 px wide display gives 270.
        GridAutofitLayoutManager gridAutofitLayoutManager = new GridAutofitLayoutManager(getActivity(), displaymetrics.widthPixels / 4);


        recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(gridAutofitLayoutManager);
        // With no item animator, rows added one at a time during a load appear without change
        // animations.
        recyclerView.setItemAnimator(null);

        MyGestureListener myGestureListener = new MyGestureListener(getActivity());
        // Swipes on the grid reach onSwipe through this listener.
        recyclerView.setOnTouchListener(myGestureListener);
        myGestureListener.setSwipeGestureCallBack(this);

        shredButton = view.findViewById(R.id.btn_shred_now);
        internalSelectView = view.findViewById(R.id.lv_select_internal);
        highlightView = view.findViewById(R.id.v_internal_select);
        internalHighlight = highlightView;
        internalSelectView.setOnClickListener(this);
        shredButton.setOnClickListener(this);
        Intent intent = MainActivity.hub.getIntent();
        // The screen choice comes from the activity's intent; without the extra, the screen shows
        // images.
        category = intent.getIntExtra("Category", StaticValues.VIEW_IMAGE);

        // File-system browsing hides the internal-storage label.
        if (category == StaticValues.VIEW_FILE_SYSTEM) {
            view.findViewById(R.id.tv_internal).setVisibility(View.GONE);
        }

        // storageIndex starts at 0, so this sets internal mode and calls loadCategory. For the
        // file-system category, loadCategory then switches storageSource to ALL_STORAGE.
        applyStorageMode(storageIndex);
        // Registers this fragment so that the activity routes back presses to onBackPressed.
        MainActivity.hub.setOnBackPressedListner(this);

        return view;
    }

    /**
     * Cancelling the load ends the scan loops through isCancelled and makes AsyncTask skip
     * onPostExecute, so the task publishes no new rows once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (loadTask != null) {
            loadTask.cancel(true);
        }

    }

    /**
     * A bucket opens its files and leaves the category root. A folder opens its listing. A plain
     * file toggles its selection at that position. Opening a folder leaves atCategoryRoot
     * unchanged.
     */
    @Override
    public void onItemClick(View view, int position, Object object) {
        ListItem mItem = (ListItem) object;


        if (mItem instanceof BucketEntity) {
            atCategoryRoot = false;
            loadFiles((BucketEntity) mItem);
        } else {
            FileEntities entities = (FileEntities) mItem;
            if (entities.isDirectory) {
                loadFiles(entities);
            } else {
                if (adapter != null) {
                    adapter.addItemToSelectionOrRemove(position);

                }


            }
        }

    }

    /**
     * Shows the shred button and sets up the selection action bar, with this fragment as its
     * listener, only when selection mode starts while the button is hidden. Turning selection off
     * hides the button.
     */
    @Override
    public void onMultiSelect(final boolean isSelectionOn, final Map<Integer, Boolean> selectionMap, boolean selectAllClicked) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shredButton.getVisibility() != View.VISIBLE && isSelectionOn) {
                    shredButton.setVisibility(View.VISIBLE);
                    MainActivity.hub.setupSelectionActionBar(false, SelectionFragment.this);
                } else if (!isSelectionOn) {
                    shredButton.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * applyStorageMode updates storageIndex only for mode 0, so a swipe while storageIndex is 0
     * resets just the action bar.
     */
    @Override
    public void onSwipe(MyGestureListener.SWIPE_DIRECTION swipe_direction) {

        // any swipe toggles the storage mode
        if (storageIndex == 0) {
            applyStorageMode(1);
        } else {
            applyStorageMode(0);
        }
    }

    /**
     * Shows a progress dialog and expands the selection into file paths for the current category.
     * The paths go to the shred screen through the activity intent extra "PACKET", with
     * ShredNowFragment.requestedType set to FILE_FOLDER before navigating.
     */
    public final void startShredding() {
        MainActivity.hub.showProgress("Preparing Files",this);
        List<String> paths = new ArrayList<>();
        List<ListItem> slectedItems = adapter.getSelectedItems();
        // Each bucket entry is replaced by every file of the matching type in that bucket; a
        // single file adds its own path.
        if (category == StaticValues.VIEW_AUDIO) {
            for (ListItem item : slectedItems) {
                if (item instanceof BucketEntity) {
                    BucketEntity bucketEntity = (BucketEntity) item;
                    List<ListItem> list = memoryUtils.fetchFilesFromBucketByTypeAsListItem(FileTypes.FILE_TYPE_AUDIO, bucketEntity._id);
                    for (ListItem file : list) {
                        FileEntities entities = ((FileEntities) file);
                        paths.add(entities.path);
                    }
                } else {
                    FileEntities entities = ((FileEntities) item);
                    paths.add(entities.path);
                }
            }
        } else if (category == StaticValues.VIEW_VIDEO) {
            for (ListItem item : slectedItems) {
                if (item instanceof BucketEntity) {
                    BucketEntity bucketEntity = (BucketEntity) item;
                    List<ListItem> list = memoryUtils.fetchFilesFromBucketByTypeAsListItem(FileTypes.FILE_TYPE_VIDEOS, bucketEntity._id);
                    for (ListItem file : list) {
                        FileEntities entities = ((FileEntities) file);
                        paths.add(entities.path);
                    }
                } else {
                    FileEntities entities = ((FileEntities) item);
                    paths.add(entities.path);
                }
            }
        } else if (category == StaticValues.VIEW_IMAGE) {
            for (ListItem item : slectedItems) {
                if (item instanceof BucketEntity) {
                    BucketEntity bucketEntity = (BucketEntity) item;
                    List<ListItem> list = memoryUtils.fetchFilesFromBucketByTypeAsListItem(FileTypes.FILE_TYPE_IMAGES, bucketEntity._id);
                    for (ListItem file : list) {
                        FileEntities entities = ((FileEntities) file);
                        paths.add(entities.path);
                    }
                } else {
                    FileEntities entities = ((FileEntities) item);
                    paths.add(entities.path);
                }
            }
        }

        if (category == StaticValues.VIEW_DOCS) {
            for (ListItem item : slectedItems) {
                if (item instanceof BucketEntity) {
                    BucketEntity bucketEntity = (BucketEntity) item;
                    List<ListItem> list = memoryUtils.fetchFilesFromBucketByTypeAsListItem(FileTypes.FILE_TYPE_DOCUMENTS, bucketEntity._id);
                    for (ListItem file : list) {
                        FileEntities entities = ((FileEntities) file);
                        paths.add(entities.path);
                    }
                } else {
                    FileEntities entities = ((FileEntities) item);
                    paths.add(entities.path);
                }
            }
        }
        // File-system selections are already paths, of files or folders, and are taken as they
        // are.
        if (category == StaticValues.VIEW_FILE_SYSTEM) {
            boolean isSdSelected = false;
            for (ListItem item : slectedItems) {
                FileEntities entities = ((FileEntities) item);
                paths.add(entities.path);
            }

            // Any selected path under the external SD root sends the user through the
            // folder-access dialog first.
            for (ListItem item : slectedItems) {
                FileEntities entities = ((FileEntities) item);
                if (memoryUtils.getExternalSDPath() != null && entities.path.startsWith(memoryUtils.getExternalSDPath())) {
                    isSdSelected = true;
                }
            }


            // Every button, and cancelling the dialog, closes the progress dialog opened above. OK
            // stores the paths in the intent and opens the tree picker with
            // SAF_SHRED_FILES_REQUEST_CODE; Help opens the external-storage help page.
            if (isSdSelected && getActivity() != null) {
                AlertDialog safDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Select SD Card")
                        .setMessage(R.string.select_sd_card_root_message_shred_files)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @TargetApi(21)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.hub.cancelProgress(true);
                                String packetPaths[] = new String[paths.size()];
                                packetPaths = paths.toArray(packetPaths);
                                MainActivity.hub.getIntent().putExtra("PACKET", packetPaths);
                                NoobShreddingEngine.openSafTreeIntent(MainActivity.hub, SAF_SHRED_FILES_REQUEST_CODE);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.hub.cancelProgress(true);
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton("Help", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.hub.cancelProgress(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("help_url", "file:///android_asset/help/index.html#external-storage");
                                MainActivity.hub.displayView(StaticValues.FRAGMENT_HELP, bundle);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                MainActivity.hub.cancelProgress(true);
                            }
                        })
                        .create();
                safDialog.show();

            } else {
                // No SD-card paths: the paths go straight to the shred screen.
                String packetPaths[] = new String[paths.size()];
                packetPaths = paths.toArray(packetPaths);
                String cnt = " " + packetPaths.length;

                MainActivity.hub.getIntent().putExtra("PACKET", packetPaths);
                ShredNowFragment.requestedType = Shred_Type.FILE_FOLDER;
                MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
            }
        } else {
            // Media categories use the same hand-off as the file-system case without SD-card
            // paths.
            String packetPaths[] = new String[paths.size()];
            packetPaths = paths.toArray(packetPaths);
            String cnt = " " + packetPaths.length;

            MainActivity.hub.getIntent().putExtra("PACKET", packetPaths);
            ShredNowFragment.requestedType = Shred_Type.FILE_FOLDER;
            MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
        }
    }

    /**
     * Returns everything before the last slash. Example: /storage/emulated/0/DCIM gives
     * /storage/emulated/0, /storage gives an empty string, and a path with no slash gives null.
     */
    public final String getParentPath(String path) {
        int index = path.lastIndexOf("/");
        String parentPath = null;
        if (path != null && index >= 0) {
            parentPath = path.substring(0, index);
        }
        return parentPath;
    }

    /**
     * True when path is the root of the current storage source, compared ignoring case. For
     * ALL_STORAGE either root matches, and a null path also counts as a root; getParentPath
     * returns null for a path with no slash.
     */
    public final boolean checkLastLocation(String path) {

        String lastLocation = null;

        if (storageSource == StorageSource.EXTERNAL_STORAGE_ONLY) {
            lastLocation = memoryUtils.getExternalSDPath();
        } else if (storageSource == StorageSource.INTERNAL_STORAGE_ONLY) {
            lastLocation = memoryUtils.getInternalSDPath();
        } else if (storageSource == StorageSource.ALL_STORAGE) {


            lastLocation = memoryUtils.getExternalSDPath();

            if (lastLocation != null && lastLocation.equalsIgnoreCase(path)) {
                return true;
            }

            lastLocation = memoryUtils.getInternalSDPath();

            if (lastLocation != null && lastLocation.equalsIgnoreCase(path)) {
                return true;
            }


            if (path == null) {
                return true;
            }

        }

        // For the single-source modes this compares against their one root; for ALL_STORAGE it
        // compares once more against the internal root.
        if (lastLocation.equalsIgnoreCase(path)) {
            return true;
        }

        return false;
    }

    /**
     * Queries the audio buckets on the calling thread, then installs the adapter and closes the
     * progress dialog on the UI thread.
     */
    public final void loadAudioBuckets() {
        final List<ListItem> bucketEntities = memoryUtils.getBucketsForTypeFromSpecificSourceASListItem(FileTypes.FILE_TYPE_AUDIO);
        adapter = new ShowItemsAdapter(getActivity(), R.layout.item_layout, bucketEntities, this);

        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
                MainActivity.hub.cancelProgress(true);
            }
        });

        // Marks the bucket list as the category root for onBackPressed.
        atCategoryRoot = true;
    }

    /**
     * Same flow as loadAudioBuckets, for document buckets.
     */
    public final void loadDocumentBuckets() {
        final List<ListItem> docs = memoryUtils.getBucketsForTypeFromSpecificSourceASListItem(FileTypes.FILE_TYPE_DOCUMENTS);
        adapter = new ShowItemsAdapter(getActivity(), R.layout.item_layout, docs, this);

        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
                MainActivity.hub.cancelProgress(true);
            }
        });

        atCategoryRoot = true;
    }

    /**
     * Same flow as loadAudioBuckets, for image buckets.
     */
    public final void loadImageBuckets() {
        final List<ListItem> imageFolders = memoryUtils.getBucketsForTypeFromSpecificSourceASListItem(FileTypes.FILE_TYPE_IMAGES);
        adapter = new ShowItemsAdapter(getActivity(), R.layout.item_layout, imageFolders, this);

        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
                MainActivity.hub.cancelProgress(true);
            }
        });
        atCategoryRoot = true;
    }

    /**
     * Builds one folder entry per storage root for the file-system view: the external SD card
     * first when memoryUtils reports one, then internal storage. Roots use item_layout_new instead
     * of the grid item layout.
     */
    public final void showStorageRoots() {
        String externalPath = memoryUtils.getInternalSDPath();
        String internalPath = null;
        if (storageSource == StorageSource.EXTERNAL_STORAGE_ONLY) {
            externalPath = memoryUtils.getExternalSDPath();
        } else {
            externalPath = memoryUtils.getInternalSDPath();
        }

        internalPath = memoryUtils.getInternalSDPath();
        File internalDir = new File(internalPath);
        FileEntities internalStorage = new FileEntities();
        internalStorage.path = internalDir.getPath();
        internalStorage.created = new Date(internalDir.lastModified());
        internalStorage.display_name = "Internal Storage";
        internalStorage.isDirectory = internalDir.isDirectory();
        internalStorage.size = new SizeSummery(internalDir.length());
        internalStorage.type = FileTypes.FILE_TYPE_FOLDER;

        List<ListItem> roots = new ArrayList<>();


        if (memoryUtils.getExternalSDPath() != null) {
            File externalDir = new File(memoryUtils.getExternalSDPath());
            FileEntities externalStorage = new FileEntities();
            externalStorage.path = externalDir.getPath();
            externalStorage.created = new Date(externalDir.lastModified());
            externalStorage.display_name = "External Storage";
            externalStorage.isDirectory = externalDir.isDirectory();
            externalStorage.size = new SizeSummery(externalDir.length());
            externalStorage.type = FileTypes.FILE_TYPE_FOLDER;
            roots.add(externalStorage);
        }
        // Internal storage is added in every case, after any external entry.
        roots.add(internalStorage);

        adapter = new ShowItemsAdapter(getActivity(), R.layout.item_layout_new, roots, this);

        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
                MainActivity.hub.cancelProgress(true);
            }
        });
    }

    /**
     * Lists the directory on the calling thread, then shows its path in the path bar, which the
     * back handler uses as the current location.
     */
    public final void loadDirectory(final String path) {

        MainActivity.hub.showProgress("Loading Files...",this);
        File dataDir = new File(path);
        final List<ListItem> listItems = memoryUtils.getAllFilesAsListItem(dataDir);
        adapter = new ShowItemsAdapter(getActivity(), R.layout.item_layout, listItems, this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                pathView.setText(path);
                pathView.setVisibility(View.VISIBLE);

                recyclerView.setAdapter(adapter);
                MainActivity.hub.cancelProgress(true);
            }
        });

    }

    /**
     * Same flow as loadAudioBuckets, for video buckets.
     */
    public final void loadVideoBuckets() {
        final List<ListItem> bucketEntities = memoryUtils.getBucketsForTypeFromSpecificSourceASListItem(FileTypes.FILE_TYPE_VIDEOS);
        adapter = new ShowItemsAdapter(getActivity(), R.layout.item_layout, bucketEntities, this);

        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
                MainActivity.hub.cancelProgress(true);

            }
        });

        atCategoryRoot = true;
    }

    /**
     * Resets the screen to a category's top level: it hides the path bar, sets the title, loads
     * buckets or storage roots and hides the shred button. An unknown value loads nothing but is
     * still stored in category.
     */
    public final void loadCategory(int category) {


        MainActivity.hub.showProgress("Loading...",this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                pathView.setVisibility(View.GONE);
            }
        });
        switch (category) {
            case StaticValues.VIEW_IMAGE:
                MainActivity.hub.setTitle("Select Images");
                loadImageBuckets();
                break;
            case StaticValues.VIEW_VIDEO:
                MainActivity.hub.setTitle("Select Videos");
                loadVideoBuckets();
                break;
            case StaticValues.VIEW_AUDIO:
                MainActivity.hub.setTitle("Select Audios");
                loadAudioBuckets();
                break;
            case StaticValues.VIEW_DOCS:
                MainActivity.hub.setTitle("Select Documents");
                loadDocumentBuckets();
                break;
            case StaticValues.VIEW_FILE_SYSTEM:
                // The file-system view browses both roots, whatever storage mode was set before.
                storageSource = StorageSource.ALL_STORAGE;
                MainActivity.hub.setTitle("Select Files");
                showStorageRoots();
                break;
            default:
                break;
        }

        this.category = category;

        handler.post(new Runnable() {
            @Override
            public void run() {
                shredButton.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Mode 0 moves the highlight to the internal-storage button, selects internal-only storage and
     * reloads the current category. Any other value only resets the action bar.
     */
    public final void applyStorageMode(int mode) {

        if (mode == 0) {
            // The two posts run in order: the old highlight is cleared before the internal one is
            // marked and made current.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    highlightView.setBackgroundResource(android.R.color.transparent);
                }
            });

            handler.post(new Runnable() {
                @Override
                public void run() {
                    internalHighlight.setBackgroundResource(R.color.blue);
                    highlightView = internalHighlight;
                }
            });
            storageSource = StorageSource.INTERNAL_STORAGE_ONLY;


            storageIndex = mode;

            loadCategory(category);
        }

        // Runs for every mode, so the selection action bar is reset with no listener.
        MainActivity.hub.setupSelectionActionBar(false, null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Loads one bucket or folder in the background and streams each row to the grid. onPreExecute
     * installs an empty adapter, the query helpers publish each entry with its directory flag, and
     * onProgressUpdate appends it on the UI thread.
     */
    public class LoadFilesTask extends AsyncTask {
        public ListItem item;

        public LoadFilesTask(ListItem item) {
            this.item = item;
        }

        @Override
        public Object doInBackground(Object[] objects) {


            // Each bucket is queried by its own type; a bucket of any other type loads nothing.
            if (item instanceof BucketEntity) {

                BucketEntity bucketEntity = (BucketEntity) item;

                if (bucketEntity.type == FileTypes.FILE_TYPE_IMAGES) {
                    queryBucketFiles(FileTypes.FILE_TYPE_IMAGES, bucketEntity._id);
                } else if (bucketEntity.type == FileTypes.FILE_TYPE_VIDEOS) {
                    queryBucketFiles(FileTypes.FILE_TYPE_VIDEOS, bucketEntity._id);
                } else if (bucketEntity.type == FileTypes.FILE_TYPE_AUDIO) {
                    queryBucketFiles(FileTypes.FILE_TYPE_AUDIO, bucketEntity._id);
                } else if (bucketEntity.type == FileTypes.FILE_TYPE_DOCUMENTS) {
                    queryBucketFiles(FileTypes.FILE_TYPE_DOCUMENTS, bucketEntity._id);
                }


            } else {
                // Plain files load nothing; only folders are scanned.
                FileEntities entities = (FileEntities) item;
                if (entities.isDirectory) {
                    scanFolder(new File(entities.path));
                }

            }
            return null;
        }

        /**
         * Reads one bucket's files from MediaStore's external files table, publishing each valid
         * row as it goes and returning the same rows. It returns an empty list when the fragment
         * has no context.
         */
        public List<ListItem> queryBucketFiles(FileTypes type, long bucketID) {
            List<ListItem> fileItems = new ArrayList<>();
            Cursor cursor = null;

            String baseSelection = memoryUtils.getSelectionQuery(type);

            // Example: for bucket 42 with a type filter, the selection is the filter followed by "
            // AND bucket_id=42"; with no filter it is just bucket_id=42.
            if (baseSelection != null) {
                baseSelection += " AND ";
            }

            // Rows are filtered by the type and bucket_id and sorted newest-modified first.
            String selectionQuery = (baseSelection != null ? baseSelection : "") + "bucket_id=" + bucketID;

            String[] projection = {
                    // PATH -index 0
                    MediaStore.Files.FileColumns.DATA,

                    // ID - index 1
                    MediaStore.Files.FileColumns._ID,

                    // NAME - index 2
                    MediaStore.Files.FileColumns.DISPLAY_NAME,

                    // SIZE -index 3
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_ADDED
            };

            String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

            Uri contentUri = MediaStore.Files.getContentUri("external");
            if (getContext() == null) return fileItems;
            cursor = getContext().getContentResolver().query(contentUri, projection,
                    selectionQuery, null, sortOrder);

            // The cursor is closed after the loop, including when cancellation breaks out early.
            if (cursor != null) {
                synchronized (cursor) {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {

                                // Cancellation is checked on every row, so a superseded load stops
                                // within one row.
                                if (isCancelled()) {
                                    break;
                                }

                                try {

                                    FileEntities fileEntity = new FileEntities();
                                    fileEntity.path = cursor.getString(0);
                                    fileEntity._id = cursor.getLong(1);
                                    fileEntity.display_name = cursor.getString(2);
                                    // A missing display name falls back to the file's name on
                                    // disk, or to "Unknown" when the file no longer exists.
                                    if (fileEntity.display_name == null || fileEntity.display_name.trim().isEmpty()) {
                                        File file = new File(fileEntity.path);
                                        if (file.exists()) {
                                            fileEntity.display_name = file.getName();
                                        } else {
                                            fileEntity.display_name = "Unknown";
                                        }
                                    }
                                    long size = cursor.getLong(3);
                                    fileEntity.size = new SizeSummery(size);
                                    fileEntity.bucket_id = bucketID;
                                    try {
                                        // Example: a stored value of 1500 seconds becomes 1500000
                                        // ms.
                                        long timeEpoc = cursor.getLong(4);

                                        //java Date Expects time in milli sec hence multiplying timestamp exact to seconds by 1000
                                        fileEntity.created = new Date(timeEpoc * 1000);
                                        fileEntity.type = type;

                                        // Rows whose path has no slash or whose _id is 0 are
                                        // dropped. Any exception while reading a row also drops
                                        // just that row.
                                        if (fileEntity.path != null && fileEntity.path.contains("/") && fileEntity._id != 0) {
                                            publishProgress(fileEntity, fileEntity.isDirectory);
                                            fileItems.add(fileEntity);
                                        }
                                    } catch (Exception e) {

                                    }


                                } catch (Exception e) {

                                }

                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }

            }
            return fileItems;
        }

        /**
         * Lists one folder's direct children, without recursing. listFiles returns null for a
         * non-directory or an I/O error, which gives an empty list. Each child is turned into an
         * entity through memoryUtils and kept only if that entity is non-null with a positive _id.
         */
        public List<ListItem> scanFolder(File dir) {

            List<ListItem> fileItems = new ArrayList<>();


            File[] files = dir.listFiles();

            if (files != null) {
                int count = files.length;

                if (files != null && count > 0) {
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        File file = files[i];
                        FileEntities entities = memoryUtils.getFileEntityFromPath(file.getPath());

                        if (entities != null && entities._id > 0) {
                            fileItems.add(entities);
                            publishProgress(entities, entities.isDirectory);
                        }

                    }
                }
            }
            return fileItems;
        }


        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            MainActivity.hub.setupSelectionActionBar(false, null);


        }

        /**
         * Runs on the UI thread before the background work. For a folder, it shows the folder's
         * path, which the back handler later walks up from, and closes the progress dialog.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (!(item instanceof BucketEntity)) {
                FileEntities entities = ((FileEntities) item);
                if (entities.isDirectory) {
                    pathView.setText(entities.path);
                    pathView.setVisibility(View.VISIBLE);

                    MainActivity.hub.cancelProgress(true);
                }
            }

            // The old adapter's selection is cleared before an empty adapter replaces it, so rows
            // from this task start in an empty grid.
            if (adapter != null) {
                adapter.clearAll();
            }

            adapter = new ShowItemsAdapter(getActivity(), R.layout.item_layout, new ArrayList<>(), SelectionFragment.this);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Receives the pair passed to publishProgress: the entry at index 0 and its directory flag
         * at index 1.
         */
        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            adapter.addEach((ListItem) values[0], (Boolean) values[1]);
        }
    }

    /**
     * Offers buying, a rewarded ad or a local video when the free quota would be passed; nothing
     * is shown while the activity is finishing. The message reads the processed count from
     * preferences again.
     */
    public void showExceedAd(int pendingQuota) {

        Bundle bundle = new Bundle();
        bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
        bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_EXCEED_LIMIT_DIALOG");
        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);


        String message = "You are exceeding daily free file shredding quota of 7 files." +
                "You have already shredded " + new PrefUtils().getProcesedFileCount() + " file(s) out of 7 files.\n";

        if (!MainActivity.hub.isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.hub)
                    .setTitle("Exceeding daily free quota")
                    .setMessage(message + "\nIt seems your product is not Activated!\n" +
                            "Please purchase DFS Shredder or watch an reward video to unlock this feature.\n")
                    .setNeutralButton("Cancel", null)
                    .setPositiveButton("Buy Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                            bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_EXCEED_LIMIT_DIALOG_BUY_NOW");
                            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);

                            // Buying opens the plans screen through the activity.
                            GetBasicPromoPlansFragment fragment = new GetBasicPromoPlansFragment();
                            MainActivity.hub.changeFragmentSmoothly(fragment, StaticValues.ACTION_BUY_KEY);
                        }
                    })

                    .setNegativeButton("Watch video", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The rewarded ad is used only when one is loaded and not expired.
                            // Otherwise a local video runs under VIDEO_AD_REQUEST, and
                            // onActivityResult handles its result.
                            if (MainActivity.hub.rewardedAd != null && !MainActivity.hub.rewardedAd.isExpired()) {

                                Bundle bundle = new Bundle();
                                bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                                bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_EXCEED_LIMIT_DIALOG_REWARD_VIDEO");
                                MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);

                                // On reward, the ad is reloaded, the earned flag is saved and the
                                // stored click is replayed. With the flag set, the shred button
                                // goes past the quota checks to startShredding.
                                MainActivity.hub.showAD(new AdColonyRewardListener() {
                                    @Override
                                    public void onReward(AdColonyReward adColonyReward) {

                                        Bundle bundle = new Bundle();
                                        bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_ADS);
                                        bundle.putString(CommonUtils.PROPERTY_AD_TYPE, "REWARD_AD_VIDEO");
                                        bundle.putString(CommonUtils.PROPERTY_REWARD_EARNED, String.valueOf(true));
                                        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_ADS, bundle);

                                        MainActivity.hub.loadAdAgain();
                                        new PrefUtils().setIsUserEarned(true);
                                        SelectionFragment.this.onClick(lastClickedView);
                                    }
                                });

                            } else {

                                Bundle bundle = new Bundle();
                                bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                                bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_EXCEED_LIMIT_DIALOG_LOCAL_VIDEO");
                                MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);

                                // Launching from the fragment requires it to be attached; a
                                // detached fragment starts nothing.
                                if (SelectionFragment.this != null && SelectionFragment.this.isAdded()) {
                                    Intent intent = new Intent(MainActivity.hub, VideoPlayerActivity.class);
                                    startActivityForResult(intent, MainActivity.VIDEO_AD_REQUEST);
                                }
                            }
                        }
                    })
                    .create();
            alertDialog.show();
        }
    }
}
