/*
 * Phone-side settings screen for the watch face. It builds a MaterialViewPager over a fixed
 * fragments array and keeps a Wearable GoogleApiClient connected between onStart and onStop. Once
 * the client is connected and the launching intent carried a peer id, it asks for the watch's
 * configuration in two independent ways: a getDataItem request, which is answered in onResult, and
 * WearUtils.fetchDataConfig. Each path fills defaults for absent keys, merges the map into the
 * shared UserConfiguration, and delivers it to fragments. Without a peer id, it shows a dialog
 * that cannot be cancelled.
 */
package fr.braratec.dotswatchface;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import fr.braratec.dotswatchface.fragment.MoreAppsRecyclerViewFragment;
import fr.braratec.dotswatchface.fragment.RecyclerViewFragment;
import fr.braratec.dotswatchface.fragment.SettingsRecyclerViewFragment;
import fr.braratec.dotswatchface.model.PageTab;
import fr.braratec.dotswatchface.tracking.DonateHelper;
import fr.braratec.dotswatchface.tracking.EventTracker;
import fr.braratec.watchfacelibrary.WearUtils;
import fr.braratec.watchfacelibrary.settings.SettingKey;
import fr.braratec.watchfacelibrary.settings.SettingTypes;
import fr.braratec.watchfacelibrary.settings.UserConfiguration;
import fr.braratec.watchfacelibrary.util.Logger;

import java.util.List;

