/*
 * Drives the shredding screen. The user swipes through the shredding algorithms, the button starts
 * the matching static shred call on a background task, and the engine's callbacks are shown as
 * progress, a file list and a final state. The static requestedType, requestedStorage and
 * operationType must be set before the screen opens. They choose the layout in showInitScreen and
 * the branch that onClick takes. Engine callbacks post their UI work through handler, which
 * onCreateView creates on the main thread. Stop callbacks call requestSafeStop on the animation,
 * and its stop listener then chooses the completed, stopped or initial screen. If the engine is
 * already running when the view is created, restoreRunningState reattaches this instance and
 * rebuilds the progress view instead. An SD card remount flow runs through checkReMounting,
 * onActivityResult and mountingInProgress, and these share state through PrefUtils flags.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import static com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise.SHREDD_ALL_PHONE;
import static com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise.SHREDD_BATCH_FILES;
import static com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise.SHREDD_EXTERNAL_SD_ONLY;
import static com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise.SHREDD_FREE_SAF_SPACE;
import static com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise.SHREDD_FREE_SPACE;
import static com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise.SHREDD_WhatsApp_Data;
import static com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise.SHRED_SAF_FILES;
import static com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise.SHRED_SAF_TREE;
import static com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise.STOP_SHREDDING;
import static com.jalrodex.android.security.shredderenterprise.activity.MainActivity.hub;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.gc.materialdesign.widgets.Dialog;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.adapter.ShredListAdapter;
import com.jalrodex.android.security.shredderenterprise.adapter.ShredListAdapter.Slide;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_US_DoD_5220_22_M;
import com.jalrodex.android.security.shredderenterprise.algorithms.ShredAlgorithm;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.enums.Shred_Type;
import com.jalrodex.android.security.shredderenterprise.enums.StorageSource;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.service.impliment.UserService;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.MemoryUtils;
import com.jalrodex.android.security.shredderenterprise.utils.NoobFileUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;
import com.jalrodex.android.security.shredderenterprise.views.FasterAnimationsContainer;
import com.jalrodex.android.security.shredderenterprise.views.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fragment is itself the engine callback, the flipper touch listener and the button click
 * listener. That is why ShredNowFragment.this is passed to every shred call and to STOP_SHREDDING.
 */
@SuppressLint("ClickableViewAccessibility")
public class ShredNowFragment extends Fragment implements OnBackPressedListner, FileShredderEngine.OnFileShreddingCallback, View.OnTouchListener, OnClickListener {

	/**
	 * Static, so it is shared by every instance and outlives the view. onClick calls name() on it,
	 * so it must be non-null before the button is pressed. The external free-space path can
	 * rewrite it to FREE_SAF_SPACE.
	 */
	public static Shred_Type requestedType = null;

	/**
	 * Written by storageListener when the internal radio toggles, and by restoreRunningState. It
	 * is null until one of them runs, and onClick refuses to start a FREE_SPACE run while it is
	 * null.
	 */
	public static StorageSource requestedStorage;

	/**
	 * Read only when the start analytics event is built.
	 */
	public static String operationType;

	public TextView warningText;

	public LinearLayout chooserLayout, progressContainer, warningLayout, messageLayout;

	public RelativeLayout sourceLayout;

	public ImageView warningImage;

	public TextView progressText;

	public ImageView messageIcon;

	public NumberProgressBar progressBar;

	public TextView messageText;

	public TextView statusText;

	public ImageButton shredButton;

	public RadioButton internalRadio;

	public  ImageView animationView;

	public FasterAnimationsContainer animationContainer;

	/**
	 * Static run flag. The start callbacks set it to true, and the stop callbacks and both end
	 * screens set it to false. onBackPressed reads it to block leaving mid-run, and
	 * onShreddingServiceStopped reads it to avoid a second stop.
	 */
	public static boolean isShredding = false;

	public Handler handler;

	public ViewFlipper viewFlipper;

	/**
	 * The X position recorded on ACTION_DOWN in onTouch, compared with the X on ACTION_UP to
	 * decide the swipe direction.
	 */
	public float touchStartX = 0.0f;

	/**
	 * Filled by populateMethodList. The slide listeners use the flipper's displayed child index as
	 * the key, so the selection only lines up when the keys run from 0 to size-1 in the map's
	 * iteration order.
	 */
	public Map<Integer, ShredAlgorithm> algorithmsMap;

	/**
	 * Used until the first slide animation ends. After that it always holds the map entry for the
	 * page on display.
	 */
	public ShredAlgorithm algorithm = new ALG_US_DoD_5220_22_M();

	public ListView fileListView;

	/**
	 * Paths taken from the activity intent's "PACKET" extra. It is cleared on every stop or
	 * complete. Its length is reported as the file count in analytics.
	 */
	public String[] packetPaths;

	public String logTag = "ShredNowFrag";

	/**
	 * Saved, together with errorStatus, when a SAF tree run stops with a reason.
	 * mountingInProgress can then show MyDialog with them after the SD card check.
	 */
	public int errorCode;

	public int errorStatus;

	/**
	 * Set by onShreddingCancelledLimitExceed before the animation stops. The stop listener reads
	 * it once and clears it, which sends the user back to the initial screen instead of a stopped
	 * screen.
	 */
	public boolean limitExceeded;

	public String dialogTitle;

	/**
	 * Holds the last dialog that mountingInProgress created.
	 */
	public AlertDialog alertDialog;

	public ImageView leftArrow;

	public ImageView rightArrow;

