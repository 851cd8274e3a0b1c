/*
 * Runs the app's main screen: a custom action bar, a side drawer whose entries call displayView,
 * and one frame container whose fragment is swapped by changeFragmentSmoothly. Fragments and other
 * classes reach back through the static hub and instanceRef set in onCreate, and register back,
 * action and checkbox handlers that resetActionBar partly clears on each navigation.
 * onActivityResult sends Storage Access Framework picks to the shredding engine and billing
 * results to PaymentController, while purchase callbacks lead to purchaseKeyOnline, which stores
 * user details and opens the plan details screen. AdColony interstitials are requested in onCreate
 * and onResume and shown from the free-quota dialog. onCreate must run before the display and
 * dialog methods, because it sets hub, the handler and the drawer views they use.
 */
package com.jalrodex.android.security.shredderenterprise.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Status;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.NoobShreddingEngine;
import com.zentedex.digitalfilesecurity.app.PaymentController;
import com.zentedex.digitalfilesecurity.app.R;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.adapter.LeftSliderListAdapter;
import com.jalrodex.android.security.shredderenterprise.adapter.model.LeftSliderItem;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.entities.SizeSummery;
import com.jalrodex.android.security.shredderenterprise.enums.PasswordAction;
import com.jalrodex.android.security.shredderenterprise.fragment.AboutFragment;
import com.jalrodex.android.security.shredderenterprise.fragment.FeedbackFragment;
import com.jalrodex.android.security.shredderenterprise.fragment.GetBasicPromoPlansFragment;
import com.jalrodex.android.security.shredderenterprise.fragment.HelpFragment;
import com.jalrodex.android.security.shredderenterprise.fragment.HomeFragment;
import com.jalrodex.android.security.shredderenterprise.fragment.PlanDetailsFragment;
import com.jalrodex.android.security.shredderenterprise.fragment.RecoverImagesFragment;
import com.jalrodex.android.security.shredderenterprise.fragment.ReportLogFragment;
import com.jalrodex.android.security.shredderenterprise.fragment.SelectionFragment;
import com.jalrodex.android.security.shredderenterprise.fragment.ShowReportFragment;
import com.jalrodex.android.security.shredderenterprise.fragment.ShredNowFragment;
import com.jalrodex.android.security.shredderenterprise.listners.OnActivatationEventListner;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.listners.OnCheckedActionListner;
import com.jalrodex.android.security.shredderenterprise.model.PlanDetailsModel;
import com.jalrodex.android.security.shredderenterprise.paymentUtil.IabHelper;
import com.jalrodex.android.security.shredderenterprise.paymentUtil.IabResult;
import com.jalrodex.android.security.shredderenterprise.paymentUtil.Purchase;
import com.jalrodex.android.security.shredderenterprise.service.impliment.UserService;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.ConnectivityUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DBHelper;
import com.jalrodex.android.security.shredderenterprise.utils.DeviceUtils;
import com.jalrodex.android.security.shredderenterprise.utils.MemoryUtils;
import com.jalrodex.android.security.shredderenterprise.utils.NoobFileUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;
import com.jalrodex.android.security.shredderenterprise.views.ActivationDialog;
import com.jalrodex.android.security.shredderenterprise.views.AskMeDialog;
import com.jalrodex.android.security.shredderenterprise.webrequests.UserEntityRequests;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementing the drawer click, activation dialog and billing purchase and consume callbacks here
 * means those components report straight to this activity; the two activation callbacks at the end
 * have empty bodies.
 */