public class DotsWatchfaceActivity
        extends AppCompatActivity
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {

    /**
     * Used here only to remember whether the version event has already been tracked.
     */
    private SharedPreferences preferences;

    /**
     * Indexed by PageTab ordinal: the adapter returns fragments[position] and requestConfig uses
     * PageTab.WATCHFACE_SETTINGS.ordinal(), so the order must match PageTab.
     */
    private RecyclerViewFragment[] fragments = {SettingsRecyclerViewFragment.newInstance(), MoreAppsRecyclerViewFragment.newInstance()};
    private GoogleApiClient apiClient; //to communicate with the data layer
    private String peerId; //unique id used in android wear and needed to address the watch face
    private Button donateButton;
    private View donateLayout;
    private MaterialViewPager viewPager;
    private Toolbar toolbar;
    private UserConfiguration configManager;
    private boolean configSent; // whether the configuration was already handed to a fragment
    /**
     * Last map from fetchDataConfig, already filled with defaults; stays null until that callback
     * runs, and sendConfigToFragment reads it.
     */
    private DataMap configMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        setTitle("");

        // preferences
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

        //get peer id of the connected device
        peerId = getIntent().getStringExtra("android.support.wearable.watchface.extra.PEER_ID");

        //initialize google api
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        // Starts from an empty DataMap; real values are merged in as each configuration response
        // arrives.
        configManager = new UserConfiguration(this, apiClient, new DataMap());

        initViews();
        setupDonateButton();
        setupViewPager();

        //track the opening of the app
        EventTracker.track(EventTracker.TrackerEvent.OPENED);

        //Send the version event (donate or free) only once
        if (!preferences.contains("send-analytics-version")) {
            // Only the presence of the key is checked and the stored false is never read, so this
            // event is tracked on the first launch only.
            EventTracker.track(getResources().getBoolean(R.bool.flavor_is_donate) ?
                    EventTracker.TrackerEvent.DONATE : EventTracker.TrackerEvent.FREE);

            preferences.edit()
                    .putBoolean("send-analytics-version", false)
                    .apply();
        }

    }

    private void initViews() {
        viewPager = findViewById(R.id.materialViewPager);
        donateLayout = findViewById(R.id.ll_donate);

        // The toolbar belongs to the pager's layout, so initViews must run before setupViewPager,
        // and before setupDonateButton for the donate views.
        toolbar = viewPager.getToolbar();
        donateButton = findViewById(R.id.btn_donate);
    }

    private void setupDonateButton() {
        //Enable the donate button if needed
        donateLayout.setVisibility(getResources().getBoolean(R.bool.flavor_config_show_donate) ? View.VISIBLE : View.GONE);
        donateButton.setOnClickListener(this);
    }

    private void setupViewPager() {
        // Without a toolbar, the support action bar is not set and the pager is still configured.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setHomeButtonEnabled(false);
            }
        }

        viewPager.getViewPager().setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                // The count comes from PageTab, so fragments must have at least PageTab.size()
                // entries or getItem fails with an index out of range.
                return PageTab.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PageTab.values()[position].getStringId());
            }
        });

        viewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
            @Override
            public HeaderDesign getHeaderDesign(int page) {

                // Pages map to PageTab by ordinal, so each page's header colour and icon come from
                // the matching enum constant.
                PageTab pageTab = PageTab.values()[page];

                return HeaderDesign.fromColorAndDrawable(
                        android.support.v4.content.ContextCompat.getColor(DotsWatchfaceActivity.this, pageTab.getColorId()),
                        android.support.v4.content.ContextCompat.getDrawable(DotsWatchfaceActivity.this, pageTab.getIconId()));
            }
        });

        // Sets the off-screen limit to the page count, so every page stays created and can receive
        // configuration while not visible.
        viewPager.getViewPager().setOffscreenPageLimit(viewPager.getViewPager().getAdapter().getCount());
        viewPager.getPagerTitleStrip().setViewPager(viewPager.getViewPager());

        View logo = findViewById(R.id.logo_white);
        if (logo != null) {
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the logo asks the pager to apply its header design again.
                    viewPager.notifyHeaderChanged();
                }
            });
        }

    }

    @Override
    protected void onStart() {
        Logger.logVerbose("DotsWatchfaceActivity", "onStart");
        super.onStart();

        // Paired with onStop, which disconnects the client, connected or still connecting.
        apiClient.connect(); //connect to the data layer

    }

    @Override
    protected void onStop() {
        Logger.logVerbose("DotsWatchfaceActivity", "onStop");
        // Disconnecting here also covers a client that is still connecting, so no callbacks arrive
        // after the activity stops.
        if (null != apiClient)
            apiClient.disconnect();

        super.onStop();
    }

    @Override
    public void onClick(View v) {

        // Only the donate button is registered with this listener, so other views never reach the
        // tracking.
        if (v.equals(donateButton)) {
            DonateHelper.startDonation(this);
            //track donate click
            EventTracker.track(EventTracker.TrackerEvent.ACTION_DONATE);
        }

    }

    //hands the received configuration to the given fragment, only once
    public void sendConfigToFragment(RecyclerViewFragment recyclerViewFragment) {
        // All three must hold: connected, a map already fetched, and no earlier delivery.
        // requestConfig's callback also sets configSent, so whichever delivery runs first is the
        // only one.
        if (apiClient.isConnected() && null != configMap && !configSent) {
            configSent = true;
            recyclerViewFragment.onDataReceived(configMap);
        }
    }


    /** GoogleApiClient.ConnectionCallbacks **/
    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.logVerbose("DotsWatchfaceActivity", "onConnected");
        // Without a peer id no watch can be addressed, so nothing is requested and the user is
        // told instead.
        if (null != peerId) {
            requestConfig();
            // Node discovery runs alongside the config request; the nodes list only reaches
            // configManager when the callback fires.
            WearUtils.fetchConnectedNodes(apiClient, new WearUtils.NodesCallback() {
                @Override
                public void onNodes(List<Node> nodes) {
                    configManager.setNodes(nodes);
                }
            });
        } else {
            showNoDeviceDialog();
        }
    }

    private void requestConfig() {
        // we get the current config
        Uri uri = new Uri.Builder()
                .scheme("wear")
                .path("/dotswatchface/config")
                .authority(peerId)
                .build();

        // retrieve the config
        Wearable.DataApi.getDataItem(apiClient, uri).setResultCallback(this);

        // A second fetch that is independent of getDataItem; its callback and onResult may run in
        // either order, and both merge into configManager.
        WearUtils.fetchDataConfig(apiClient, new WearUtils.DataMapCallback() {
            @Override
            public void onDataMap(DataMap conf) {

                // Defaults are filled before merging, so configManager and the settings fragment
                // see a value for every key that has a default.
                fillMissingDefaults(conf);
                configManager.mergeDataMap(conf);

                configMap = conf;
                if (!configSent) {
                    configSent = true;
                    // Only the settings page gets this map, and only when configSent was not
                    // already set by sendConfigToFragment or an earlier callback.
                    fragments[PageTab.WATCHFACE_SETTINGS.ordinal()].onDataReceived(conf);
                }

            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /** GoogleApiClient.OnConnectionFailedListener **/
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /** ResultCallback **/
    @Override
    public void onResult(Result result) {
        // The cast holds because this activity is registered as a result callback only for the
        // getDataItem request.
        handleDataItemResult((DataApi.DataItemResult) result);
    }

    public void handleDataItemResult(DataApi.DataItemResult result) {
        Logger.logVerbose("DotsWatchfaceActivity", "onResult");
        // A missing status returns early: nothing is filled in, pushed back or delivered.
        if (null == result.getStatus())
            return;


        DataMap conf = null;
        // A successful status can still come with no data item, for example when the watch has not
        // stored one yet.
        if (result.getStatus().isSuccess() && null != result.getDataItem()) {
            final DataMapItem item = DataMapItem.fromDataItem(result.getDataItem());
            if (null != item.getDataMap())
                conf = item.getDataMap();
        }
        // A failed status, a watch that has stored no configuration yet, or a missing map becomes
        // an empty map that receives every default.
        if (null == conf)
            conf = new DataMap();


        // Example: an empty map from a watch with no stored item gets a default for each
        // SettingKey that has one, and that map is what is pushed back.
        fillMissingDefaults(conf);

        //We send it back to the watchface so that the default values get inserted.
        WearUtils.putConfig(apiClient, conf);

        //Also send the loaded information to the fragments to make the UI synchronized with it
        for (RecyclerViewFragment fragment : fragments) {
            // Unlike the fetchDataConfig path, this sends to every fragment and neither checks nor
            // sets configSent.
            fragment.onDataReceived(conf);
        }
        // Merged after the push and fragment delivery, so configManager ends up holding the same
        // defaults the watch receives.
        configManager.mergeDataMap(conf);
        Logger.logVvVerbose("DotsWatchfaceActivity", "Actual configuration is : " + configManager.toString());
    }

    public UserConfiguration getConfigManager() {
        return configManager;
    }

    /**
     * Adds a value for each SettingKey whose data key is absent and leaves present keys untouched;
     * how the default is derived depends on the key's type.
     */
    private void fillMissingDefaults(DataMap conf) {
        // checks if default values should be set...
        for (SettingKey key : SettingKey.values()) {
            if (!conf.containsKey(key.getDataKey())) {
                Logger.logDebug("DotsWatchfaceActivity", "setDefaultValuesForMissingConfigKeys.key=" + key.getDataKey());
                // sets default values for these entries
                if (key.getType() == SettingTypes.ValueType.COLOR)
                    conf.putInt(key.getDataKey(), android.support.v4.content.ContextCompat.getColor(this, key.getDefaultValue()));
                else if (key.getType() == SettingTypes.ValueType.INNER) {
                    // INNER keys are not resource lookups: two get literal constants, the watch
                    // battery key takes its raw default value, and the phone battery key reads the
                    // current level.
                    if (key == SettingKey.WEAR_FORMAT_SETTING)
                        conf.putInt(key.getDataKey(), 0);
                    else if (key == SettingKey.WEAR_DIMENSION_SETTING)
                        conf.putInt(key.getDataKey(), 400);
                    else if (key == SettingKey.WEAR_BATTERY_LEVEL)
                        conf.putInt(key.getDataKey(), key.getDefaultValue());
                    else if (key == SettingKey.MOBILE_BATTERY_LEVEL) {
                        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last
                        // sticky battery intent without registering anything.
                        Intent batteryStatus = registerReceiver(null, ifilter);

                        // If no sticky intent is available, the phone battery key stays absent.
                        if (batteryStatus != null) {
                            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
                            // Converts to a percentage with integer division; for example, level
                            // 45 with scale 50 gives 45 * 100 / 50 = 90.
                            level = level * 100 / scale;

                            conf.putInt(key.getDataKey(), level);
                        }
                    }
                } else if (key.getType() == SettingTypes.ValueType.APPLICATIONS)
                    conf.putStringArray(key.getDataKey(), new String[]{});
                else if (key.getType() == SettingTypes.ValueType.APPLICATION)
                    conf.putString(key.getDataKey(), getResources().getString(key.getDefaultValue()));
                else {
                    // Other types read an integer resource, but only when the default id is
                    // positive; a key whose default is 0 stays absent.
                    if (key.getDefaultValue() > 0)
                        conf.putInt(key.getDataKey(), getResources().getInteger(key.getDefaultValue()));
                }
            }
        }
    }

    private void showNoDeviceDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        String title = getResources().getString(R.string.title_no_device_connected);
        String okButton = getResources().getString(R.string.ok_no_device_connected);

        // Because the dialog cannot be cancelled, only the button closes it; its handler adds
        // nothing beyond the dialog's own dismissal.
        builder.setTitle(title)
                .setCancelable(false)
                .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

}