	/**
	 * Frames img_seq0001 to img_seq0049 are loaded into animationContainer in onCreateView.
	 * img_seq0001 is the idle image, and img_seq0025 is the still image left after a stop or
	 * completion.
	 */
	public final int[] frameIds = {
			R.raw.img_seq0001,
			R.raw.img_seq0002,
			R.raw.img_seq0003,
			R.raw.img_seq0004,
			R.raw.img_seq0005,
			R.raw.img_seq0006,
			R.raw.img_seq0007,
			R.raw.img_seq0008,
			R.raw.img_seq0009,
			R.raw.img_seq0010,
			R.raw.img_seq0011,
			R.raw.img_seq0012,
			R.raw.img_seq0013,
			R.raw.img_seq0014,
			R.raw.img_seq0015,
			R.raw.img_seq0016,
			R.raw.img_seq0017,
			R.raw.img_seq0018,
			R.raw.img_seq0019,
			R.raw.img_seq0020,
			R.raw.img_seq0021,
			R.raw.img_seq0022,
			R.raw.img_seq0023,
			R.raw.img_seq0024,
			R.raw.img_seq0025,
			R.raw.img_seq0026,
			R.raw.img_seq0027,
			R.raw.img_seq0028,
			R.raw.img_seq0029,
			R.raw.img_seq0030,
			R.raw.img_seq0031,
			R.raw.img_seq0032,
			R.raw.img_seq0033,
			R.raw.img_seq0034,
			R.raw.img_seq0035,
			R.raw.img_seq0036,
			R.raw.img_seq0037,
			R.raw.img_seq0038,
			R.raw.img_seq0039,
			R.raw.img_seq0040,
			R.raw.img_seq0041,
			R.raw.img_seq0042,
			R.raw.img_seq0043,
			R.raw.img_seq0044,
			R.raw.img_seq0045,
			R.raw.img_seq0046,
			R.raw.img_seq0047,
			R.raw.img_seq0048,
			R.raw.img_seq0049
	};

