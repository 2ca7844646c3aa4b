/*
 * Hosts the main screen: a five-item footer swaps fragments into one content area and highlights
 * the chosen item, a banner reports connectivity changes, and a button opens NotificationActivity.
 * setFooterNavigation looks up the footer views into static fields, loads the Plan fragment and
 * wires the tab listeners; it runs once in onCreate and again half a second after the network
 * comes back. A NetworkStateReceiver registered on the application context drives
 * onNetworkAvailable and onNetworkUnavailable and is unregistered in onDestroy. The language
 * stored in UserSession is applied to the resources in onCreate, onStart and onResume.
 */
package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnenex.humanperform.Fragments.CustomerFragment;
import com.zalnenex.humanperform.Fragments.More;
import com.zalnenex.humanperform.Fragments.Plan;
import com.zalnenex.humanperform.Fragments.Schedule;
import com.zalnenex.humanperform.Fragments.ServiceFragament;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.NetworkStateReceiver;
import com.zalnenex.humanperform.Utils.UserSession;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NetworkStateReceiver.NetworkStateReceiverListener {
    private LinearLayout navLinear1, navLinear2, navLinear3, navLinear4, navLinear5;
    /**
     * Static, so they hold the views of the most recently created MainActivity and are reached
     * through the class name rather than an instance.
     */
    public static ImageView image1, image2, image3, image4, image5;
    public static TextView text1, text2, text3, text4, text5;
    private int NOTIFICATION_ID;
    private TextView status;
    /**
     * Banner layout shown on connectivity changes; both network callbacks find it again by id
     * before using it.
     */
    private LinearLayout intenet_status;
    private NetworkStateReceiver networkStateReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UserSession mSession = new UserSession(MainActivity.this);
        // Set after setContentView, so the layout just inflated keeps the text resolved under the
        // previous configuration.
        setLocale(mSession.getLanguageCode());
        // Must run before anything reads the static footer fields, which stay null until it does.
        setFooterNavigation();
        setNetworkStateReceiver();
        intenet_status = findViewById(R.id.intenet_status);
        status = findViewById(R.id.status);
        findViewById(R.id.notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NotificationActivity.class));
            }
        });
    }

    /**
     * Replaces whatever fragment is in the container with the given one; disallowAddToBackStack
     * means tab switches are not recorded, so back leaves the activity instead of returning to an
     * earlier tab. commit() throws IllegalStateException once state has been saved, which is why
     * the delayed rebuild checks isStateSaved first.
     */
    protected void replaceFragment(int contentFrame, Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(contentFrame, fragment, tag).disallowAddToBackStack().commit();
    }

    private void setFooterNavigation() {
        navLinear1 = findViewById(R.id.navLinear1);
        navLinear2 = findViewById(R.id.navLinear2);
        navLinear3 = findViewById(R.id.navLinear3);
        navLinear4 = findViewById(R.id.navLinear4);
        navLinear5 = findViewById(R.id.navLinear5);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        image5 = findViewById(R.id.image5);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);
        text5 = findViewById(R.id.text5);
        // Each call loads a new Plan, so calling this again resets the content to Plan while the
        // icons and label colors keep whichever tab was last highlighted.
        replaceFragment(R.id.fragmentLinearHome, new Plan(), "plan");
        // Every tab listener follows the same pattern: replace the content, give its own icon the
        // active drawable and the rest the plain one, and color its label red and the rest
        // gray_navigation. A new fragment is created on every tap, even for the tab already shown.
        navLinear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Plan plansList = new Plan();
                replaceFragment(R.id.fragmentLinearHome, plansList, "plan");
                MainActivity.image1.setImageResource(R.drawable.home_active);
                MainActivity.image2.setImageResource(R.drawable.hp);
                MainActivity.image3.setImageResource(R.drawable.schedule);
                MainActivity.image4.setImageResource(R.drawable.bookings);
                MainActivity.image5.setImageResource(R.drawable.more);
                MainActivity.text1.setTextColor(getResources().getColor(R.color.red));
                MainActivity.text2.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text3.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text4.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text5.setTextColor(getResources().getColor(R.color.gray_navigation));
            }
        });

        navLinear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceFragament service = new ServiceFragament();
                // The service and customer tabs share the tag "bookings", so a lookup by that tag
                // finds whichever of the two is showing.
                replaceFragment(R.id.fragmentLinearHome, service, "bookings");
                MainActivity.image1.setImageResource(R.drawable.home);
                MainActivity.image2.setImageResource(R.drawable.hp_active);
                MainActivity.image3.setImageResource(R.drawable.schedule);
                MainActivity.image4.setImageResource(R.drawable.bookings);
                MainActivity.image5.setImageResource(R.drawable.more);
                MainActivity.text1.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text2.setTextColor(getResources().getColor(R.color.red));
                MainActivity.text3.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text4.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text5.setTextColor(getResources().getColor(R.color.gray_navigation));
            }
        });

        navLinear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Schedule schedule = new Schedule();
                replaceFragment(R.id.fragmentLinearHome, schedule, "schedule");
                MainActivity.image1.setImageResource(R.drawable.home);
                MainActivity.image2.setImageResource(R.drawable.hp);
                MainActivity.image3.setImageResource(R.drawable.schedule_active);
                MainActivity.image4.setImageResource(R.drawable.bookings);
                MainActivity.image5.setImageResource(R.drawable.more);
                MainActivity.text1.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text2.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text3.setTextColor(getResources().getColor(R.color.red));
                MainActivity.text4.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text5.setTextColor(getResources().getColor(R.color.gray_navigation));
            }
        });

        navLinear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerFragment customerFragment = new CustomerFragment();
                replaceFragment(R.id.fragmentLinearHome, customerFragment, "bookings");
                MainActivity.image1.setImageResource(R.drawable.home);
                MainActivity.image2.setImageResource(R.drawable.hp);
                MainActivity.image3.setImageResource(R.drawable.schedule);
                MainActivity.image4.setImageResource(R.drawable.bookings_active);
                MainActivity.image5.setImageResource(R.drawable.more);
                MainActivity.text1.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text2.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text3.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text4.setTextColor(getResources().getColor(R.color.red));
                MainActivity.text5.setTextColor(getResources().getColor(R.color.gray_navigation));
            }
        });

        navLinear5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                More more = new More();
                replaceFragment(R.id.fragmentLinearHome, more, "more");
                MainActivity.image1.setImageResource(R.drawable.home);
                MainActivity.image2.setImageResource(R.drawable.hp);
                MainActivity.image3.setImageResource(R.drawable.schedule);
                MainActivity.image4.setImageResource(R.drawable.bookings);
                MainActivity.image5.setImageResource(R.drawable.more_active);
                MainActivity.text1.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text2.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text3.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text4.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text5.setTextColor(getResources().getColor(R.color.red));
            }
        });
    }

    private void setNetworkStateReceiver() {
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getApplicationContext().registerReceiver(networkStateReceiver, filter);
    }

    @Override
    public void onNetworkAvailable() {
        // Re-finds the banner and shows it in green with the reconnected message before the
        // delayed hide below.
        intenet_status = findViewById(R.id.intenet_status);
        status = findViewById(R.id.status);
        intenet_status.setVisibility(View.VISIBLE);
        intenet_status.setBackgroundColor(getResources().getColor(R.color.green));
        status.setText(R.string.we_back);
        // Handler() binds to the current thread's looper, which is the main thread for receivers
        // registered without a handler. After 500 ms the banner hides and, unless the activity has
        // been stopped or destroyed by then, the footer is rebuilt, which reloads the Plan tab.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                intenet_status.setVisibility(View.GONE);
                if (!getSupportFragmentManager().isStateSaved()) {
                    setFooterNavigation();
                }
            }
        }, 500);
    }

    @Override
    public void onNetworkUnavailable() {
        // Shows the banner in red with the no-internet message; it stays visible until
        // onNetworkAvailable hides it.
        intenet_status = findViewById(R.id.intenet_status);
        status = findViewById(R.id.status);
        intenet_status.setVisibility(View.VISIBLE);
        intenet_status.setBackgroundColor(getResources().getColor(R.color.red));
        status.setText(R.string.no_internet);
    }

    /**
     * Overwrites the locale in the shared Resources configuration, e.g. a stored code of "es"
     * makes later getString calls return Spanish resources where they exist; views already
     * inflated keep their text.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new UserSession reads the stored code each time, so a language changed on another
        // screen is applied when this activity returns to the foreground; the log appends -- after
        // the code so its end is visible.
        UserSession mUserSession = new UserSession(MainActivity.this);
        setLocale(mUserSession.getLanguageCode());
        Log.e("getLanguageCode", mUserSession.getLanguageCode() + "--");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart applies the same session value before onResume applies it again.
        UserSession mUserSession = new UserSession(MainActivity.this);
        setLocale(mUserSession.getLanguageCode());
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver added in onCreate on the application context; without it the
        // registration would stay with the application after this activity ends.
        getApplicationContext().unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }



}
