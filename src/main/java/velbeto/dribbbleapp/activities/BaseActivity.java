package velbeto.dribbbleapp.activities;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.notifications.gcm.GcmRegisterIntentService;
import velbeto.dribbbleapp.queue.JobsHelper;
import velbeto.dribbbleapp.rest.ServiceConstants;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbbleapp.rest.service.auth.AuthService;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendConstants;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: the connection-lost flag, Google Play services, the day-limit notice and
 * the Dribbble OAuth redirect.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set while a connection-lost alert is shown, so only one is shown at a time.
     */
    protected boolean isConnectionLostAlertWasShown;

    /**
     * A 429 pauses the job queue and broadcasts code 3 or 4 with the delay until the limit resets:
     * the queue restarts after it, and code 4 also tells that today's limit is spent.
     */
    private final BroadcastReceiver mLimitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra(VelbetoBackendConstants.EXTRA_RESULT_CODE, -1);
            if (!intent.hasExtra(ServiceConstants.DELAY_BEFORE_NEXT_REQUEST)
                    || (code != VelbetoBackendConstants.REQUEST_ERROR_LIMIT_PER_MINUTE_ERROR
                    && code != VelbetoBackendConstants.REQUEST_ERROR_LIMIT_PER_DAY_ERROR)) {
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JobsHelper.getInstance().restartQueue();
                }
            }, Math.max(0, intent.getLongExtra(ServiceConstants.DELAY_BEFORE_NEXT_REQUEST, 0)));
            if (code == VelbetoBackendConstants.REQUEST_ERROR_LIMIT_PER_DAY_ERROR) {
                openScreenForDayLimitExceed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen started by the OAuth redirect; a recreated one has handled it already.
        if (savedInstanceState == null) {
            AuthService.getInstance().handleRedirect(getIntent());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(mLimitReceiver, new IntentFilter(VelbetoBackendConstants.ACTION_REQUEST_RESULT));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(mLimitReceiver);
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AuthService.getInstance().handleRedirect(intent);
    }

    public boolean isConnectionLostAlertWasShown() {
        return isConnectionLostAlertWasShown;
    }

    /**
     * Google Play services are taken as available. The GCM token is registered at the backend
     * until that has succeeded.
     */
    protected boolean checkGooglePlayServicesAvailable() {
        if (!UserService.getInstance().isGcmRegisterTokenWasSent()) {
            startService(new Intent(this, GcmRegisterIntentService.class));
        }
        return true;
    }

    /**
     * Tells that today's Dribbble request limit is spent.
     */
    protected void openScreenForDayLimitExceed() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.day_limit_exceeded)
                .setPositiveButton(R.string.ok_button, null)
                .show();
    }
}