	/**
	 * A checked internal radio means internal storage and an unchecked one means external, so
	 * toggling the single radio switches between the two.
	 */
	public CompoundButton.OnCheckedChangeListener storageListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			requestedStorage = isChecked ? StorageSource.INTERNAL_STORAGE_ONLY : StorageSource.EXTERNAL_STORAGE_ONLY;
		}
	};

	/**
	 * Created lazily by showSlide and replaced outright by restoreRunningState.
	 */
	public ShredListAdapter listAdapter = null;

	/**
	 * Replaces the whole list with a single row showing msg. A null or empty msg leaves the list
	 * untouched. The first call creates the adapter, and later calls reuse it.
	 */
	public final void showSlide(String msg) {
		if (msg != null && !msg.isEmpty()) {
			final List<Slide> slides = new ArrayList<>();
			slides.add(new Slide(msg));
			if (listAdapter == null) {
				listAdapter = new ShredListAdapter(DFSshredderEnterprise.appContext, slides);
				fileListView.setAdapter(listAdapter);
			} else {
				listAdapter.clearAll();
				listAdapter.addAll(slides);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Advances one algorithm page and does nothing on the last page, whose index is
	 * algorithmsMap.size() - 1.
	 */
	public final void showNextSlide() {
		if (viewFlipper.getDisplayedChild() == algorithmsMap.size() - 1) {
			return;
		}

		viewFlipper.setInAnimation(DFSshredderEnterprise.appContext,
				R.anim.slide_in_from_left);
		viewFlipper.setOutAnimation(DFSshredderEnterprise.appContext,
				R.anim.slide_out_to_right);

		// The listener is attached after setInAnimation, because that call loads a fresh animation
		// object. algorithm changes only when the in-animation ends, so a start pressed mid-slide
		// still uses the page shown before.
		viewFlipper.getInAnimation().setAnimationListener(
				new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						int position = viewFlipper.getDisplayedChild();
						algorithm = algorithmsMap.get(position);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
		viewFlipper.showNext();
	}

	/**
	 * Mirror of showNextSlide. It does nothing on the first page, index 0, and otherwise selects
	 * the new page's algorithm when the animation ends.
	 */
	public final void showPreviousSlide() {
		if (viewFlipper.getDisplayedChild() == 0) {
			return;
		}

		viewFlipper.setInAnimation(DFSshredderEnterprise.appContext,
				R.anim.slide_in_from_right);
		viewFlipper.setOutAnimation(DFSshredderEnterprise.appContext,
				R.anim.slide_out_to_left);

		viewFlipper.getInAnimation().setAnimationListener(
				new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						int position = viewFlipper.getDisplayedChild();
						algorithm = algorithmsMap.get(position);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				});
		viewFlipper.showPrevious();
	}

	/**
	 * Drops slides with a null or empty name and removes duplicates by trimmed, case-insensitive
	 * name, keeping the first. For example, "a.txt" and " A.TXT " leave only "a.txt". The result
	 * is then handed to the adapter on the handler thread.
	 */
	public final void addUniqueSlides(List<Slide> newSlides) {
		final List<Slide> uniqueSlides = new ArrayList<>();
		for (Slide s : newSlides) {
			if (s != null && s.getName() != null && !s.getName().isEmpty()) {
				boolean isAlreadyExisit = false;
				for (Slide ss : uniqueSlides) {
					if (ss.getName().trim()
							.equalsIgnoreCase(s.getName().trim())) {
						isAlreadyExisit = true;
						break;
					}
				}
				if (!isAlreadyExisit) {
					uniqueSlides.add(s);
				}
			}
		}
		// The update is dropped while the list is hidden, as it is in free-space mode. The posted
		// task also checks the adapter for null, because it may not exist yet.
		if (fileListView != null && fileListView.getVisibility() == View.VISIBLE) {
			handler.post(new Runnable() {
				@Override
				public void run() {
                    if (listAdapter != null)
                    	listAdapter.removeFirstItem(uniqueSlides);
				}
			});
		}
	}

	/**
	 * Adds one flipper page per algorithm, in the key set's iteration order. Each page has a
	 * numbered name and a help icon. It then wires swipes and the two arrows to the slide methods.
	 */
	@SuppressLint("InflateParams")
	public final void populateMethodList() {
		StaticValues sv = new StaticValues();
		algorithmsMap = sv.getAlgorithmsMap();
		// The key set's order fixes the page order, which must match the keys used by the slide
		// listeners.
		Set<Integer> alogKeySet = algorithmsMap.keySet();
		LayoutInflater inflater = (LayoutInflater) DFSshredderEnterprise.appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int count = 0;

		for (int algoKey : alogKeySet) {
			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.method_item, null);
			TextView method = (TextView) layout.findViewById(R.id.tv_name);
			ImageView helpImg = (ImageView) layout.findViewById(R.id.iv_help);
			final ShredAlgorithm algorithm = algorithmsMap.get(algoKey);

			// The count is pre-incremented, so the labels read "1) name", "2) name", and so on.
			method.setText(++count + ") " + algorithm.getName());

			// The help dialog describes the currently selected algorithm
			helpImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The dialog reads the field through ShredNowFragment.this, not the
							// per-page local algorithm, so it describes the algorithm selected
							// when the icon is tapped.
							final Dialog dialog = new Dialog(MainActivity.hub,
									ShredNowFragment.this.algorithm.getName(),
									ShredNowFragment.this.algorithm.getDiscription());
							dialog.show();
							dialog.getButtonAccept().setText("OK");
						}
					});
				}
			});

			// Adding layout to viewFlipper
			viewFlipper.addView(layout);
		}
		viewFlipper.setVisibility(View.VISIBLE);
		// Flipper touches go to onTouch, which turns a horizontal swipe into a slide change.
		viewFlipper.setOnTouchListener(this);

		leftArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPreviousSlide();
			}
		});
		rightArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextSlide();
			}
		});
	}

	/**
	 * Resets the layout to the chooser and warning, with the list showing "Start Shredding". It
	 * then sets the title, the warning and packetPaths for requestedType, builds the algorithm
	 * pages and wires the button. FREE_SPACE hides the list and warning image and shows the
	 * storage chooser instead.
	 */
	public final void showInitScreen() {
		chooserLayout.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);
		warningLayout.setVisibility(View.VISIBLE);
		warningImage.setVisibility(View.VISIBLE);
		sourceLayout.setVisibility(View.GONE);
		messageLayout.setVisibility(View.GONE);

		showSlide("Start Shredding");
		fileListView.setVisibility(View.VISIBLE);
		if (requestedType == Shred_Type.FILE_FOLDER) {
			hub.setTitle("Shred Files");
			if (getActivity() != null) {
				// packetPaths comes from the hosting activity's intent. Only this branch checks
				// getActivity for null before reading it.
				packetPaths = getActivity().getIntent().getStringArrayExtra("PACKET");
			}
			warningText.setText(R.string.txt_warning_normal);
		} else if (requestedType == Shred_Type.FREE_SPACE) {
			hub.setTitle("Shred Free Space");
			fileListView.setVisibility(View.GONE);
			sourceLayout.setVisibility(View.VISIBLE);
			warningText.setText(null);
			warningImage.setVisibility(View.GONE);
			// The radio is only forced on here. External remains selected by leaving it unchecked.
			if (requestedStorage == StorageSource.INTERNAL_STORAGE_ONLY) {
				internalRadio.setChecked(true);
			}
		} else if (requestedType == Shred_Type.FULL_DEVICE) {
			hub.setTitle("Shred Internal Storage");
			warningText.setText(R.string.txt_warning_normal);
		} else if (requestedType == Shred_Type.SHRED_ALL_EXTERNAL) {
			hub.setTitle("Shred External Storage");
			warningText.setText(R.string.txt_warning_normal);
		} else if (requestedType == Shred_Type.SHRED_SAF) {
			hub.setTitle("Shred Files");
			packetPaths = getActivity().getIntent().getStringArrayExtra("PACKET");
			warningText.setText(R.string.txt_warning_normal);
		} else if (requestedType == Shred_Type.SHRED_SAF_TREE) {
			hub.setTitle("Shred External Storage");
			packetPaths = getActivity().getIntent().getStringArrayExtra("PACKET");
			warningText.setText(R.string.txt_warning_normal);
		} else if (requestedType == Shred_Type.WhatsappData) {
			hub.setTitle("SHRED WHATSAPP DATA");
			packetPaths = getActivity().getIntent().getStringArrayExtra("PACKET");
			warningText.setText(R.string.txt_warning_normal);
		} else {
			hub.setTitle("Shred Files");
		}

		if (packetPaths != null){
			String msg = "setupInitScreen: " + packetPaths.length;
		}
		populateMethodList();

		statusText.setText("START");

		// The touch listener swaps the red pressed background and grey idle background. On
		// ACTION_UP it calls performClick, which reaches onClick even if the finger lifts outside
		// the button. It returns true, so it consumes every touch.
		shredButton.setOnClickListener(this);
		shredButton.setBackgroundResource(R.drawable.shred_btn_grey);
		shredButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					shredButton.setBackgroundResource(R.drawable.shred_btn_red);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					shredButton.setBackgroundResource(R.drawable.shred_btn_grey);
					v.performClick();
				}
				return true;
			}
		});
		// Posted rather than run directly, so it runs after the current main-thread work, such as
		// onCreateView, finishes.
		handler.post(new Runnable() {
			@Override
			public void run() {
				hub.cancelProgress(true);
			}
		});
	}

	/**
	 * Used instead of showInitScreen when the engine is already running as the view is created. It
	 * reattaches this instance as the engine callback, takes the type from the engine, and
	 * rebuilds the progress bar and either the storage chooser or the waiting-file list from
	 * engine state. If the engine has stopped, it goes to the home fragment.
	 */
	public final void restoreRunningState() {

		handler.post(new Runnable() {
			@Override
			public void run() {
				hub.cancelProgress(true);
			}
		});
		if (FileShredderEngine.isRunning) {
			FileShredderEngine.setOnFileShredderCallbackListner(this);

			// Overwriting the static type here makes later onClick analytics and the progress
			// callbacks treat the run by the engine's real type.
			requestedType = Shred_Type.fromValue(FileShredderEngine.selectionType);
			switch (requestedType) {
			case SHRED_FILE: {
				hub.setTitle("Shred Files");
				break;
			}
			case FILE_FOLDER: {
				hub.setTitle("Shred Files");
				break;
			}
			case FREE_SPACE: {
				hub.setTitle("Shred Free Space");
				break;
			}
			case FULL_DEVICE: {
				hub.setTitle("Shred Internal Storage");
				break;
			}
			case SHRED_ALL_EXTERNAL: {
				hub.setTitle("Shred External Storage");
				break;
			}
			case SHRED_SAF: {
				hub.setTitle("Shred Files From External Storage");
				break;
			}
			case SHRED_SAF_TREE: {
				hub.setTitle("Shred External Storage");
				break;
			}
			case WhatsappData: {
				hub.setTitle("Shred WhatsApp Data");
				break;
			}
			default:
				hub.setTitle("Shred Files");
				break;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Progress is seeded from the engine's static value so the bar does not
					// restart at zero.
					progressBar.setProgress(FileShredderEngine.progress);
					getProgressText().setText(R.string.txt_shreding);
					if (requestedType == Shred_Type.FREE_SPACE) {
						// The listener is detached first, so requestedStorage for the restored run
						// is set by the lines below alone.
						getInternalRadio()
								.setOnCheckedChangeListener(null);
						getFileListView().setVisibility(View.GONE);
						getSourceLayout().setVisibility(View.VISIBLE);

						// Any directory other than the internal SD path, compared
						// case-insensitively, is shown as external, and so is a null directory.
						String dir = FileShredderEngine.directory;
						if (dir != null
								&& dir.equalsIgnoreCase(new MemoryUtils(DFSshredderEnterprise.appContext).getInternalSDPath())) {
							getInternalRadio().setChecked(true);
							requestedStorage = StorageSource.INTERNAL_STORAGE_ONLY;
						} else {
							getInternalRadio().setChecked(false);
							requestedStorage = StorageSource.EXTERNAL_STORAGE_ONLY;
						}
						// The radio stays disabled so the storage choice cannot change during the
						// restored run.
						getInternalRadio().setEnabled(false);
					}else {
						List<Slide> slides = null;

						// Display loaded slide data
						if (requestedType == Shred_Type.SHRED_SAF) {
							slides = ShredListAdapter
									.convertDocumentFileToSlide(FileShredderEngine
											.grabCurrentWaitingDocFiles());
						} else if (requestedType == Shred_Type.SHRED_SAF_TREE) {
							slides = ShredListAdapter
									.convertDocumentFileToSlide(FileShredderEngine
											.grabCurrentWaitingDocFiles());
						} else if (requestedType == Shred_Type.FULL_DEVICE) {
							slides = ShredListAdapter
									.convertFileToSlide(FileShredderEngine
											.grabCurrentWaitingFiles());
						} else {
							slides = ShredListAdapter
									.convertFileToSlide(FileShredderEngine
											.grabCurrentWaitingFiles());
						}
						// Unlike addUniqueSlides, this only drops null and empty names and keeps
						// duplicates.
						List<Slide> uniqueSlides = new ArrayList<>();
						for (Slide s : slides) {
							if (s != null && s.getName() != null && !s.getName().isEmpty()) {
								uniqueSlides.add(s);
							}
						}
						listAdapter = new ShredListAdapter(DFSshredderEnterprise.appContext,
								uniqueSlides);
						getFileListView().setAdapter(listAdapter);
						getFileListView().setVisibility(View.VISIBLE);
					}
				}
			});

		} else {
			hub.displayView(StaticValues.FRAGMENT_HOME);
		}
	}

	/**
	 * The stop screen. It zeroes the recover count and the earned flag in PrefUtils, shows the
	 * stop icon and failure text, and disables the button. It also freezes the animation on a
	 * still frame and clears the run flag and packetPaths.
	 */
	@SuppressLint("NewApi")
	public final void showStoppedState() {

		new PrefUtils().setRecoverFileCount(0);

		new PrefUtils().setIsUserEarned(false);

		messageLayout.setVisibility(View.VISIBLE);
		chooserLayout.setVisibility(View.GONE);
		messageIcon.setImageResource(R.drawable.stop_icn);

		messageText.setText(R.string.txt_shredding_failed);
		warningLayout.setVisibility(View.GONE);

		statusText.setText("STOPPED");

		shredButton.setVisibility(View.VISIBLE);
		shredButton.setEnabled(false);
		shredButton.setBackgroundResource(R.drawable.shred_btn_grey);

		// The background is cleared before the still frame is set, so only img_seq0025 is shown.
		animationView.setBackground(null);
		animationView.setImageResource(R.raw.img_seq0025);
		isShredding = false;

		packetPaths = null;
		showSlide("interrupted.");
	}

	/**
	 * Same as showStoppedState, except it shows the check mark and success text and forces the bar
	 * to 100.
	 */
	@SuppressLint("NewApi")
	public final void showCompletedState() {

		new PrefUtils().setRecoverFileCount(0);

		new PrefUtils().setIsUserEarned(false);

		messageLayout.setVisibility(View.VISIBLE);
		chooserLayout.setVisibility(View.GONE);
		messageIcon.setImageResource(R.drawable.check_mark);

		messageText.setText(R.string.txt_successfully_erased);
		warningLayout.setVisibility(View.GONE);

		statusText.setText("COMPLETED");

		shredButton.setVisibility(View.VISIBLE);
		shredButton.setEnabled(false);

		shredButton.setBackgroundResource(R.drawable.shred_btn_grey);

		progressBar.setProgress(100);

		animationView.setBackground(null);
		animationView.setImageResource(R.raw.img_seq0025);
		isShredding = false;
		packetPaths = null;
		showSlide("No more files to shred");
	}

	/**
	 * Switches to the progress layout and starts the frame animation. It is called from
	 * onPreExecute, so it runs on the main thread before the background work begins.
	 */
	@SuppressLint("NewApi")
	public final void showRunningState() {
		chooserLayout.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		warningLayout.setVisibility(View.GONE);
		messageLayout.setVisibility(View.GONE);

		shredButton.setBackgroundResource(R.drawable.shred_btn_red);

		shredButton.setVisibility(View.VISIBLE);
		if (requestedType == Shred_Type.FREE_SPACE) {
			// Locks the storage radio for free-space runs so the storage choice cannot change
			// mid-run.
			internalRadio.setEnabled(false);
		}

		statusText.setText("STOP");

		animationView.setVisibility(View.VISIBLE);
		animationContainer.start();
	}

	/**
	 * Binds the views and builds the frame animation with its stop listener. It then attaches the
	 * storage listener and registers as the back handler. Finally it shows either the initial
	 * screen or the restored run, depending on whether the engine is running.
	 */
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		handler = new Handler();

		/**
		 * Inflate the layout for this fragment
		 */
		View rootView = inflater.inflate(R.layout.fragment_shred_others,
				container, false);

		// Initialize views
		warningText = (TextView) rootView.findViewById(R.id.tv_warning);


		shredButton = (ImageButton) rootView
				.findViewById(R.id.image_shred_status);


		chooserLayout = (LinearLayout) rootView
				.findViewById(R.id.lv_shredder_chooser);

		progressContainer = (LinearLayout) rootView
				.findViewById(R.id.lv_progress_container);

		sourceLayout = (RelativeLayout) rootView
				.findViewById(R.id.lv_choose_source);

		warningLayout = (LinearLayout) rootView.findViewById(R.id.lv_warning);

		messageLayout = (LinearLayout) rootView.findViewById(R.id.lv_msg);

		messageText = (TextView) rootView.findViewById(R.id.tv_msg);

		progressText = (TextView) rootView.findViewById(R.id.tv_pro_text);

		statusText = (TextView) rootView.findViewById(R.id.tv_shred_status);

		messageIcon = (ImageView) rootView.findViewById(R.id.im_msg);

		warningImage = (ImageView) rootView.findViewById(R.id.warning_image);

		TextView fsText = rootView.findViewById(R.id.text_free_space_warning);

		internalRadio = (RadioButton) rootView
				.findViewById(R.id.radio_btn_internal_mem);

		progressBar = (NumberProgressBar) rootView
				.findViewById(R.id.number_progress_bar);

		handler = new Handler();

		animationView = (ImageView) rootView.findViewById(R.id.img_view);
		fileListView = (ListView) rootView.findViewById(R.id.list_files);

		leftArrow = (ImageView) rootView.findViewById(R.id.iv_left);
		rightArrow = (ImageView) rootView.findViewById(R.id.iv_right);
		viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);
		animationView.setImageResource(R.raw.img_seq0001);
		animationContainer = FasterAnimationsContainer.getInstance(animationView);
		animationContainer.addAllFrames(frameIds, 8);
		// Both stop paths pick the screen in the same order. A pending limit flag comes first and
		// returns to the initial screen. Then 222 means completed, and anything else means
		// stopped.
		animationContainer.setOnAnimationStoppedListener(new FasterAnimationsContainer.OnAnimationStoppedListener() {
			@Override
			public void onAnimationStopped(int reason, int fileCount) {
				String msg = "onAnimationStopped: " + isLimitExceeded();
				if (isLimitExceeded()) {
					setLimitExceeded(false);
					showInitScreen();
				} else if (fileCount == 222) {
					packetPaths = null;
					showCompletedState();
				} else {
					showStoppedState();
				}
				if (reason != 0) {
					MyDialog dialog = new MyDialog(hub, fileCount, reason);
					dialog.show();
				}
			}

			@Override
			public void onAnimationStoppedOnRequest(int reason, int fileCount) {
				if (isLimitExceeded()) {
					setLimitExceeded(false);
					showInitScreen();
				} else if (fileCount == 222) {
					showCompletedState();
				} else {
					showStoppedState();
				}
				// The catch keeps a failure here, such as the fragment being detached, from
				// escaping the animation callback.
				try {
					if (reason != 0 && getActivity() != null) {
						// A SAF tree run saves the reason and count for mountingInProgress and
						// opens the remount dialog instead of MyDialog. If the user already
						// pressed Abort, which sets IS_ABORTED, it goes home instead.
						if (requestedType == Shred_Type.SHRED_SAF_TREE)
						{
							errorStatus = reason;
							errorCode = fileCount;
							if (!FileShredderEngine.IS_ABORTED)
							{
								// 333 is the cancellation value from onShreddingCancelled.
								if (fileCount == 333)
								{
									checkReMounting(getActivity(), false, true);
								}
								else {
									checkReMounting(getActivity(), false, false);
								}
							}
							else {
								hub.displayView(StaticValues.FRAGMENT_HOME);
							}

						}
						else {
							MyDialog dialog = new MyDialog(getActivity(), fileCount, reason);
							dialog.show();
						}

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});
		// The listener is attached before setChecked(true), so any state change this call causes
		// already updates requestedStorage.
		internalRadio.setOnCheckedChangeListener(storageListener);
		internalRadio.setChecked(true);

		// Lets onBackPressed control whether the back key leaves this screen.
		hub.setOnBackPressedListner(this);

		if (!FileShredderEngine.isRunning) {
			showInitScreen();
		} else {
			restoreRunningState();
		}
		hub.cancelProgress(true);
		// Resets the flag that onActivityResult polls and mountingInProgress reads, so an earlier
		// mount does not count.
		new PrefUtils().setIsExternalMediaMounted(false);

		return rootView;
	}

	/**
	 * Reapplies the button's click and touch wiring on every resume. restoreRunningState does not
	 * wire the button itself, so this is what makes STOP work on a restored run.
	 */
	@Override
	public void onResume() {
		super.onResume();
		shredButton.setOnClickListener(this);
		shredButton.setBackgroundResource(R.drawable.shred_btn_grey);
		shredButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					shredButton.setBackgroundResource(R.drawable.shred_btn_red);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					shredButton.setBackgroundResource(R.drawable.shred_btn_grey);
					v.performClick();
				}
				return true;
			}
		});
	}

	@Override
	public void onShreddingCancelled(final int totalSuccessfulFiles,  final int usageId) {
		// A zero usage id is ignored. Only cancellations that saved their usage stats stop the
		// animation here.
		if (usageId != 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ShredNowFragment.isShredding = false;
					// 333 marks this stop as a cancellation, which leads SAF tree runs to the
					// remount branch with a message.
					animationContainer.requestSafeStop(usageId, 333);
					packetPaths = null;
				}
			});
		}
	}

	@Override
	public void onShreddingCancelledLimitExceed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				isShredding = false;
				setLimitExceeded(true);
				animationContainer.requestSafeStop(0, 0);
				if (!new PrefUtils().isUserActivated()) {
					int cnt = 7 - new PrefUtils().getProcesedFileCount();
					if (cnt > 0) {
						if (cnt == 7) {
							Toast.makeText(hub, "Only 7 files can shredded without activation ", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(hub, "You are exceeding daily free file shredding quota of 7 files.\n" + "You have already shredded " + new PrefUtils().getProcesedFileCount() + " file(s) out of 7 files.\n", Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(hub, " All 7 files has been shredded from daily free quota", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Passes 222 so the stop listener shows the completed screen.
	 */
	@Override
	public void onShreddingCompleted(final Shred_Type type, String filePath,
			int patternsCount, int totalSuccessfulFiles, final int usageId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				isShredding = false;
				animationContainer.requestSafeStop(usageId, 222);
				packetPaths = null;
			}
		});
	}

	@Override
	public void onShreddingStartedOnFile(String filePath, String uriFile,
			int totalFilesProcessed, int totalFiles, int pass, int patternsCount) {
		// Set immediately on the calling thread, while the text change waits for the handler.
		isShredding = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressText.setText(R.string.txt_shreding);
			}
		});
	}

	/**
	 * Marks the run active and starts the frame animation on the handler thread.
	 */
	@Override
	public void onShreddingStarted(Shred_Type shredTypeName) {
		isShredding = true;
		String msg = "onShreddingStarted: " + shredTypeName;
		handler.post(new Runnable() {
			@Override
			public void run() {
				animationContainer.start();
			}
		});
	}

	/**
	 * Left empty. Per-file list updates arrive through onUpdateFileRequest and
	 * onUpdateDocumentFileRequest instead.
	 */
	@Override
	public void onShreddingCompletedOnFile(final String filePath,
			String uriFile, int totalFiles, int totalFileProcessed) {
	}

	/**
	 * Values over 100 leave the bar unchanged. mode picks the second text line. "delete",
	 * "Validating", "Show" and "ShowSDCard" are matched exactly, ignoring case. "Show" also opens
	 * the in-run remount dialog. Any other mode containing lowercase "clean" shows the cleaning
	 * text. Otherwise a mode that splits on commas into exactly two parts, such as "X,Y", shows X
	 * as free space shredded and Y as time remaining.
	 */
	@Override
	public void onShreddingProgressChanged(final String mode,
										   final String currentFile, final int totalFiles, final int totalFilesProcessed, final int progress) {
		final String msg = "onShreddingProgressChanged: " + progress;
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (progress <= 100)
						progressBar.setProgress(progress);

					if (mode != null) {
						if (mode.equalsIgnoreCase("delete")) {
							progressText.setText(getText(R.string.txt_shreding) + "\n" + "Cleaning temporary files....");
						} else if (mode.equalsIgnoreCase("Validating"))
						{
							progressText.setText(getText(R.string.txt_shreding) + "\nValidating SD Card....");
						}
						else if (mode.equalsIgnoreCase("Show"))
						{
							progressText.setText(getText(R.string.txt_shreding) + "\nWaiting for SD Card....");
							checkReMounting(getActivity(), true, false);
						}
						else if (mode.equalsIgnoreCase("ShowSDCard"))
						{
							progressText.setText(getText(R.string.txt_shreding) + "\nWaiting for SD Card....");
							hub.showSelectSDCard();
						}
						else if (mode.contains("clean"))
						{
							progressText.setText(getText(R.string.txt_shreding) + "\nCleaning SD Card....");
						}
						else{
							String [] arr = mode.split(",");
							if (arr != null && arr.length == 2)
							{
								progressText.setText(getText(R.string.txt_shreding)+ "\n" + "Shredding free space " + arr[0] + "\nTime remaining " + arr[1]);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stops the animation only if a run is still marked active. Stops already handled by the
	 * completed or cancelled callbacks have cleared isShredding, so they are not repeated.
	 */
	@Override
	public void onShreddingServiceStopped() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isShredding) {
					isShredding = false;
					animationContainer.requestSafeStop(0, 0);
					packetPaths = null;
				}
			}
		});
	}

	/**
	 * Starts the animation as soon as the engine begins preparing, before onShreddingStarted.
	 */
	@Override
	public void onShreddingInitializing(final Shred_Type type) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				animationContainer.start();
			}
		});
	}

	/**
	 * Only shows a toast naming the skipped file. The run itself is not stopped here.
	 */
	@Override
	public void onShreddingError(final String selectedPath, final String filePath, final int totalFiles, final int totalFilesProcessed, final String msg, int errorStatus) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(hub, "Shredding error file skipped : " + filePath, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * One button both starts and stops. While the engine runs, a press disables the button, logs a
	 * STOP event and calls STOP_SHREDDING. Otherwise it checks the preconditions for
	 * requestedType, logs a START event and launches the background shred.
	 */
	@Override
	public void onClick(View v) {
		if (FileShredderEngine.isRunning) {
			statusText.setText("Please wait until process complete");
			shredButton.setEnabled(false);
			Bundle params = new Bundle();
			params.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_SHREDDING);

			params.putString(CommonUtils.PROPERTY_SHREDDING_ACTION, "STOP");
			params.putString(CommonUtils.PROPERTY_SHREDDING_TYPE, requestedType.name());

			if (packetPaths != null) {
				params.putString(CommonUtils.PROPERTY_NUMBER_OF_FILES, String.valueOf(packetPaths.length));
			} else {
				params.putString(CommonUtils.PROPERTY_NUMBER_OF_FILES, "0");
			}
			hub.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_SHREDDING, params);
			STOP_SHREDDING(this);
		} else {
			// Clears any Abort left over from the remount dialog so the new run is not treated as
			// aborted.
			FileShredderEngine.IS_ABORTED = false;

			new UserService().checkActivated();

			Bundle params = new Bundle();
			params.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_SHREDDING);
			params.putString(CommonUtils.PROPERTY_SHREDDING_ACTION, "START");
			params.putString(CommonUtils.PROPERTY_SHREDDING_TYPE, requestedType.name());
			params.putString(CommonUtils.PROPERTY_OPERATION_TYPE, operationType);
			if (packetPaths != null) {
				params.putString(CommonUtils.PROPERTY_NUMBER_OF_FILES, String.valueOf(packetPaths.length));
			} else {
				params.putString(CommonUtils.PROPERTY_NUMBER_OF_FILES, "0");
			}

			hub.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_SHREDDING, params);

				// File-based types need at least one path. Without one the press does nothing and
				// shows no message.
				if ((requestedType == Shred_Type.FILE_FOLDER || requestedType == Shred_Type.SHRED_SAF
					|| requestedType == Shred_Type.SHRED_SAF_TREE)&& (packetPaths == null || packetPaths.length == 0))
			{
				return;
			}
			else if (requestedType == Shred_Type.FREE_SPACE)
			{
				if (requestedStorage == null)
				{
					Toast.makeText(hub, "Please select a memory", Toast.LENGTH_SHORT).show();
					return;
				}
				else if (requestedStorage == StorageSource.EXTERNAL_STORAGE_ONLY)
				{
					// On Lollipop and later, external free space runs through the storage access
					// framework. requestedType is switched for good, so later presses take the
					// FREE_SAF_SPACE branch. Without a saved SD card tree URI, the user is asked
					// to grant one and must press start again. Below Lollipop the type stays
					// FREE_SPACE and a file path is used.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						requestedType = Shred_Type.FREE_SAF_SPACE;

						if (NoobFileUtils.getSDCardTreeUri() == null)
						{
							AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
									.setTitle("Select SD Card")
									.setMessage("Please select the root of your SD Card folder")
									.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								@TargetApi(Build.VERSION_CODES.LOLLIPOP)
								public void onClick(DialogInterface dialog, int whichButton) {
									hub.requestSafTreePermission(SelectionFragment.SAF_FREE_SPACE_ACCESS_REQUEST_CODE);
								}
							}).create();
							alertDialog.show();
							return;
						}
					}
				}
			}
			else if (requestedType == Shred_Type.FREE_SAF_SPACE)
			{
				if (requestedType == null)
				{
					Toast.makeText(hub, "Please select a memory", Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					if (NoobFileUtils.getSDCardTreeUri() == null)
					{
						AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
								.setTitle("Select SD Card")
								.setMessage("Please select the root of your SD Card folder")
								.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							@TargetApi(Build.VERSION_CODES.LOLLIPOP)
							public void onClick(DialogInterface dialog, int whichButton) {
								hub.requestSafTreePermission(SelectionFragment.SAF_FREE_SPACE_ACCESS_REQUEST_CODE);
							}
						}).create();
						alertDialog.show();
						return;
					}
				}
			}
			else if (requestedType == Shred_Type.WhatsappData)
			{
				// A storage selection is required here, although the background call always uses
				// the internal path.
				if (requestedStorage == null)
				{
					Toast.makeText(hub, "Please select a memory", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// onPreExecute shows the running screen on the main thread, then doInBackground
			// dispatches one static shred call by type off the main thread. Only the batch file
			// call reports a result, and false leads to the "select fewer files" toast.
			new AsyncTask<Void, Void, Void>() {

				private boolean success = true;

				@Override
				protected void onPreExecute() {
					showRunningState();
				}

				@Override
				protected Void doInBackground(Void... params) {
					if (requestedType == Shred_Type.FILE_FOLDER) {
						success =  SHREDD_BATCH_FILES(packetPaths, algorithm, ShredNowFragment.this);
					}
					else if (requestedType == Shred_Type.SHRED_SAF)
					{
						SHRED_SAF_FILES(packetPaths, algorithm, ShredNowFragment.this);
					}
					// Shredd data trough SAF TREE method
					else if (requestedType == Shred_Type.SHRED_SAF_TREE)
					{
						SHRED_SAF_TREE(packetPaths, algorithm, ShredNowFragment.this);
					}
					// Shredd free space of the selected storage
					else if (requestedType == Shred_Type.FREE_SPACE) {
						String dir = null;
						// dir stays null when requestedStorage is neither value.
						if (requestedStorage == StorageSource.EXTERNAL_STORAGE_ONLY) {
							dir = new MemoryUtils(DFSshredderEnterprise.appContext).getExternalSDPath();
						} else if (requestedStorage == StorageSource.INTERNAL_STORAGE_ONLY) {
							dir = new MemoryUtils(DFSshredderEnterprise.appContext).getInternalSDPath();
						}
						SHREDD_FREE_SPACE(dir, algorithm, ShredNowFragment.this);
					}
					else if (requestedType == Shred_Type.FREE_SAF_SPACE)
					{
						SHREDD_FREE_SAF_SPACE(NoobFileUtils.getSDCardTreeUri(), algorithm, ShredNowFragment.this);
					}
					// Shredd all internal data
					else if (requestedType == Shred_Type.FULL_DEVICE) {
						SHREDD_ALL_PHONE(algorithm, ShredNowFragment.this);
					} else if (requestedType == Shred_Type.SHRED_ALL_EXTERNAL) {
						SHREDD_EXTERNAL_SD_ONLY(new MemoryUtils(DFSshredderEnterprise.appContext).getExternalSDPath(), algorithm, ShredNowFragment.this);
					}
					else if (requestedType == Shred_Type.WhatsappData) {
						SHREDD_WhatsApp_Data(new MemoryUtils(DFSshredderEnterprise.appContext).getInternalSDPath(), algorithm, ShredNowFragment.this);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (!success) {
						Toast.makeText(hub, "Please select fewer files and try again", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}
	}

	/**
	 * Always consumes the back key. It navigates home only when no run is active, so back does
	 * nothing during a run.
	 */
	@Override
	public boolean onBackPressed() {
		if (!isShredding) {
			hub.displayView(StaticValues.FRAGMENT_HOME);
		}
		return true;
	}

	/**
	 * Lifting the finger to the right of where it went down shows the previous algorithm, and
	 * lifting to the left shows the next. An equal X changes nothing. It returns true, so the
	 * flipper consumes every touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP: {
				float touchEndX = event.getX();
				if (touchStartX < touchEndX) {
					showPreviousSlide();
				}
				if (touchStartX > touchEndX) {
					showNextSlide();
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				touchStartX = event.getX();
				break;
			}
		}
		return true;
	}

	@Override
	public void onUpdateFileRequest(List<File> files) {
		// The engine's file list updates go through the same de-duplication as document file
		// updates.
		addUniqueSlides(ShredListAdapter.convertFileToSlide(files));

	}

	@Override
	public void onUpdateDocumentFileRequest(List<DocumentFile> documentFiles) {
		addUniqueSlides(ShredListAdapter
				.convertDocumentFileToSlide(documentFiles));
	}

	/**
	 * @return the fileListView
	 */
	public ListView getFileListView() {
		return fileListView;
	}

	/**
	 * @return the sourceLayout
	 */
	public RelativeLayout getSourceLayout() {
		return sourceLayout;
	}

	/**
	 * @return the internalRadio
	 */
	public RadioButton getInternalRadio() {
		return internalRadio;
	}

	/**
	 * @return the progressText
	 */
	public TextView getProgressText() {
		return progressText;
	}

	/**
	 * @return the handler
	 */
	public Handler getHandler() {
		// Used by the polling thread in onActivityResult to get back to the main thread.
		return handler;
	}

	/**
	 * Shared counter for both counting methods. Neither resets it, so a caller must zero it before
	 * a new count.
	 */
	public int fileCount;

	public long largeFileCount = 0;

	public long totalSize = 0;

	/**
	 * Counts every directory and file under file into fileCount. The return value covers only the
	 * entry passed in. A plain file returns true once fileCount exceeds 7 minus the processed
	 * count: with 5 processed, the third counted item returns true. A directory returns false, so
	 * for directories the caller reads fileCount.
	 */
	public boolean calculateFilesCount(File file) {
		if (file.isDirectory()) {
			fileCount++;
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					calculateFilesCount(f);
				}
			}
		} else {
			fileCount++;
			if (fileCount > 7 - new PrefUtils().getProcesedFileCount())
				return true;
		}
		return false;
	}

	/**
	 * Adds to totalSize the on-disk size of the children of file, rounded up to whole blocks. The
	 * file passed in is not counted itself. Each subdirectory adds one block. With block size B, a
	 * file of 2.5B counts as 3B, and a zero-byte file counts as B.
	 */
	public void calculateFilesSize(File file) {
		if (file != null) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null) {
						if (files[i].isDirectory()) {
							totalSize += FileShredderEngine.BLOCK_SIZE;
							calculateFilesSize(files[i]);
						} else {
							// Each file occupies a whole number of blocks, at least one
							double bytes = (double) files[i].length();
							double blocks = bytes / (double) FileShredderEngine.BLOCK_SIZE;
							double remaining = Math.ceil(blocks) * FileShredderEngine.BLOCK_SIZE.longValue();
							// Only a zero-byte file rounds to 0 blocks, so this gives it the
							// one-block minimum.
							if (remaining == 0) {
								totalSize += FileShredderEngine.BLOCK_SIZE;
							} else {
								totalSize += remaining;
							}
							// The comparison is strict, so a file of exactly one block is not
							// counted as large.
							if (files[i].length() > FileShredderEngine.BLOCK_SIZE) {
								largeFileCount++;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same counting and quota rule as calculateFilesCount, but it walks DocumentFile trees.
	 */
	public boolean calculateSAFFilesCount(DocumentFile file) {
		if (file.isDirectory()) {
			fileCount++;
			DocumentFile[] files = file.listFiles();
			if (files != null) {
				for (DocumentFile f : files) {
					calculateSAFFilesCount(f);
				}
			}
		} else {
			fileCount++;
			if (fileCount > 7 - new PrefUtils().getProcesedFileCount())
				return true;
		}
		return false;
	}

	public boolean isLimitExceeded() {
		return limitExceeded;
	}

	/**
	 * Returns the value just stored.
	 */
	public boolean setLimitExceeded(boolean limitExceeded) {
		this.limitExceeded = limitExceeded;
		return this.limitExceeded;
	}

	/**
	 * Shows a remount dialog that cannot be dismissed without a button. It records
	 * startedShredding as the pre-mounted flag, which mountingInProgress reads later. The in-run
	 * version also offers Abort. Open Storage settings uses REQUEST_MOUNT_SETTINGS, so
	 * onActivityResult starts the mount check when the user returns.
	 */
	public void checkReMounting(final Context context, boolean startedShredding, boolean showMessage){
		final PrefUtils prefUtils = new PrefUtils();
		prefUtils.setIsPreMounted(startedShredding);

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
		if (startedShredding)
		{
			dialogTitle = "Action Required!";
			builder.setTitle(dialogTitle)
					.setMessage("Your SD Card is either in inconsistent state or not mounted.\nKindly unmount and then mount the SD Card from the Storage settings.\n")
					.setPositiveButton("Open Storage settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The mounted flag is cleared before settings opens, so the check afterwards
					// only sees a mount reported after this point.
					prefUtils.setIsExternalMediaMounted(false);
					startActivityForResult(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS), CommonUtils.REQUEST_MOUNT_SETTINGS);
				}
			})
					.setNegativeButton("Abort", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Abort is recorded even if the engine has already stopped. The stop
							// listener then sends SAF tree runs home, and the polling loop in
							// onActivityResult ends early.
							FileShredderEngine.IS_ABORTED = true;
							if (FileShredderEngine.isRunning) {
								statusText.setText("Please wait until process complete");
								shredButton.setEnabled(false);
								STOP_SHREDDING(ShredNowFragment.this);
							}
						}
					});
		}
		else
		{
			dialogTitle = "Action Required!";
			builder.setTitle(dialogTitle)
					.setMessage("Your SD Card is either in inconsistent state or not mounted.\nKindly unmount and then mount the SD Card from the Storage settings.\n")
					.setPositiveButton("Open Storage settings", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							prefUtils.setIsExternalMediaMounted(false);
							startActivityForResult(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS), CommonUtils.REQUEST_MOUNT_SETTINGS);
						}
					});
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Runs after the mount check. During a run that is still unmounted, it shows the same Open
	 * Storage settings and Abort dialog again. During a run that has mounted, nothing is shown.
	 * After a stopped run, a mount shows MyDialog with the saved error code and status, and no
	 * mount shows the settings dialog again.
	 */
	public void mountingInProgress(final Context context) {
			final PrefUtils prefUtils = new PrefUtils();
			AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle("Action Required!")
					.setMessage("Your SD Card is either in inconsistent state or not mounted.\nKindly unmount and then mount the SD Card from the Storage settings.\n")
					.setCancelable(false);
			if (prefUtils.isPreMounted()) {
				if (!prefUtils.isExternalMediaMounted()) {

					dialog.setPositiveButton("Open Storage settings", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							prefUtils.setIsExternalMediaMounted(false);
							startActivityForResult(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS), CommonUtils.REQUEST_MOUNT_SETTINGS);
						}
					});

					dialog.setNegativeButton("Abort", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FileShredderEngine.IS_ABORTED = true;
							if (FileShredderEngine.isRunning) {
								statusText.setText("Please wait until process complete");
								shredButton.setEnabled(false);
								STOP_SHREDDING(ShredNowFragment.this);
							}
						}
					});

					alertDialog = dialog.create();
					alertDialog.show();
				}
			} else {
				if (prefUtils.isExternalMediaMounted()) {
					MyDialog myDialog = new MyDialog(getActivity(), errorCode, errorStatus);
					myDialog.show();
				} else {

					dialog.setPositiveButton("Open Storage settings", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// startActivityForResult throws when the fragment is not attached, so
							// this click checks isAdded first.
							if (isAdded()) {
								prefUtils.setIsExternalMediaMounted(false);
								startActivityForResult(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS), CommonUtils.REQUEST_MOUNT_SETTINGS);
							}
						}
					});

					alertDialog = dialog.create();
					alertDialog.show();
				}
			}

	}

	/**
	 * For REQUEST_MOUNT_SETTINGS, it polls on a new thread up to 50 times at 100 ms, about five
	 * seconds. It stops early once a mount is reported or Abort was pressed. It then dismisses the
	 * progress dialog and re-checks the mount state on the main thread. Other request codes only
	 * reach super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("Checking SD Card status....");
		final PrefUtils prefUtils = new PrefUtils();
		if (requestCode == CommonUtils.REQUEST_MOUNT_SETTINGS) {
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					int i = 0;
					while (i++ < 50) {
						try {
							Thread.sleep(100);
							if (prefUtils.isExternalMediaMounted()) {
								break;
							}
							if (FileShredderEngine.IS_ABORTED) {
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Dialogs must be handled on the main thread, so the result goes back through
					// the fragment's handler.
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							mountingInProgress(MainActivity.hub);
						}
					});
				}
			}).start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
