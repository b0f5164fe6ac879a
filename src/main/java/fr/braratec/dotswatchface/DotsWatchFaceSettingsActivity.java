/*
 * Hosts the watch face settings screen. It connects a Wearable API client, fetches the stored
 * configuration data map, and only then wraps it in a UserConfiguration, builds parallel key/value
 * lists and attaches a one-row grid pager with a dots indicator. The pager adapter turns each
 * SettingsGroup into a column and caches one SettingsFragment per group. Picker activities return
 * their choice through onActivityResult, which writes it into the configuration, pushes it into
 * the cached GENERAL fragment and saves. The client connects in onStart and disconnects in onStop.
 */
package fr.braratec.dotswatchface;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import fr.braratec.dotswatchface.adapter.SettingsFragment;
import fr.braratec.dotswatchface.adapter.SettingsGroup;
import fr.braratec.watchfacelibrary.WearUtils;
import fr.braratec.watchfacelibrary.settings.SettingKey;
import fr.braratec.watchfacelibrary.settings.UserConfiguration;
import fr.braratec.watchfacelibrary.util.Logger;
import fr.braratec.watchfacelibrary.util.PackagesUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DotsWatchFaceSettingsActivity extends FragmentActivity {
  // PRIVATE members
  private GoogleApiClient apiClient;
  private GridViewPager pager;
  private DotsPageIndicator dotsIndicator;
  private SettingsPagerAdapter pagerAdapter;
  /**
   * One fragment per settings group, filled lazily by the pager adapter so the same instance is
   * reused and can be updated from onActivityResult.
   */
  private HashMap<SettingsGroup, SettingsFragment> fragmentCache;
  /**
   * Null until the first data map arrives after connection; onActivityResult and getSettings both
   * read it.
   */
  private UserConfiguration settings;

  // setting values/keys lists
  private ArrayList<Object> settingValues;
  /**
   * Parallel to settingValues: position i of each list describes the same setting, so an entry
   * added to one must go at the same position in the other.
   */
  private ArrayList<SettingKey> settingKeys;

  // LIFECYCLE methods
  @Override
  public void onCreate(final Bundle state) {
    Logger.logVerbose("DWFSettingsActivity", "onCreate");
    super.onCreate(state);

    //final to be used inside inner classes
    final DotsWatchFaceSettingsActivity activity = this;

    activity.setContentView(R.layout.settings_pager_layout);

    fragmentCache = new HashMap<>(SettingsGroup.values().length);

    activity.pager = activity.findViewById(R.id.settings_pager);

    // The client is only built here; onStart connects it afterwards, and the callbacks below fire
    // once that connection succeeds.
    activity.apiClient = new GoogleApiClient.Builder(activity)
        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
          @Override
          public void onConnected(final Bundle hint) {
            Logger.logVerbose("DWFSettingsActivity", "onConnected: " + hint);

            // Reads the saved configuration asynchronously; everything that needs the settings
            // waits for this callback, so the pager stays empty until the data map arrives.
            WearUtils.fetchDataConfig(activity.apiClient, new WearUtils.DataMapCallback() {
              @Override
              public void onDataMap(final DataMap dataMap) {
                activity.settings = new UserConfiguration(activity, activity.apiClient, dataMap);

                // init values list
                initSettingValues();

                activity.pagerAdapter = new SettingsPagerAdapter(getFragmentManager());
                activity.pager.setAdapter(activity.pagerAdapter);
                activity.dotsIndicator = activity.findViewById(R.id.dots_page_indicator);
                // Links the dots to the pager so they follow the current column; bringToFront
                // keeps them drawn above the pages, and disabling the idle fade keeps them
                // visible.
                activity.dotsIndicator.setPager(activity.pager);
                activity.dotsIndicator.bringToFront();
                activity.dotsIndicator.setDotFadeWhenIdle(false);
              }
            });
          }

          @Override
          public void onConnectionSuspended(final int cause) {
            Logger.logVerbose("DWFSettingsActivity", "onConnectionSuspended: " + cause);
          }
        })
        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
          @Override
          public void onConnectionFailed(final ConnectionResult result) {
            Logger.logVerbose("DWFSettingsActivity", "onConnectionFailed: " + result);
          }
        })
        .addApi(Wearable.API)
        .build();
  }

  // PRIVATE methods
  private void initSettingValues() {
    // Values are kept in a form the fragment can show: colours and date format as returned, enums
    // as their ordinal, booleans as 1 for true and 0 for false.
    settingValues = new ArrayList<>();
    settingValues.add(settings.getBrightColor());
    settingValues.add(settings.getNormalColor());
    settingValues.add(settings.getDotStyle().ordinal());
    settingValues.add(settings.getMatrixDensity().ordinal());
    settingValues.add(settings.getBatteryStyle().ordinal());
    settingValues.add(settings.isNumericalBattery() ? 1 : 0);
    settingValues.add(settings.isGlowEnabled() ? 1 : 0);
    settingValues.add(settings.getClockFormat().ordinal());
    settingValues.add(settings.isDateEnabled() ? 1 : 0);
    settingValues.add(settings.getDateFormat());
    settingValues.add(settings.getDatePosition().ordinal());
    settingValues.add(settings.isAlwaysOnEnabled() ? 1 : 0);
    settingValues.add(settings.getApplication());

    // Same order as settingValues above; for example index 2 pairs DOT_STYLE_SETTING with the dot
    // style ordinal.
    settingKeys = new ArrayList<>();
    settingKeys.add(SettingKey.BRIGHT_COLOR_SETTING);
    settingKeys.add(SettingKey.NORMAL_COLOR_SETTING);
    settingKeys.add(SettingKey.DOT_STYLE_SETTING);
    settingKeys.add(SettingKey.MATRIX_DENSITY_SETTING);
    settingKeys.add(SettingKey.BATTERY_STYLE_SETTING);
    settingKeys.add(SettingKey.ENABLE_NUMERICAL_BATTERY);
    settingKeys.add(SettingKey.ENABLE_GLOW_SETTING);
    settingKeys.add(SettingKey.ENABLE_24_FORMAT_SETTING);
    settingKeys.add(SettingKey.ENABLE_DATE_SETTING);
    settingKeys.add(SettingKey.DATE_FORMAT_SETTING);
    settingKeys.add(SettingKey.DATE_POSITION_SETTING);
    settingKeys.add(SettingKey.ENABLE_ALWAYS_ON);
    settingKeys.add(SettingKey.TAPSFORAPP_APP_SETTING);
  }

  // OVERRIDE methods
  @Override
  protected void onStart() {
    super.onStart();
    // Each connect fires onConnected again, so every restart fetches the data again and rebuilds
    // the settings, lists and adapter.
    apiClient.connect();
  }

  @Override
  protected void onStop() {
    // A client still connecting is disconnected too, so it does not connect after the screen
    // is left.
    if (apiClient != null) {
      apiClient.disconnect();
    }
    super.onStop();
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    Logger.logVvVerbose("DWFSettingsActivity", "onActivityResult.requestCode="+requestCode+", resultCode="+resultCode);

    // get the chosen value
    if (resultCode == RESULT_OK) {

      // Only a RESULT_OK choice is applied; a cancelled picker leaves the settings untouched and
      // nothing is saved.
      switch (requestCode) {

        case 1000: {
          // Each case reads the picker's extra (0 if absent), stores it in the configuration, then
          // pushes the same value into the GENERAL fragment at that setting's index so the page
          // shows it without being rebuilt.
          int brightColor = data.getIntExtra("extra.picked_color", 0);
          settings.setBrightColor(brightColor);
          ((SettingsFragment) pagerAdapter.getFragment(1, SettingsGroup.GENERAL.ordinal()))
              .updateSettingValue(SettingKey.BRIGHT_COLOR_SETTING.getIndexOnSettings(), brightColor);
          break;
        }

        case 1001: {
          int normalColor = data.getIntExtra("extra.picked_color", 0);
          settings.setNormalColor(normalColor);
          ((SettingsFragment) pagerAdapter.getFragment(1, SettingsGroup.GENERAL.ordinal()))
              .updateSettingValue(SettingKey.NORMAL_COLOR_SETTING.getIndexOnSettings(), normalColor);
          break;
        }

        case 1002: {
          // The picker returns an ordinal; values()[dotStyle] maps it back, so 0 gives the first
          // DotStyle constant.
          int dotStyle = data.getIntExtra("extra.picked_dimen", 0);
          settings.setDotStyle(UserConfiguration.DotStyle.values()[dotStyle]);
          ((SettingsFragment) pagerAdapter.getFragment(1, SettingsGroup.GENERAL.ordinal()))
              .updateSettingValue(SettingKey.DOT_STYLE_SETTING.getIndexOnSettings(), dotStyle);
          break;
        }

        case 1005: {
          int matrixDensity = data.getIntExtra("extra.picked_dimen", 0);
          settings.setMatrixDensity(UserConfiguration.MatrixDensity.values()[matrixDensity]);
          ((SettingsFragment) pagerAdapter.getFragment(1, SettingsGroup.GENERAL.ordinal()))
              .updateSettingValue(SettingKey.MATRIX_DENSITY_SETTING.getIndexOnSettings(), matrixDensity);
          break;
        }

        case 1008: {
          int batteryStyle = data.getIntExtra("extra.picked_dimen", 0);
          settings.setBatteryStyle(UserConfiguration.BatteryStyle.values()[batteryStyle]);
          ((SettingsFragment) pagerAdapter.getFragment(1, SettingsGroup.GENERAL.ordinal()))
              .updateSettingValue(SettingKey.BATTERY_STYLE_SETTING.getIndexOnSettings(), batteryStyle);
          break;
        }

        case 1009: {
          int dateFormat = data.getIntExtra("extra.picked_date_format", 0);
          settings.setDateFormat(dateFormat);
          ((SettingsFragment) pagerAdapter.getFragment(1, SettingsGroup.GENERAL.ordinal()))
              .updateSettingValue(SettingKey.DATE_FORMAT_SETTING.getIndexOnSettings(), dateFormat);
          break;
        }

        case 1010: {
          int datePosition = data.getIntExtra("extra.picked_dimen", 0);
          settings.setDatePosition(UserConfiguration.DatePosition.values()[datePosition]);
          ((SettingsFragment) pagerAdapter.getFragment(1, SettingsGroup.GENERAL.ordinal()))
              .updateSettingValue(SettingKey.DATE_POSITION_SETTING.getIndexOnSettings(), datePosition);
          break;
        }

        case 1004: {
          String application = data.getStringExtra("extra.picked_application");
          // Only the name comes back from the picker, so the Application is rebuilt from that name
          // with null for the other two arguments; the fragment gets the plain name string.
          settings.setApplication(new PackagesUtils.Application(null, application, null));
          ((SettingsFragment) pagerAdapter.getFragment(1, SettingsGroup.GENERAL.ordinal()))
              .updateSettingValue(SettingKey.TAPSFORAPP_APP_SETTING.getIndexOnSettings(), application);
          break;
        }

        default:
          break;
      }
      // Saved once after whichever case ran, including request codes that matched no case.
      settings.save();
    }
  }

  // NESTED classes
  private class SettingsPagerAdapter extends FragmentGridPagerAdapter {

    SettingsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getFragment(int row, int col) {
      Logger.logVerbose("DWFSettingsActivity", "getFragment.row = " + row + ", col = " + col);
      // find the settings group of the column
      SettingsGroup page = SettingsGroup.values()[col];

      Fragment fragment = null;

      // search in cache or create it
      if (fragmentCache.containsKey(page)) {
        fragment = fragmentCache.get(page);
      } else {
        // Only GENERAL builds a fragment; any other group yields null and is not cached, so it is
        // looked up again on each call.
        switch (page) {
          case GENERAL:
            // Needs settingKeys and settingValues already filled, which holds because the adapter
            // is created only after initSettingValues.
            fragment = SettingsFragment.newInstance(page, settingKeys, settingValues);
            break;
          default:
            break;
        }

        // update cache if created fragment
        if (fragment != null) {
          fragmentCache.put(page, (SettingsFragment) fragment);
        }
      }
      return fragment;
    }

    @Override
    public int getRowCount() {
      // A single row whose columns are the settings groups, one page per group.
      return 1;
    }

    @Override
    public int getColumnCount(int row) {
      return SettingsGroup.values().length;
    }
  }

  // GETTERS methods
  public GoogleApiClient getApiClient() {
    return this.apiClient;
  }

  /**
   * Null until the configuration data map has arrived.
   */
  public UserConfiguration getSettings() {
    return this.settings;
  }

}
