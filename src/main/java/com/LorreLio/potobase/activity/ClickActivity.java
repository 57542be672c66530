/*
 * Opened from a push notification: it reports the pending push message's id to the server, cancels
 * all of this app's notifications, stamps the home config cache time and relaunches the app's
 * launcher activity, then finishes itself.
 */
package com.LorreLio.potobase.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.PushApi;
import com.LorreLio.potobase.config.HomeConfigCache;
import com.LorreLio.potobase.utils.AnalyticsTracker;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Has no layout; all of its work runs from onCreate through launchApp.
 */
public class ClickActivity extends AppCompatActivity {
    private AnalyticsTracker analytics;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        analytics = new AnalyticsTracker(this);

        launchApp ();
    }
    public void launchApp ()
    {
        Log.d ("[LOCALP]", "launch app start");
        Context context = getApplicationContext ();
        String pkgName = context.getPackageName ();

        // -- loop, find this message

        do {
            // pendingCount is used as the key into pushMessages. A count of zero or less, or no
            // entry for that key, skips reporting.
            if (PotoApplication.pendingCount <= 0) break;

            // -- check if this message is in cache

            if (PotoApplication.pushMessages.containsKey (
                    PotoApplication.pendingCount) == false) break;

            // -- push service

            HashMap <String, String> message =
                    PotoApplication.pushMessages.get (PotoApplication.pendingCount);
            // Only the first "message_id" entry is reported, because of the break after the
            // request.
            for (String key : message.keySet ()) {
                String value = message.get (key);
                if (key.equals ("message_id") == true) {
                    RESTfulFactory api = RESTfulFactory.getInstance ();
                    PushApi pushRequest = api.createJson (PushApi.class);

                    // The request is subscribed on the io scheduler and its result and errors are
                    // discarded; launchApp does not wait for it.
                    pushRequest.getPush (2, value)
                            .subscribeOn (Schedulers.io ())
                            .subscribe (new Subscriber <JSONObject>() {
                        @Override
                        public void onCompleted () {
                            // done
                        }

                        @Override
                        public void onError (Throwable e) {
                            // ignore error
                        }

                        @Override
                        public void onNext (JSONObject jsonObject) {
                            // handle response
                            handleResponse (jsonObject);
                        }

                        public void handleResponse (JSONObject o) {
                            // ignore response
                        }
                    });
                    break;
                }
            }
        } while (false);

        // -- clear all pending notification

        NotificationManager nm =
                (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the one that was
        // tapped.
        nm.cancelAll ();

        // Set to the current time on each launch through a notification.
        HomeConfigCache.timestamp = System.currentTimeMillis ();

        Intent launchIntent = context.getPackageManager ().getLaunchIntentForPackage (pkgName);
        // Brings an existing launcher instance to the top and clears activities above it instead
        // of stacking a new one.
        launchIntent.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity (launchIntent);

        Log.i ("[LOCALP]", "launch app end");
        analytics.logEvent ("event_name_clickactivity_launch");

        // Finishes right away, so this screen is never left in the back stack.
        finish ();
    }
}
