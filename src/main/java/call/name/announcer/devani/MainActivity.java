/*
 * Main menu screen: six image buttons open the feature screens, and an action-bar menu offers
 * rating, feedback and link items, with a remove-ads item shown or hidden from
 * SettingsPreferences. On API levels above LOLLIPOP (API 21), onCreate starts a permission chain
 * that asks for one missing permission at a time, in the order contacts, phone state, camera. Each
 * grant in onRequestPermissionsResult runs the chain again so the next missing permission is
 * requested, while a denial shows a blocking dialog whose Allow restarts the chain and whose Don't
 * Allow closes the activity. A receiver registered in onCreate and unregistered in onDestroy
 * rebuilds the menu when the remove-ads purchase broadcast arrives.
 */
package call.name.announcer.devani;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import common.Moreapp.adapter.config.AppConstants;
import common.Moreapp.adapter.config.AppUtils;
import common.Moreapp.adapter.config.SettingsPreferences;

public class MainActivity extends AppCompatActivity  implements View.OnClickListener {
	private ImageButton more_app,announce_on_call,announce_on_sms,flash_on_call_sms,tourch,settings;
	/**
	 * Request codes tie each requestPermissions call to its case in onRequestPermissionsResult, so
	 * the values must stay distinct.
	 */
	public static final int MY_PERMISSIONS_REQUEST_CAMERA = 10;
	public static final int MY_PERMISSIONS_REQUEST_CONTACT = 11;
	public static final int MY_PERMISSIONS_REQUEST_PHONE = 12;
	public static final int MY_PERMISSIONS_REQUEST_RECIEVE_SMS = 13;
	/**
	 * Names of the two private SharedPreferences files read by the static getFromPref helpers.
	 */
	public static final String CAMERA_PREF = "camera_pref";
	public static final String SMS_PREF = "sms_pref";
	/**
	 * Boolean key read from the camera_pref file; when it is true, each permission step shows the
	 * settings alert instead of requesting.
	 */
	public static final String ALLOW_KEY = "ALLOWED";
	private Context mContext;
	/**
	 * Held in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private ActionBrodcastListener mActionBroadcastReceiver;
	
	
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		initialize_components();
		// Registering here pairs with the unregister in onDestroy, so the receiver lives as long
		// as this activity instance.
		registerBroadcast();
		
		// Only the contacts/phone/camera chain is gated by this check; from API 22 up it runs on
		// every creation, so rotating the screen restarts it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			marshmallow_permissions();
		}

	}
	
	/**
	 * Phone-state step of the chain, reached only when contacts are already granted.
	 */
	private void marshmallow_permission_phone(){
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			// A true flag skips the system request and goes straight to the alert dialog.
			boolean allow_permission= getFromPref(this, ALLOW_KEY);
			if(allow_permission){
				showSettingsAlert();
			}
			
			else if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED)
			{
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_PHONE_STATE))
				{
					// Code 12 routes the user's answer to the PHONE case in
					// onRequestPermissionsResult.
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_PHONE_STATE},
							MY_PERMISSIONS_REQUEST_PHONE);
					
				} else
				{
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_PHONE_STATE},
							MY_PERMISSIONS_REQUEST_PHONE);
				}
			}
			
		}
	}
	
	/**
	 * Walks contacts, then phone state, then camera, and acts only on the first one not granted,
	 * so one call issues at most one request or dialog. Example: contacts granted and phone state
	 * missing, so only the phone step runs and camera waits for the next pass; with all three
	 * granted it does nothing.
	 */
	private void marshmallow_permissions() {
		if(ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.READ_CONTACTS) !=PackageManager.PERMISSION_GRANTED){
			marshmallow_permission_contact();
		}else if (ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.READ_PHONE_STATE) !=PackageManager.PERMISSION_GRANTED){
			marshmallow_permission_phone();
		
		} else if (ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.CAMERA) !=PackageManager.PERMISSION_GRANTED){
			marshmallow_permission_Camera();
			
		}
	}
	
	/**
	 * Camera step, last in the chain; code 10 brings the answer to the CAMERA case.
	 */
	private void marshmallow_permission_Camera(){
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED)
		{
			boolean allow_permission= getFromPref(this, ALLOW_KEY);
			if(allow_permission){
				showSettingsAlert();
			}
			
			else if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED)
			{
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.CAMERA))
				{
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.CAMERA},
							MY_PERMISSIONS_REQUEST_CAMERA);
					
				} else
				{
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.CAMERA},
							MY_PERMISSIONS_REQUEST_CAMERA);
				}
			}
			
		}
	}
	
	/**
	 * Contacts step, first in the chain; code 11 brings the answer to the CONTACT case.
	 */
	private void marshmallow_permission_contact(){
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED)
		{
			boolean allow_permission= getFromPref(this, ALLOW_KEY);
			if(allow_permission){
				showSettingsAlert();
			}
			
			else if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED)
			{
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_CONTACTS))
				{
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_CONTACTS},
							MY_PERMISSIONS_REQUEST_CONTACT);
					
				} else
				{
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_CONTACTS},
							MY_PERMISSIONS_REQUEST_CONTACT);
				}
			}
			
		}
	}
	
	/**
	 * Reads a boolean from the camera_pref file, returning false when the key is absent.
	 */
	public static Boolean getFromPref(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(CAMERA_PREF,
				MODE_PRIVATE);
		return (prefs.getBoolean(key, false));
	}
	
	
	/**
	 * Same lookup against the sms_pref file, default false.
	 */
	public static Boolean getFromPref_sms(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(SMS_PREF,
				MODE_PRIVATE);
		return (prefs.getBoolean(key, false));
	}
	
	/**
	 * Reads the sms_pref file, the same file as getFromPref_sms.
	 */
	public static Boolean getFromPref_call(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(SMS_PREF,
				MODE_PRIVATE);
		return (prefs.getBoolean(key, false));
	}
	/**
	 * Function to show the permissions alert dialog
	 * On pressing Allow the permissions are requested again
	 */
	private void showSettingsAlert(){
		// Built anew on each call, so repeated denials can stack more than one dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		// Setting Dialog Title
		alertDialog.setTitle("Alert!!");
		// Not cancelable, so the user must choose Allow or Don't Allow; back or outside taps do
		// not dismiss it.
		alertDialog.setCancelable(false);
		// Setting Dialog Message
		alertDialog.setMessage("App needs to access Permissions.");
		
		// On pressing Allow button
		alertDialog.setPositiveButton(
				"Allow", new AllowPermissionClickListener());
 
		
		// On pressing Don't Allow button the activity is closed
		alertDialog.setNegativeButton(
				"Don't Allow",new DenyPermissionClickListener());
 
		// Showing Alert Message
		alertDialog.create().show();
	}
	/**
	 * Looks up the six buttons in activity_main and points them all at this activity's onClick,
	 * which must run after setContentView.
	 */
	private void initialize_components() {
		more_app=findViewById(R.id.more_app);
		announce_on_call=findViewById(R.id.announce_on_call);
		announce_on_sms=findViewById(R.id.announce_on_sms);
		flash_on_call_sms=findViewById(R.id.flash_on_call_sms);
		tourch=findViewById(R.id.tourch);
		settings=findViewById(R.id.settings);
		announce_on_call.setOnClickListener(this);
		announce_on_sms.setOnClickListener(this);
		flash_on_call_sms.setOnClickListener(this);
		tourch.setOnClickListener(this);
		settings.setOnClickListener(this);
		more_app.setOnClickListener(this);

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_menu, menu);
		// The layout in actionbar_menu must contain menu_remove_ads, or item is null and
		// setVisible throws.
		MenuItem item = menu.findItem(R.id.menu_remove_ads);
		
		// Hides the remove-ads entry once SettingsPreferences reports it as removed, and shows it
		// otherwise; this runs again whenever the menu is invalidated.
		if (SettingsPreferences.isRemoveAds(MainActivity.this)) {
			item.setVisible(false);
		} else {
			item.setVisible(true);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every branch hands off to AppUtils with the stored context; ids not listed fall through
		// and the method still returns true, marking the item handled.
		switch (item.getItemId()) {
			case R.id.action_like:
				AppUtils.updateRateClicked(mContext);
				break;
			case R.id.privacy:
				AppUtils.launchUrl(mContext,
				                   "http://privacy.example");
				break;
			case R.id.menu_feedback:
				AppUtils.sendFeedbackByEmail(mContext);
				break;
			case R.id.menu_fb:
				AppUtils.launchUrl(mContext,
				                   "https://social.example/page");
				break;
			case R.id.more_appz:
				AppUtils.moreAppClicked(mContext);
				break;
		
		}
		return true;
	}
	
	/**
	 * Listens only for AppConstants.ACTION_REMOVE_ADS_PURCHASED.
	 */
	private void registerBroadcast() {
		mActionBroadcastReceiver = new ActionBrodcastListener();
		IntentFilter actionIntentFilter = new IntentFilter();
		actionIntentFilter
				.addAction(AppConstants.ACTION_REMOVE_ADS_PURCHASED);
		registerReceiver(mActionBroadcastReceiver, actionIntentFilter);
	}
	
	/**
	 * Inner (non-static) class so onReceive can reach MainActivity.this and mContext.
	 */
	public class ActionBrodcastListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("TEST", "onReceive");
			if (mContext != null) {
				if (action
						.equals(AppConstants.ACTION_REMOVE_ADS_PURCHASED)) {
					try {
						// Invalidating makes the system call onCreateOptionsMenu again, which
						// rereads isRemoveAds and hides the item after a purchase.
						ActivityCompat.invalidateOptionsMenu(MainActivity.this);
					} catch (Exception ex) {
					}
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterBroadcast();
	}
	
	/**
	 * Nulling the field makes a second call do nothing instead of unregistering twice.
	 */
	private void unRegisterBroadcast() {
		if (mActionBroadcastReceiver != null) {
			unregisterReceiver(mActionBroadcastReceiver);
			mActionBroadcastReceiver = null;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults)
	{
		// Each case reads only grantResults[0] because each request asks for one permission; an
		// empty array, as when the request is interrupted, counts as a denial. A grant reruns
		// marshmallow_permissions to move on, for example from contacts to phone state, while a
		// denial shows the alert.
		switch (requestCode) {
			
			case MY_PERMISSIONS_REQUEST_CAMERA:
			{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					marshmallow_permissions();
					
				} else
				{
					showSettingsAlert();
				}
				return;
			}
			case MY_PERMISSIONS_REQUEST_CONTACT:
			{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					marshmallow_permissions();
					
				} else
				{
					showSettingsAlert();
				}
				return;
			}
			
			case MY_PERMISSIONS_REQUEST_PHONE:
			{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					marshmallow_permissions();
					
				} else
				{
					showSettingsAlert();
				}
				return;
			}
			case MY_PERMISSIONS_REQUEST_RECIEVE_SMS:
			{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					marshmallow_permissions();
					
				} else
				{
					showSettingsAlert();
				}
				return;
			}
			
		}
	}
	/**
	 * Allow button: reruns the chain from the first missing permission.
	 */
	class AllowPermissionClickListener implements DialogInterface.OnClickListener{
       @Override
        public void onClick(DialogInterface dialogInterface,int i) {
		   marshmallow_permissions();
        }
    }
	
	/**
	 * Don't Allow button: closes this activity.
	 */
	class DenyPermissionClickListener implements DialogInterface.OnClickListener{
       @Override
        public void onClick(DialogInterface dialogInterface,int i) {
		   finish();
        }
    }

	@Override
	public void onClick(View view) {
		// Ids come from initialize_components; five open feature screens and more_app delegates to
		// AppUtils.
		switch (view.getId()){
			case R.id.announce_on_call:
				startActivity(new Intent(this, Announce_ONCALL.class));
				break;
			case R.id.announce_on_sms:
				startActivity(new Intent(this,Announce_sms.class));
				break;
			case R.id.flash_on_call_sms:
				startActivity(new Intent(this,Flash_ON_Call_SMS.class));
				break;
			case R.id.tourch:
				startActivity(new Intent(this,Tourch.class));
				break;
			case R.id.settings:
				startActivity(new Intent(this,AudioSettings.class));
				break;
			case R.id.more_app:
				AppUtils.moreAppClicked(this);
				break;

           
           
		}
	}
}
