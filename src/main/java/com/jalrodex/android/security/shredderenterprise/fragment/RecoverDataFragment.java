/*
 * Finds image files under the external storage Android/data folder and shows them in a grid, and
 * lets activated users copy the recent-items folder into DFS RECOVERY/IMAGES. onCreateView shows a
 * blocking dialog and posts a delayed scan on its own HandlerThread. The scan empties the
 * .sstconfig and recent-items folders, runs jpegextractor on matching cache files three levels
 * down, and collects images four levels down. It then adds images in .sstconfig and every image
 * found by a full recursive walk. Each new image rebuilds the grid adapter through
 * showRecoverableFiles, and onDestroyView stops the thread and closes the dialog.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.service.impliment.UserService;
import com.jalrodex.android.security.shredderenterprise.utils.jpegextractor;
import com.jalrodex.android.security.shredderenterprise.views.GridviewRecover;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

@SuppressLint("NewApi")
public class RecoverDataFragment extends Fragment implements OnBackPressedListner{

    public Button moreDetailsButton;

    /**
     * Read once when the fragment is constructed; every path field below is concatenated from it
     * at that moment and does not follow later changes.
     */
    public String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String androidDataSuffix = "/Android/data";
    public String androidDataDir = storageRoot + androidDataSuffix;
    public GridView gridView;
    /**
     * Null until the scan assigns it, so getImagecache works only after that assignment.
     */
    public File configDir;
    /**
     * A single-slot array that each matching cache file overwrites before jpegextractor.start, so
     * each call gets exactly one path.
     */
    public String[] extractPaths = new String[1];
    public String sstConfigPath = storageRoot + "/Android/data/.sstconfig";
    public String recoverFolderName = "/DFS RECOVERY/";
    public String recoverFolderPath = storageRoot + recoverFolderName;
    /**
     * The same folder is emptied by the scan and used as the copy source by the save button.
     */
    public String recentItemsPath = storageRoot + "/Android/data/.com.recentitems";

    public String imagesPath = recoverFolderPath + "/IMAGES";

    /**
     * Entries are never removed. Images four levels below Android/data, found by the nested scan,
     * and those in .sstconfig, listed by getImagecache, are skipped by the recursive walk that
     * meets them again.
     */
    public ArrayList<File> recoverableFiles = new ArrayList<>();

    /** The scan's own thread, and its dialog; both end with the view. */
    public HandlerThread scanThread;
    public ProgressDialog scanDialog;

    public Button  saveButton;
    /**
     * Set from UserService when the view is created; only true makes the save button visible.
     */
    public boolean activated;

    public RecoverDataFragment() {
        // Required empty public constructor
    }

    /**
     * Called by the scan after the nested pass and after configDir has been assigned. Unlike the
     * recursive walk, it adds an entry without checking the list first.
     */
    public void getImagecache() {


        File[] configFiles = configDir.listFiles();
        if (configFiles != null) {
            for (int i = 0; i < configFiles.length; i++) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Only the header is read and no pixels are allocated; outWidth and outHeight stay
                // -1 when the file cannot be decoded as an image.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(configFiles[i].getAbsolutePath(), bmOptions);

                if (bmOptions.outWidth == -1 || bmOptions.outHeight == -1)
                    // not an image
                    continue;
                else {
                    recoverableFiles.add(configFiles[i]);
                    if (!configFiles[i].isDirectory()) {
                        // Each added entry triggers a full adapter rebuild, so N images cost N
                        // list copies.
                        showRecoverableFiles();
                    }
                }
            }
        }
    }
    @Override
    public boolean onBackPressed() {
        MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
        return true;
    }


    /**
     * A new adapter is built over a copy of the whole list after each file is added, and set on
     * the UI thread.
     */
    public void showRecoverableFiles() {
        final GridviewRecover adapter = new GridviewRecover(getActivity(), new ArrayList<>(recoverableFiles));
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Depth-first walk through every subfolder with no depth limit. Every readable image file
     * found is added, unless an earlier pass already added it.
     */
    public void listAlldatainsideAndroidFolder(String dirPath) {
        File f = new File(dirPath);
        // listFiles returns null both for a missing path and for a plain file.
        File[] files = f.listFiles();
        // unreadable or missing folders give no listing
        if (files == null) {
            return;
        }

        for (File inFile : files) {
            if (inFile.isFile()) {

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(inFile.getPath(), bmOptions);

                // Decoding a directory also fails, so folders never reach the add step.
                if (bmOptions.outWidth == -1 || bmOptions.outHeight == -1)

                    // not an image
                    continue;

                else if (!recoverableFiles.contains(inFile)) {

                    recoverableFiles.add(inFile);
                    showRecoverableFiles();
                }

            } else if (inFile.isDirectory()) {
                // Recursion has no depth limit, and each level adds one stack frame on the scan
                // thread.
                listAlldatainsideAndroidFolder(inFile.getAbsolutePath());

            }
        }
    }

    @Override
    public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recover, container, false);

        gridView = (GridView)view.findViewById(R.id.grid);

        moreDetailsButton = (Button)view.findViewById(R.id.more_details);
        saveButton = (Button) view.findViewById(R.id.save);
        MainActivity.hub.cancelProgress(true);

        MainActivity.hub.setOnBackPressedListner(this);
        MainActivity.hub.setTitle("View Recoverable Files");
        // Not cancelable. It is dismissed at the end of the delayed scan, or with the view.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Scanning Memory");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        scanDialog = progressDialog;

        // The Handler belongs to the scan's own thread, so the walk and the header decoding run
        // there, off the UI thread, after a 2000 ms delay. The grid is set on the UI thread.
        scanThread = new HandlerThread("RecoverDataScan");
        scanThread.start();
        // postDelayed on this Handler queues the Runnable on scanThread's Looper, not the main
        // one.
        Handler handler = new Handler(scanThread.getLooper());
        int delay = 2000; //milliseconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                // Whatever the folder held from a previous scan is deleted first, then the folder
                // is recreated empty for this run.
                configDir = new File(sstConfigPath);
                if (configDir.exists()) {
                    File[] configFiles = configDir.listFiles();
                    for (int i = 0; i < configFiles.length; i++) {
                        configFiles[i].delete();
                    }
                }
                // A null listing, from a missing or unreadable folder, skips the clearing.
                File[] recentItems = new File(recentItemsPath).listFiles();
                if (recentItems != null) {
                    for (int i = 0; i < recentItems.length; i++) {
                        recentItems[i].delete();
                    }
                }
                if (!configDir.exists()) {
                    configDir.mkdirs();
                }
                // Top level of Android/data; files1 is the level below it, files2 the one below
                // that, and files3 a fourth level.
                File[] files = new File(androidDataDir).listFiles();

                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File[] files1 = new File(files[i].toString()).listFiles();
                        if (files1 != null) {
                            for (int j = 0; j < files1.length; j++) {
                                File[] files2 = new File(files1[j].toString()).listFiles();
                                if (files2 != null) {
                                    for (int k = 0; k < files2.length; k++) {
                                        String entryPath = files2[k].getAbsolutePath().toString();
                                        // The slice keeps the leading slash. For example,
                                        // ".../a/b/imgcache.0" gives "/imgcache.0", which matches
                                        // "/imgcache.". Because the slice has only that one slash,
                                        // a match means the name starts with one of the listed
                                        // prefixes.
                                        String ext = entryPath.substring(entryPath.lastIndexOf("/"));
                                        if (ext.contains("/imgcache.") || ext.contains("/microimgcache.") || ext.contains("/micro.")
                                                || ext.contains("/attributecache.") || ext.contains("/nano.")
                                                || ext.contains("/mini.")) {

                                            extractPaths[0] = files2[k].getAbsolutePath();
                                            jpegextractor.start(extractPaths);
                                        }

                                        // Only folders at the third level are opened; their direct
                                        // children are checked as images without going deeper.
                                        if (files2[k].isDirectory()) {
                                            File[] files3 = new File(files2[k].toString()).listFiles();
                                            if (files3 != null) {
                                                for (int l = 0; l < files3.length; l++) {
                                                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                                    bmOptions.inJustDecodeBounds = true;
                                                    BitmapFactory.decodeFile(files3[l].getAbsolutePath(), bmOptions);

                                                    if (bmOptions.outWidth == -1 || bmOptions.outHeight == -1) {
                                                        continue;
                                                    } else {

                                                        // Reaches the same recoverableFiles list through the
                                                        // static accessor.
                                                        getRecoverableFiles(RecoverDataFragment.this).add(files3[l]);
                                                        if (!files3[l].isDirectory()) {
                                                            showRecoverableFiles();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Order matters for duplicates: the nested pass and getImagecache add first, and
                // the walk then skips any path already in the list.
                getImagecache();
                listAlldatainsideAndroidFolder(androidDataDir);
                // Runs only after every pass has finished, so the dialog blocks the screen for the
                // whole scan.
                progressDialog.dismiss();
                // On the scan thread this is scanThread's Looper, so quitting it ends the thread
                // once the scan returns.
                Looper.myLooper().quit();
            }
        }, delay);

        moreDetailsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("Message Box");
                dialog.setMessage("While performing following operations: Freespace Shredding ," +
                        "Shredding individual files, External & Internal Storage Shredding all the traces" +
                        " of previously deleted files from your device are destroyed." + "\n" + "\n" + "We have implemented this feature to ensure  the safety of users personal data. Please check the recovery again when a new files is deleted from gallery.");
                dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // finishActivity(0) finishes an activity that this activity started with
                        // request code 0; it does not close the current screen.
                        getActivity().finishActivity(0);
                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }

        });
        // check activation
        activated = new UserService().checkActivated();
        // When not activated, the button keeps the visibility set in the layout.
        if (activated == true) {
            saveButton.setVisibility(View.VISIBLE);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // FileUtils.copyFileToDirectory creates this folder if it does not exist.
                File file = new File(imagesPath);
                // Same folder as recentItemsPath, which the scan empties at its start.
                String src = storageRoot + "/Android/data/.com.recentitems";
                File[] files = new File(src).listFiles();
                // A missing folder gives a null listing, and an empty one nothing to copy: both
                // show the toast.
                boolean saved = files != null && files.length > 0;
                if (saved) {
                    for (int i = 0; i < files.length; i++) {
                        String filespath = files[i].getAbsolutePath();
                        try {
                            // A failed copy is logged and shown, and the loop continues with the
                            // next file.
                            FileUtils.copyFileToDirectory(files[i], file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            saved = false;
                            // One toast per failed file; saved stays false, so the final dialog is
                            // skipped.
                            Toast.makeText(getActivity(), "Could not save " + files[i].getName(), Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    Toast.makeText(getActivity(), "Please select images", Toast.LENGTH_LONG).show();
                }


                // The saved-to dialog follows only when every file was copied.
                if (saved)
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Files Saved To");
                    dialog.setMessage("INTERNAL STORAGE/ DFS RECOVERY/ IMAGES");
                    dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same request-code-0 finish as the message box button.
                            getActivity().finishActivity(0);
                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                }

            }
        });

return view;
    }


    /**
     * Leaving the screen drops a scan not yet started and closes its dialog while the window is
     * still there. A scan already running finishes on its thread; its grid updates go to the
     * removed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // scanThread and scanDialog are set in onCreateView, which always runs before this.
        scanThread.quit();
        scanDialog.dismiss();
    }

    /**
     * Returns the live list itself, as a raw ArrayList, so additions through it change the
     * fragment's own list.
     */
    public static ArrayList getRecoverableFiles(RecoverDataFragment fragment) {
        return fragment.recoverableFiles;
    }


}
