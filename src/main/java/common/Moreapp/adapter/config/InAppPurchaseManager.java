/*
 * Lazily created single instance that shows themed error dialogs and relays a purchase result
 * through a Handler. When the handler receives message 1, it drops queued copies of message 1,
 * broadcasts ACTION_REMOVE_ADS_PURCHASED using the context given to setContext, and posts message
 * 2 with a 100 ms delay. Message 2 and any other what value fall through handleMessage with no
 * action. setContext must be called before message 1 arrives, since the broadcast goes through
 * mContext.
 */
package common.Moreapp.adapter.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;

public class InAppPurchaseManager {

    private AlertDialog mErrorDialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the instance, so
     * the first getInstance call needs a thread with a Looper.
     */
    private Handler mHandler = new PurchaseMessageHandler();

    private boolean mIsBillingSetupSuccess;
    /**
     * Context
     */
    private Context mContext;

    public static volatile InAppPurchaseManager manager;

    private InAppPurchaseManager() {
        //cannot be instantiated from outside
    }

    public static InAppPurchaseManager getInstance() {
        if (manager == null) {
            manager = new InAppPurchaseManager();
        }

        return manager;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    @SuppressLint("ResourceType")
    public void showAlertDialog(Activity activity, String title, String message) {
        mErrorDialog = null;

        try {
            ContextThemeWrapper cw = null;
            // Devices at API 11 and above get the Holo light dialog theme; older ones get the
            // plain light no-title theme.
            if (Build.VERSION.SDK_INT >= 11) {
                cw = new android.view.ContextThemeWrapper(activity,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                cw = new android.view.ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(cw);
            builder.setMessage(message).setTitle(title);
            builder.setPositiveButton("Ok", new DismissDialogClickListener());
            mErrorDialog = builder.create();
            // Any exception while building or showing the dialog, for example from a finishing
            // activity, is swallowed and leaves mErrorDialog null.
            mErrorDialog.show();
        } catch (Exception e) {
        }
    }

    class PurchaseMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                // Dropping other pending 1 messages means a burst of them produces one broadcast.
                mHandler.removeMessages(1);
                mContext.sendBroadcast(new Intent(AppConstants.ACTION_REMOVE_ADS_PURCHASED));

                mHandler.sendEmptyMessageDelayed(2, 100);
            }
        }
    }

    boolean firstFlag = false;
    boolean secondFlag = false;
    boolean thirdFlag = false;
    boolean fourthFlag = false;
    boolean fifthFlag = false;
    boolean sixthFlag = false;

    class DismissDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

}