public class MainActivity extends AppCompatActivity implements
		LeftSliderListAdapter.OnItemClickListner,
		OnActivatationEventListner, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener {

	/**
	 * Static so getmFirebaseAnalytics can build it lazily from the application context; onCreate
	 * overwrites it with an instance made from this activity.
	 */
	public static FirebaseAnalytics firebaseAnalytics;
	/**
	 * Request code used when the quota dialog falls back to VideoPlayerActivity because no fresh
	 * ad is loaded.
	 */
	public static final int VIDEO_AD_REQUEST = 1881;
	/**
	 * Static pointer to the most recently created activity, set in onCreate; dialog callbacks,
	 * showProgress and requestSafTreePermission use it as their Context, so it must be set before
	 * they run.
	 */
	public static MainActivity hub;
	/**
	 * Weak reference to the same instance; changeFragmentSmoothly reaches the fragment manager
	 * through it.
	 */
	public static WeakReference<MainActivity> instanceRef;
	public ActionBarDrawerToggle drawerToggle;
	public LinearLayout slideMenuHub;
	public DrawerLayout drawerLayout;
	public GridView slideMenuGrid;
	public ImageView headImage;
	public ArrayList<LeftSliderItem> sliderItems;
	public LeftSliderListAdapter sliderAdapter;
	/**
	 * Flipped by onPause and onResume so other code can tell whether this screen is in front; it
	 * starts true before the first resume.
	 */
	public static boolean IS_ACTIVITY_VISIBLE = true;
	public TextView actionText;
	public TextView titleText;
	public CheckBox selectionCheckBox;
	/**
	 * Option code of the screen last swapped in; it is put on this activity's intent as the
	 * prev_screen extra for several screens and updated by changeFragmentSmoothly after each swap.
	 */
	public int previousScreen;
	public ActivationDialog activationDialog;
	public AskMeDialog askMeDialog;
	public AlertDialog upgradeDialog;
	public ProgressDialog progressDialog;
	/**
	 * Set by the screen currently shown; onBackPressed hands the back key to it first, and
	 * resetActionBar does not clear it.
	 */
	public OnBackPressedListner backPressedListener;
	/**
	 * Called when the action text in the top bar is tapped; resetActionBar sets it back to null on
	 * each navigation.
	 */
	public OnActionPressedListner actionPressedListener;
	public AdColonyInterstitialListener interstitialListener;
	/**
	 * Filled by interstitialListener.onRequestFilled and null until the first fill, so onResume
	 * and the quota dialog check it before use.
	 */
	public AdColonyInterstitial rewardedAd;
	public AlertDialog sdCardDialog;
	public SizeSummery internalDocs;
	public SizeSummery internalImages;
	public SizeSummery internalVideos;
	public SizeSummery internalAudio;
	public SizeSummery externalDocs;
	public SizeSummery externalImage;
	public SizeSummery externalVideos;
	public SizeSummery externalAudio;
	/**
	 * Created on the main thread in onCreate and passed with each Storage Access Framework result
	 * to the shredding engine.
	 */
	public Handler handler;
	/**
	 * Replaced in onCreate by the URI list forwarded from SplashActivity; when the intent lacks
	 * that extra the getter returns null, so readers cannot rely on an empty list.
	 */
	public ArrayList<Uri> mArrayUri = new ArrayList<>();
	/**
	 * True when the launch intent carries the splash screen's notification flag.
	 */
	public boolean fromNotification = false;
	/**
	 * Status text written to, and read back from, the local database in checkforActivation.
	 */
	public static final String STATUS_ACTIVATED = "activated";
	/**
	 * Builds the analytics instance on first use from the application context, so static callers
	 * can log before or without this activity's onCreate.
	 */
	public static FirebaseAnalytics getmFirebaseAnalytics() {
		if (firebaseAnalytics == null) {
			firebaseAnalytics = FirebaseAnalytics.getInstance(DFSshredderEnterprise.appContext);
		}
		return firebaseAnalytics;
	}

	/**
	 * These static accessors let anonymous inner classes and other classes read or set the
	 * activity's fields; each returns the live field, so a value fetched early may be stale by the
	 * time a posted runnable uses it.
	 */
	public static OnActionPressedListner getActionPressedListener(MainActivity mainActivity) {
		return mainActivity.actionPressedListener;
	}

	public static LinearLayout getSlideMenuHub(MainActivity mainActivity) {
		return mainActivity.slideMenuHub;
	}

	public static DrawerLayout getDrawerLayout(MainActivity mainActivity) {
		return mainActivity.drawerLayout;
	}

	public static TextView getActionText(MainActivity mainActivity) {
		return mainActivity.actionText;
	}

	public static TextView getTitleText(MainActivity mainActivity) {
		return mainActivity.titleText;
	}

	public static LeftSliderListAdapter getSliderAdapter(MainActivity mainActivity) {
		return mainActivity.sliderAdapter;
	}

	public static WeakReference getInstanceRef() {
		return instanceRef;
	}

	/**
	 * The assignment expression returns the id just stored.
	 */
	public static int setPreviousScreen(MainActivity mainActivity, int id) {
		return mainActivity.previousScreen = id;
	}

	public static ProgressDialog getProgressDialog(MainActivity mainActivity) {
		return mainActivity.progressDialog;
	}

	public static ProgressDialog setProgressDialog(MainActivity mainActivity, ProgressDialog progress) {
		return mainActivity.progressDialog = progress;
	}

	/**
	 * Shows an upgrade prompt after closing any open ask-me or upgrade dialog; a null error uses
	 * the default free-version text. Activate opens the activation dialog through displayView, and
	 * Buy now starts the purchase flow in PaymentController. The finishing check is made on hub,
	 * the latest instance, so hub must already be set.
	 */
	public void askUpgradeDialog(String error) {
		if (hub.isFinishing()) {
			return;
		}
		// Dismiss failures are printed and ignored so a stale dialog cannot stop the new one from
		// appearing.
		try {
			if (askMeDialog != null) {
				askMeDialog.dismiss();
			}
			if (upgradeDialog != null) {
				upgradeDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (error == null) {
			error = "In free version, you can only shred 7 file at a time. Activate DFS Shredder to more features.";
		}
		upgradeDialog = new AlertDialog.Builder(this).setTitle("Activate Product").setMessage(error).setNeutralButton("Activate", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				displayView(StaticValues.ACTION_ENTER_KEY);
			}

		}).setPositiveButton("Buy now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PaymentController.getInstance().buyActivationKey(MainActivity.this);
			}
		}).create();
		upgradeDialog.show();
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn,
			int flags) {
		return super.bindService(service, conn, flags);
	}

	/**
	 * Returns false when no progress dialog is held. Otherwise it closes it with cancel, which
	 * fires the dialog's cancel listener, or with dismiss, which does not, and returns true. On
	 * the UI thread runOnUiThread runs the runnable at once, so the dialog is closed before the
	 * field below is cleared.
	 */
	public boolean cancelProgress(boolean dismissInstant) {
		if (progressDialog != null) {
			if (dismissInstant) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (getProgressDialog(MainActivity.this) != null) {
							getProgressDialog(MainActivity.this).cancel();
						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getProgressDialog(MainActivity.this) != null) {
							getProgressDialog(MainActivity.this).dismiss();
						}
					}
				});
			}
			// Clearing the field makes the next showProgress build a fresh dialog and a second
			// call here return false.
			progressDialog = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only dismisses; the dialog object is kept, and showSelectSDCard shows the same instance
	 * again.
	 */
	public void cancelSelectSDCard() {
		if (sdCardDialog != null) {
			sdCardDialog.dismiss();
		}
	}

	/**
	 * Posts the swap to the UI thread, replaces whatever is in frame_container, closes the drawer
	 * and records optionPos as the previous screen. commitAllowingStateLoss lets the swap go
	 * through even after state has been saved, such as from a callback while paused, at the cost
	 * that the change may be lost on restore. Any exception is printed and the swap is dropped.
	 */
	public void changeFragmentSmoothly(final Fragment fragment, final int optionPos) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					((MainActivity) getInstanceRef().get()).getSupportFragmentManager()
							.beginTransaction().replace(R.id.frame_container, fragment)
							.commitAllowingStateLoss();
					getDrawerLayout(MainActivity.this).closeDrawer(getSlideMenuHub(MainActivity.this));
					setPreviousScreen(MainActivity.this, optionPos);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Copies UserService's activation flag into preferences; it runs on the background thread
	 * started in onCreate.
	 */
	public void checkActivationStaus() {
		boolean isActiviated = new UserService().checkActivated();

		PrefUtils prefUtils = new PrefUtils();
		if (isActiviated) {
			prefUtils.setUserStatus(true);
		} else {
			prefUtils.setUserStatus(false);
		}
	}

	/**
	 * When UserService reports activation, writes the activated status row through DBHelper and
	 * reads back row 1; nothing is done when not activated.
	 */
	public void checkforActivation() {
			boolean isActiviated = new UserService().checkActivated();


			DBHelper helper = new DBHelper(this);
			if (isActiviated) {
				helper.insertContact(STATUS_ACTIVATED);

			}
			if (isActiviated) {
				Cursor res = helper.getData(1);
				res.moveToFirst();

				res.getString(res.getColumnIndex("status")).equals(STATUS_ACTIVATED);
		}
	}

	/**
	 * Maps an option code to a screen or an action. An open drawer is closed first. Codes that
	 * build a fragment get the bundle as arguments and go through changeFragmentSmoothly; action
	 * codes open a dialog or start another activity and leave the current screen in place. Unknown
	 * codes fall back to the home screen.
	 */
	public void displayView(int optionPos, Bundle bundle) {
		Intent i;
		if (drawerLayout.isDrawerOpen(slideMenuHub)) {
			toggleOptions();
		}
		Fragment fragment = null;
		// While the shredding engine runs, only the report screen may be opened; every other code
		// is ignored, and the warning toast shows even when the report screen is opened.
		if (FileShredderEngine.isRunning) {
			resetActionBar();
			switch (optionPos) {
				case StaticValues.FRAGMENT_VIEW_REPORT: {
					sliderAdapter.setSelected(8);
					resetActionBar();
					fragment = new ShowReportFragment();
					break;
				}
				default:
					break;
			}
			if (fragment != null) {
				if (bundle != null) {
					fragment.setArguments(bundle);
				}
				changeFragmentSmoothly(fragment, optionPos);
			}
			Toast.makeText(getApplicationContext(), "Cannot switch while shredding process in progress.", Toast.LENGTH_LONG)
					.show();
		} else {
			switch (optionPos) {
				// The password protection entry is a group header, so it only resets the action
				// bar and leaves the screen unchanged.
				case StaticValues.ACTION_PASSWORD_PROTECTION:
					resetActionBar();
					break;
				case StaticValues.FRAGMENT_HOME:
					resetActionBar();
					fragment = new HomeFragment();
					break;
				case StaticValues.FRAGMENT_SELECTOR:
					resetActionBar();
					fragment = new SelectionFragment();
					break;
				case StaticValues.FRAGMENT_SHRED_NOW:


					resetActionBar();
					fragment = new ShredNowFragment();
					break;

				case StaticValues.FRAGMENT_VIEW_REPORT: {
					sliderAdapter.setSelected(8);
					resetActionBar();
					fragment = new ShowReportFragment();
					break;
				}
				case StaticValues.FRAGMENT_REPORT_LOG: {
					// The previous screen goes on this activity's own intent, where the new
					// fragment can find it; the report log screen skips resetActionBar, so the
					// current action bar setup stays.
					getIntent().putExtra("prev_screen", previousScreen);
					fragment = new ReportLogFragment();
					break;
				}
				case StaticValues.FRAGMENT_SUPPORT: {
					setTextAction(null);
					getIntent().putExtra("prev_screen", previousScreen);
					fragment = new FeedbackFragment();
					break;
				}
				case StaticValues.FRAGMENT_HELP: {
					setTextAction(null);
					getIntent().putExtra("prev_screen", previousScreen);
					sliderAdapter.setSelected(5);
					fragment = new HelpFragment();
					break;
				}
				case StaticValues.FRAGMENT_ABOUT: {
					setTextAction(null);
					getIntent().putExtra("prev_screen", previousScreen);
					sliderAdapter.setSelected(6);
					fragment = new AboutFragment();
					break;
				}
				// Exit never swaps fragments; showExitDialog decides whether the activity
				// finishes.
				case StaticValues.ACTION_EXIT: {
					showExitDialog();
					break;
				}
				// Logs the click, then opens the activation dialog with the current activation
				// state; fragment stays null, so the screen does not change.
				case StaticValues.ACTION_ENTER_KEY: {
					Bundle params = new Bundle();
					params.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
					params.putString(CommonUtils.PROPERTY_SECTION, "ENTER_KEY");
					getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, params);
					activationDialog = new ActivationDialog(this, new UserService().checkActivated(), this);
					activationDialog.show();
					break;
				}


				case StaticValues.ACTION_BUY_KEY: {
					resetActionBar();
					sliderAdapter.setSelected(4);
					Bundle params = new Bundle();
					params.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
					params.putString(CommonUtils.PROPERTY_SECTION, "GET_PLANS");
					getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, params);

					// Activated users get the activation dialog instead of the plans screen; only
					// non-activated users see the plans screen.
					if (new UserService().checkActivated()) {
						activationDialog = new ActivationDialog(this, new UserService().checkActivated(), this);
						activationDialog.show();
					} else {

						fragment = new GetBasicPromoPlansFragment();
					}
					break;
				}
				case StaticValues.ACTION_PLAN_DETAILS:
					fragment = new PlanDetailsFragment();
					break;
				// Opens the support page in whatever app handles ACTION_VIEW; the current screen
				// stays.
				case StaticValues.ACTION_CHAT: {
					i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://www.support-desk.example"));
					startActivity(i);
					break;
				}
				case StaticValues.Recover: {
					setTextAction(null);
					getIntent().putExtra("prev_screen", previousScreen);
					sliderAdapter.setSelected(2);
					Bundle params = new Bundle();
					params.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
					params.putString(CommonUtils.PROPERTY_SECTION, "RECOVER_IMAGE_FRAGMENT");
					getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, params);

					fragment = new RecoverImagesFragment();
					break;
				}
				// Opens LockActivity in modify mode; its result comes back to onActivityResult
				// under REQUEST_PASSWORD.
				case StaticValues.ACTION_SET_PASSWORD: {
					resetActionBar();
					Intent lockActivity = new Intent(this, LockActivity.class);
					lockActivity.setAction(PasswordAction._MODIFY.name());
					startActivityForResult(lockActivity, StaticValues.REQUEST_PASSWORD);
					break;
				}
				default:
					fragment = new HomeFragment();
					break;
			}
			// The bundle is applied only when a fragment was built, so action codes ignore it.
			if (fragment != null) {
				if (bundle != null) {
					fragment.setArguments(bundle);
				}
				changeFragmentSmoothly(fragment, optionPos);
			}
		}
	}

	/**
	 * Uses the view's window token, so the view must be attached to a window for the keyboard to
	 * close.
	 */
	public void hideKeybord(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Requests a new interstitial with the same listener, whose onRequestFilled replaces
	 * rewardedAd when a fill arrives.
	 */
	public void loadAdAgain() {
		AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", interstitialListener);
	}

	/**
	 * Code 1234 belongs to the billing flow and goes only to PaymentController, skipping super.
	 * Every other code first goes to super, which passes it on to fragments, then through the
	 * Storage Access Framework branches below; a result other than RESULT_OK falls through with no
	 * action.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		int SDK_INT = Build.VERSION.SDK_INT;
		if (requestCode == 1234) {
			PaymentController.getInstance().onActivityResult(requestCode, resultCode, data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Single file picks go straight to the shredding engine on API 19 and above.
		if (requestCode == SelectionFragment.SAF_FILE_ACCESS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
					NoobShreddingEngine.getInstance().handleSAFData(handler, data);
				}
			}
		} else if (requestCode == SelectionFragment.SAF_FOLDER_ACCESS_REQUEST_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Uri treeUri = data.getData();
					// The read and write grant is taken as persistable so access to the picked
					// tree survives app restarts and reboots, and it is taken before the engine
					// starts using the tree.
					grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
						getContentResolver()
								.takePersistableUriPermission(
										treeUri,
										Intent.FLAG_GRANT_READ_URI_PERMISSION
												| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}
					NoobShreddingEngine.getInstance().handleSAFTreeData(handler, data);
				}
			}
		} else if (requestCode == SelectionFragment.SAF_SHRED_FILES_REQUEST_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Uri treeUri = data.getData();
					grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
						getContentResolver()
								.takePersistableUriPermission(
										treeUri,
										Intent.FLAG_GRANT_READ_URI_PERMISSION
												| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}
					NoobShreddingEngine.getInstance().handleShredFiles(handler, data);
				}
			}
		} else if (requestCode == SelectionFragment.SAF_SD_CARD_ACCESS_REQUEST_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// The branch below uses the boolean from setTreeUri as the sign of whether the
					// chosen tree is the external SD card.
					boolean isExternal = NoobFileUtils.setTreeUri(data);
					Uri treeUri = data.getData();
					grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
						getContentResolver()
								.takePersistableUriPermission(
										treeUri,
										Intent.FLAG_GRANT_READ_URI_PERMISSION
												| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}
					// A pick that is not the SD card either shows the pending SD card dialog
					// again, when the engine has flagged an SD card change, or shows an error
					// whose OK reopens the tree picker with the same code, so its result returns
					// to this branch.
					if (!isExternal) {
						if (FileShredderEngine.IS_SDCARD_CHANGE) {
							showSelectSDCard();
						} else {
							new AlertDialog.Builder(this).setTitle("Select SD Card")
									.setMessage(R.string.select_sd_card_root_message_error)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										@TargetApi(Build.VERSION_CODES.LOLLIPOP)
										public void onClick(
												DialogInterface dialog,
												int which) {
											NoobShreddingEngine.openSafTreeIntent(hub, SelectionFragment.SAF_SD_CARD_ACCESS_REQUEST_CODE);
										}
									}).setNegativeButton("Cancel", null)
									.setNeutralButton("Help", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											Bundle b = new Bundle();
											// The help screen receives the anchor URL through the
											// bundle passed to displayView.
											b.putString("help_url", "file:///android_asset/help/index.html#external-storage");
											MainActivity.hub.displayView(StaticValues.FRAGMENT_HELP, b);
										}
									}).create().show();
						}
					} else {
						MemoryUtils memoryUtils = new MemoryUtils(this);
						// A valid pick made for an SD card change clears the flag and closes the
						// SD card dialog without handing the tree to the engine; otherwise the
						// tree goes to the engine.
						if (FileShredderEngine.IS_SDCARD_CHANGE) {
							FileShredderEngine.IS_SDCARD_CHANGE = false;
							cancelSelectSDCard();
						} else {
							NoobShreddingEngine.getInstance().handleSAFTreeData(handler, data);
						}
					}
				}
			}
		} else if (requestCode == SelectionFragment.SAF_FREE_SPACE_ACCESS_REQUEST_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					boolean isExternal = NoobFileUtils.setTreeUri(data);
					Uri treeUri = data.getData();
					grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
						getContentResolver()
								.takePersistableUriPermission(
										treeUri,
										Intent.FLAG_GRANT_READ_URI_PERMISSION
												| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}
					if (!isExternal) {
						new AlertDialog.Builder(this).setTitle("Error")
								.setMessage("The selected folder is not an external SD Card. Please select an SD Card Root folder.")
								.setNegativeButton("Cancel", null)
								.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

									@Override
									@TargetApi(Build.VERSION_CODES.LOLLIPOP)
									public void onClick(DialogInterface dialog, int which) {
										requestSafTreePermission(SelectionFragment.SAF_FREE_SPACE_ACCESS_REQUEST_CODE);
									}
								}).create().show();
					}
				}
			}
		} else if (requestCode == 42 && resultCode == RESULT_OK) {

			if (data != null) {
				Uri treeUri = data.getData();
				String deviceId = "Uri: " + treeUri.toString();
				if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
					try {
						DocumentsContract.deleteDocument(getContentResolver(), treeUri);
					}
					catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == 420 && resultCode == RESULT_OK) {
			if (data != null) {
				Uri treeUri = data.getData();
				grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
					getContentResolver()
							.takePersistableUriPermission(
									treeUri,
									Intent.FLAG_GRANT_READ_URI_PERMISSION
											| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				NoobFileUtils.setTreeUri(data);
			}
		}

	}

	/**
	 * With a listener registered, the back key goes to it, and a false return opens the exit
	 * dialog instead of the default back action. Without a listener the default back behaviour
	 * runs.
	 */
	@Override
	public void onBackPressed() {
		if (backPressedListener != null) {
			if (!backPressedListener.onBackPressed()) {
				showExitDialog();
			}
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Runs whatever the consume result: when purchase details were saved in preferences, the
	 * stored plan JSON is parsed and the purchase is registered online with its plan id and promo
	 * flag.
	 */
	@Override
	public void onConsumeFinished(Purchase purchase,
			IabResult result) {

		String resultValue = result + " Purchase: " + result.getMessage();


		String value = new PrefUtils()
				.getCurrentPurchaseDetails();
		if (value != null) {
			Gson gson = new Gson();
			PlanDetailsModel planDetail = gson.fromJson(
					value, PlanDetailsModel.class);
			purchaseKeyOnline(planDetail.isPromoApplied(),
					planDetail.getPlanId());
		}

	}

	/**
	 * Order matters here: the custom top bar is inflated before its child views are looked up, and
	 * hub, handler and instanceRef are set before initSlider and displayView, because the fragment
	 * swap reaches the activity through instanceRef and uses the drawer views.
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		//Firebase Analytics
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		Intent mainIntent = getIntent();
		if (mainIntent != null) {
			fromNotification = mainIntent.getBooleanExtra(SplashActivity.FROM_NOTIFICATION, false);
		}

		// The activation checks run on a separate thread so onCreate does not wait on them; their
		// results go to preferences and the database, not to fields.
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkActivationStaus();
				checkforActivation();
			}
		}).start();

		View actionBarView = LayoutInflater.from(this).inflate(R.layout.topbar, null);
		actionBar.setCustomView(actionBarView, layoutParams);
		// The custom view's parent is cast to Toolbar; zero content insets let the custom bar span
		// the full width.
		ViewParent parent = actionBarView.getParent();
		Toolbar toolbar = (Toolbar) parent;
		toolbar.setContentInsetsAbsolute(0, 0);

		LinearLayout drawerToggleButton = (LinearLayout) actionBarView.findViewById(R.id.lv_con);
		drawerToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOptions();
			}
		});

		titleText = (TextView) actionBarView.findViewById(R.id.tv_name);
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		actionText = (TextView) actionBarView.findViewById(R.id.tv_action);
		// Taps are forwarded to whichever action listener the current screen registered; with none
		// registered nothing happens.
		actionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActionPressedListener(MainActivity.this) != null) {
					getActionPressedListener(MainActivity.this).onActionPressed();
				}
			}
		});
		selectionCheckBox = (CheckBox) actionBarView.findViewById(R.id.checkBox1);
		selectionCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.ic_apptheme_btn_check_holo_light));
		// The select-all checkbox stays hidden until setupSelectionActionBar is given a listener.
		selectionCheckBox.setVisibility(View.INVISIBLE);

		actionBar.show();
		hub = this;
		handler = new Handler();
		instanceRef = new WeakReference<MainActivity>(hub);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		slideMenuHub = (LinearLayout) findViewById(R.id.list_slidermenu_hub);
		slideMenuGrid = (GridView) findViewById(R.id.list_slidermenu_);
		headImage = (ImageView) findViewById(R.id.im_head);
		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDrawerLayout(MainActivity.this).closeDrawer(getSlideMenuHub(MainActivity.this));
			}
		});
		initSlider();
		// The start screen comes from the StartTo extra, with home as default, and previousScreen
		// is seeded with the same value.
		displayView(previousScreen = getIntent().getIntExtra("StartTo", StaticValues.FRAGMENT_HOME));

		//initialize payment controller
		PaymentController.getInstance().init(this);

		// Each filled request replaces rewardedAd; an unfilled request leaves the previous ad,
		// possibly expired, in place.
		interstitialListener = new AdColonyInterstitialListener() {

			@Override
			public void onRequestFilled(AdColonyInterstitial ad) {
				rewardedAd = ad;

			}


			@Override
			public void onRequestNotFilled(AdColonyZone zone) {
				super.onRequestNotFilled(zone);
			}
		};

		AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", interstitialListener);
		// Downloads keep their state in a database and time out after 10000 ms when connecting;
		// the downloader is set up here because onDestroy queries download status.
		PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
				.setDatabaseEnabled(true)
				.setConnectTimeout(10000)
				.build();
		PRDownloader.initialize(getApplicationContext(), config);


		if(getIntent() != null)
		{
			// Replaces the empty list created with the field by the forwarded URIs, which may be
			// null.
			mArrayUri = getIntent().getParcelableArrayListExtra(SplashActivity.LIST_URI);
		}

		// Shown on every launch until preferences report the app as updated.
		showAppUpdateDailog();

		String xx = "onCreate: " + CommonUtils.getDRMID().length();
	}

	/**
	 * Releases the billing helper, calls the application's onTerminate directly, zeroes the
	 * recover file count and pauses the saved download when it is not complete; a saved id of 0
	 * means no download.
	 */
	@Override
	public void onDestroy() {
		PaymentController.getInstance().release(this);
		getApplication().onTerminate();
		new PrefUtils().setRecoverFileCount(0);
		int downloadId = new PrefUtils().getCurrentDownloadId();
		if (downloadId != 0 && PRDownloader.getStatus(downloadId) != Status.COMPLETED) {
			PRDownloader.pause(downloadId);
		}
		super.onDestroy();
	}

	/**
	 * A null result is ignored. A failure with purchase details still saved re-queries the
	 * inventory instead of reporting failure; a failure with none shows the message, clears the
	 * details and logs the event; a success shows a toast and re-queries the inventory.
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result,
			Purchase info) {

		String resultValue = result + " Purchase: " + info;

		if (result != null) {
			if (result.isFailure()) {
				String value = new PrefUtils()
						.getCurrentPurchaseDetails();
				if (value != null) {
					PaymentController.getInstance().queryInventory();

				} else {
					Toast.makeText(this,
							"Purchase Failed: " + result.getMessage(),
							Toast.LENGTH_LONG).show();
					new PrefUtils().setCurrentPurchaseDetails(null);
					logPurchaseEvent(result, info);
				}
			} else if (result.isSuccess()) {
				Toast.makeText(this, "Purchase Successful",
						Toast.LENGTH_LONG).show();
				PaymentController.getInstance().queryInventory();
			}
		}
	}

	/**
	 * A child position above 0 wins over the group position: group 3 with child 0 gives 3, and
	 * group 3 with child 5 gives 5. The chosen value goes to displayView as an option code after
	 * sub-items are collapsed.
	 */
	@Override
	public void onItemClick(int groupPosition, int childPosition) {
		int screenPosition = groupPosition;
		if (childPosition > 0) {
			screenPosition = childPosition;
		}
		if (sliderAdapter != null) {
			sliderAdapter.closeSubItems();
		}
		displayView(screenPosition);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();
		IS_ACTIVITY_VISIBLE = false;
	}

	/**
	 * A pending SD card change shows the SD card dialog again on each resume, and an expired ad is
	 * requested again; a null ad is not requested here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		IS_ACTIVITY_VISIBLE = true;
		if (FileShredderEngine.IS_SDCARD_CHANGE) {
			showSelectSDCard();
		}
		if (rewardedAd != null) {
			if (rewardedAd.isExpired()) {
				AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", interstitialListener);
			}
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}


	/**
	 * Needs a connection; without one it only shows a toast. It shows a progress dialog, reads the
	 * stored IDetailsEntity for the user id, so that row must already exist, and sends the
	 * purchase. A "success" message stores the returned user data and opens plan details; any
	 * other message clears the user details, sets the last activation check time to 0 and shows
	 * the message. The progress dialog is closed in both cases.
	 */
	public void purchaseKeyOnline(boolean iSpromoApplied, int planid) {
		if (new ConnectivityUtils().isOnline()) {
			// The cancel listener is empty, so backing out of the dialog hides it while the
			// request carries on.
			showProgress("Let purchase complete", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			IDetailsEntity details = Entity.query(IDetailsEntity.class).execute();
			UserEntityRequests.getInstance().purchaseKeyOnline(details.userid, iSpromoApplied, planid, false, new LoadTask.Callback() {
				@Override
				public void onComplete(ResultObject result) {
					if (result.message.equals("success")) {
						String value = new PrefUtils()
								.getCurrentPurchaseDetails();
						if (value != null) {
							Gson gson = new Gson();
							PlanDetailsModel planDetail = gson.fromJson(
									value, PlanDetailsModel.class);
						}

						new PrefUtils().setUserDetails(result.data.toString());
						displayView(StaticValues.ACTION_PLAN_DETAILS);
					} else {
						new PrefUtils().setUserDetails(null);
						new PrefUtils().setLastActivationCheckTime(0);
						Toast.makeText(MainActivity.this, "" + result.message, Toast.LENGTH_SHORT).show();
					}
					cancelProgress(true);
				}

				@Override
				public void onStart(ResultObject result) {
				}

				@Override
				public void onStopped(ResultObject result) {
				}
			});
		} else {
			Toast.makeText(this, "Please check internet connection",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the tree picker through hub rather than this, with the given request code returned to
	 * onActivityResult.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void requestSafTreePermission(int requestcode) {
		NoobShreddingEngine.openSafTreeIntent(hub, requestcode);
	}

	/**
	 * Replaces any open ask-me dialog. While shredding runs, YES opens the shred screen rather
	 * than finishing, so the user stops the process there; otherwise YES finishes the activity.
	 * Errors while building or showing are printed.
	 */
	public final void showExitDialog() {
		if (this.isFinishing()) {
			return;
		}
		if (askMeDialog != null) {
			askMeDialog.dismiss();
		}
		try {
			if (FileShredderEngine.isRunning) {
				askMeDialog = new AskMeDialog(MainActivity.this, "Exit",
						"There is a shredding process in progress. Exiting the app will stop the shredding process. Do you still want to exit? If yes, please stop the ongoing shredding process and exit the app",
						"YES", "NOT NOW", new AskMeDialog.OnOkClickListner() {

					@Override
					public void onOkPressed() {
						displayView(StaticValues.FRAGMENT_SHRED_NOW);
					}

					@Override
					public void onCancelled() {
					}
				});
				askMeDialog.show();
			} else {
				askMeDialog = new AskMeDialog(this, "Exit",
						"Are you sure want to exit?", "YES", "NOT NOW",
						new AskMeDialog.OnOkClickListner() {

							@Override
							public void onOkPressed() {
								finish();
							}

							@Override
							public void onCancelled() {
							}
						});
				askMeDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing null removes the listener, after which action text taps do nothing.
	 */
	public void setOnActionPressedListner(OnActionPressedListner listner) {
		actionPressedListener = listner;
	}

	/**
	 * Passing null restores the default back behaviour in onBackPressed.
	 */
	public void setOnBackPressedListner(OnBackPressedListner listner) {
		backPressedListener = listner;
	}

	/**
	 * Posted to the UI thread. The check is on the view, not the text, so a null text leaves the
	 * action view visible and empty.
	 */
	public void setTextAction(final String textAction) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getActionText(MainActivity.this) != null) {
					getActionText(MainActivity.this).setText(textAction);
					getActionText(MainActivity.this).setVisibility(View.VISIBLE);
				} else {
					getActionText(MainActivity.this).setText(null);
					getActionText(MainActivity.this).setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Upper-cases with the default locale before showing; the change is posted to the UI thread.
	 */
	@SuppressLint("DefaultLocale")
	public void setTitle(final String newTitle) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getTitleText(MainActivity.this) != null) {
					getTitleText(MainActivity.this).setText(newTitle.toUpperCase());
				}
			}
		});
	}

	/**
	 * With a listener, the action text is cleared and the checkbox shown. The listener is detached
	 * before setChecked so the programmatic state change does not fire the callback, then attached
	 * again. A null listener only hides the checkbox.
	 */
	public void setupSelectionActionBar(boolean checked,
			final OnCheckedActionListner listner) {
		if (listner != null) {
			setTextAction(null);
			if (selectionCheckBox != null) {
				selectionCheckBox.setVisibility(View.VISIBLE);
				selectionCheckBox.setOnCheckedChangeListener(null);
				selectionCheckBox.setChecked(checked);
				selectionCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if (listner != null) {
									listner.onCheckedChanged(isChecked);
								}
							}
						});
			}
		} else {
			selectionCheckBox.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Sets the reward listener in AdColony, then shows the loaded ad; the caller must make sure
	 * rewardedAd is non-null and not expired, as showExceedAd does.
	 */
	public void showAD(AdColonyRewardListener listener){
		AdColony.setRewardListener(listener);
		rewardedAd.show();

	}
	/**
	 * Skipped while finishing or when preferences say the app is updated. Update opens the Play
	 * Store app through a market URI and falls back to the web store page when no app handles it.
	 */
	public void showAppUpdateDailog() {
		if (isFinishing()) {
			return;
		}
		if (new PrefUtils().isAppUpdated()) {
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle("New Update Available!")
				.setMessage(
						"Update " + new PrefUtils().getAppVersionCode()
								+ " is available to download. Download the latest update to get the latest features, improvements and bug fixes for DFS Shredder App.")
				.setNegativeButton("Later", null)
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String appPackageName = MainActivity.hub.getPackageName();
						try {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ appPackageName)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id="
											+ appPackageName)));
						}
					}
				}).show();
	}


	/**
	 * Closes any progress dialog, then shows the quota warning with the processed count: with a
	 * count of 7 the text reads "already shredded 7 file(s) out of 7 files". Buy Now swaps to the
	 * plans screen directly, skipping displayView's activation check and logging. Watch video
	 * shows a loaded, unexpired ad; otherwise it opens VideoPlayerActivity with VIDEO_AD_REQUEST
	 * and shows a toast.
	 */
	public void showExceedAd(final AdColonyRewardListener listener) {
		cancelProgress(true);
		String message = "You are exceeding daily free file shredding quota of 7 files."
				+ "You have already shredded "
				+ new PrefUtils().getProcesedFileCount()
				+ " file(s) out of 7 files.\n";
		new AlertDialog.Builder(this)
				.setTitle("Exceeding daily free quota")
				.setMessage(
						message
				+ "\nIt seems your product is not Activated!\n"
								+ "Please purchase DFS Shredder or watch an reward video to unlock this feature.\n")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Buy Now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Fragment fragment = new GetBasicPromoPlansFragment();
						MainActivity.hub.changeFragmentSmoothly(fragment, StaticValues.ACTION_BUY_KEY);
					}
				})
				.setNeutralButton("Watch video",
						new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
						DialogInterface dialog, int which) {

					if (rewardedAd != null) {
						if (!rewardedAd.isExpired()) {
							showAD(listener);

						} else {
							Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
							startActivityForResult(intent, VIDEO_AD_REQUEST);
							Toast.makeText(MainActivity.hub, "Ad Not Loaded", Toast.LENGTH_LONG).show();
						}
					}else {
						Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
						startActivityForResult(intent, VIDEO_AD_REQUEST);
						Toast.makeText(MainActivity.hub, "Ad Not Loaded", Toast.LENGTH_LONG).show();
					}

				}
			}).create().show();
	}

	/**
	 * Cannot be cancelled, so the user must press Ok, which resumes the pending purchase from the
	 * plan JSON saved in preferences; nothing happens if none is saved.
	 */
	public void showInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = new PrefUtils()
						.getCurrentPurchaseDetails();
				if (value != null) {
					Gson gson = new Gson();
					PlanDetailsModel planDetail = gson.fromJson(
							value, PlanDetailsModel.class);
					purchaseKeyOnline(planDetail.isPromoApplied(),
							planDetail.getPlanId());
				}
			}
		});
		builder.setCancelable(false);
		builder.setTitle("Your last purchase is pending please continue");
		builder.setMessage("");
		builder.create().show();
	}

	/**
	 * Posted to the UI thread: any held dialog is dismissed and a new one built on hub is stored
	 * before it is shown. Back cancels it and fires cancelListener, but touching outside does not.
	 * A failure to show is printed.
	 */
	public void showProgress(final String title, final DialogInterface.OnCancelListener cancelListener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getProgressDialog(MainActivity.this) != null) {
					getProgressDialog(MainActivity.this).dismiss();
				}
				ProgressDialog progress = new ProgressDialog(MainActivity.hub);
				setProgressDialog(MainActivity.this, progress);
				getProgressDialog(MainActivity.this).setCanceledOnTouchOutside(false);
				getProgressDialog(MainActivity.this).setTitle(title);
				getProgressDialog(MainActivity.this).setCancelable(true);
				getProgressDialog(MainActivity.this).setOnCancelListener(cancelListener);
				getProgressDialog(MainActivity.this).setMessage("Wait a moment");
				try {
					getProgressDialog(MainActivity.this).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Built once and reused. It cannot be cancelled, so the user must press OK, which opens the
	 * tree picker with the SD card code; a valid pick in onActivityResult clears the SD card
	 * change flag and dismisses this dialog.
	 */
	public void showSelectSDCard() {
		if (sdCardDialog == null) {
			sdCardDialog = new AlertDialog.Builder(this)
					.setTitle("Select SD Card")
					.setCancelable(false)
					.setMessage(R.string.select_sd_card_root_message)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						@TargetApi(21)
						public void onClick(DialogInterface dialog,
								int which) {
							NoobShreddingEngine.openSafTreeIntent(hub, SelectionFragment.SAF_SD_CARD_ACCESS_REQUEST_CODE);
						}
					}).create();
		}
		sdCardDialog.show();
	}

	public final void initSliderItems() {
		String[] menuItems = getResources().getStringArray(R.array.nav_titles);
		sliderItems = new ArrayList<LeftSliderItem>();
		// Titles are taken from nav_titles by index rather than in array order; index 2, for
		// example, becomes the fifth entry, so reordering the array changes the labels.
		sliderItems.add(new LeftSliderItem(menuItems[0], 0, 0, StaticValues.ACTION_PASSWORD_PROTECTION, true));
		sliderItems.add(new LeftSliderItem(menuItems[1], 0, 0, StaticValues.ACTION_SET_PASSWORD, false));
		LeftSliderItem buyKeySliderItem = new LeftSliderItem(menuItems[3], 0, 0,
				StaticValues.ACTION_ENTER_KEY, false);
		LeftSliderItem buyPlanSliderItem = new LeftSliderItem(menuItems[4], 0, 0,
				StaticValues.ACTION_BUY_KEY, false);

		LeftSliderItem feedbackSliderItem = new LeftSliderItem(menuItems[10], 0, 0, StaticValues.FRAGMENT_SUPPORT, false);
		LeftSliderItem supportPageSliderItem = new LeftSliderItem(menuItems[11], 0, 0, StaticValues.ACTION_CHAT, false);
		new LeftSliderItem(menuItems[12], 0, 0, StaticValues.Recover, false);
		List<LeftSliderItem> activationSubItems = new ArrayList<LeftSliderItem>();
		activationSubItems.add(buyKeySliderItem);
		activationSubItems.add(buyPlanSliderItem);
		List<LeftSliderItem> supportSubItems = new ArrayList<LeftSliderItem>();
		supportSubItems.add(feedbackSliderItem);
		supportSubItems.add(supportPageSliderItem);
		sliderItems.add(new LeftSliderItem(menuItems[12], 0, 0, StaticValues.Recover, false));
		sliderItems.add(new LeftSliderItem(menuItems[13], 0, 0, StaticValues.ACTION_PLAN_DETAILS, false));
		// Items built with a child list are groups: 2014 holds the key and plans entries, 2016 the
		// feedback and support page entries. The add order sets the drawer order, and nav_titles needs
		// at least 14 entries because index 13 is read.
		sliderItems.add(new LeftSliderItem(menuItems[2], 0, 0, StaticValues.ACTION_ACTIVATE, activationSubItems));
		sliderItems.add(new LeftSliderItem(menuItems[5], 0, 0, StaticValues.FRAGMENT_REPORT_LOG, false));
		sliderItems.add(new LeftSliderItem(menuItems[7], 0, 0, StaticValues.ACTION_SUPPORT,
				supportSubItems));
		sliderItems.add(new LeftSliderItem(menuItems[8], 0, 0, StaticValues.FRAGMENT_HELP, false));
		sliderItems.add(new LeftSliderItem(menuItems[6], 0, 0, StaticValues.FRAGMENT_ABOUT, false));
		sliderItems.add(new LeftSliderItem(menuItems[9], 0, 0, StaticValues.ACTION_EXIT, false));
	}

	/**
	 * Closing uses closeDrawers, which closes every open drawer, not only the menu.
	 */
	public void toggleOptions() {
		if (drawerLayout.isDrawerOpen(slideMenuHub)) {
			drawerLayout.closeDrawers();
		} else {
			drawerLayout.openDrawer(slideMenuHub);
		}
	}

	/**
	 * A null purchase is logged with the fixed id activation_key, otherwise with the purchase SKU;
	 * both go out under the shredding event name with the success flag. Errors are printed.
	 */
	public void logPurchaseEvent(
			IabResult result, Purchase purchase) {
		try {
			if (purchase == null) {

				Bundle bundle = new Bundle();
				bundle.putString(CommonUtils.FIREBASE_ACTION, "PurchaseEvent");
				bundle.putString("Name", "Activation Key");
				bundle.putString("Type", "Consumable");
				bundle.putString("Id", "activation_key");
				bundle.putString("Success", String.valueOf(result.isSuccess()));
				getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_SHREDDING, bundle);
			} else {

				Bundle bundle = new Bundle();
				bundle.putString(CommonUtils.FIREBASE_ACTION, "PurchaseEvent");
				bundle.putString("Name", "Activation Key");
				bundle.putString("Type", "Consumable");
				bundle.putString("Id", purchase.getSku());
				bundle.putString("Success", String.valueOf(result.isSuccess()));
				getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_SHREDDING, bundle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On first run it creates and saves the install row with email and install time, and saves
	 * device info. A blank email is filled from preferences. It returns true only when the row is
	 * marked uploaded and has a user id; otherwise it starts the upload, returns false and leaves
	 * the outcome to the callback. Example: is_uploaded 1 with userid 0 uploads again.
	 */
	public boolean uploadInstallData(LoadTask.Callback callback) {
		IDetailsEntity details = Entity.query(IDetailsEntity.class).execute();
		if (details == null) {
			details = new IDetailsEntity();
			details.emailId = new PrefUtils().getUserEmail();
			details.installTime = new Date();
			details.is_uploaded = 0;
			details.save();
			DeviceUtils deviceUtils = new DeviceUtils();
			deviceUtils.getDeviceInfo().save();
		}
		if (details.emailId == null || details.emailId.trim().length() == 0) {
			details.emailId = new PrefUtils().getUserEmail();
			details.save();
		}
		if (details.is_uploaded != 0 && details.userid != 0) {
			return true;
		} else {
			UserService userService = new UserService(callback);
			userService.uploadInstallDetails(details, false);
			return false;
		}
	}

	/**
	 * Called at the start of most navigations: it clears the action text, hides the checkbox and
	 * drops the action listener, then posts a reset of the drawer selection to the UI thread. The
	 * back listener is left as is.
	 */
	public final void resetActionBar() {
		setTextAction(null);
		setupSelectionActionBar(false, null);
		setOnActionPressedListner(null);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getSliderAdapter(MainActivity.this) != null) {
					getSliderAdapter(MainActivity.this).resetSelections();
				}
			}
		});

	}

	/**
	 * Must run after the drawer views are found. The adapter gets this activity as its click
	 * listener, so drawer taps arrive in onItemClick; the toggle only refreshes the options menu
	 * when the drawer opens or closes.
	 */
	public final void initSlider() {
		initSliderItems();
		sliderAdapter = new LeftSliderListAdapter(getApplicationContext(), sliderItems, this);
		slideMenuGrid.setAdapter(sliderAdapter);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_launcher, R.string.app_name,
				R.string.app_name) {
			@Override
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
	}

	/**
	 * Shortcut that navigates with no arguments bundle.
	 */
	public void displayView(int optionPos) {
		displayView(optionPos, null);
	}

	/**
	 * Implemented by screens that put an action in the top bar; the click handler in onCreate
	 * ignores the returned boolean.
	 */
	public interface OnActionPressedListner {
		public boolean onActionPressed();
	}

	/**
	 * Empty, so cancelling the activation dialog changes nothing here.
	 */
	@Override
	public void onActivationRequestCancelled() {

	}

	/**
	 * Empty, so activation events change nothing in this activity.
	 */
	@Override
	public void onActivationEvent() {

	}


}
