/*
 * Keeps the watch face's settings in a Wearable DataMap and offers typed getters and setters keyed
 * by SettingKey. Getters fall back to each key's default when the map lacks an entry, resolving it
 * by kind: colors through ContextCompat, enum and flag settings through integer resources, the
 * application through a string resource. Enum settings are stored as ordinals and decoded through
 * values(), so the order of each enum's constants is part of the stored format. Message-sending
 * setters need setNodes called first, for instance with the list from
 * WearUtils.fetchConnectedNodes, and a connected client; otherwise nothing leaves the device.
 */
package fr.braratec.watchfacelibrary.settings;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;

import fr.braratec.watchfacelibrary.R;
import fr.braratec.watchfacelibrary.WearUtils;
import fr.braratec.watchfacelibrary.util.PackagesUtils;

import java.util.List;

/**
 * Reads come from the DataMap held here. The two-argument setters leave that map alone: each sends
 * a one-key message to the current nodes, and the change only shows up in the getters once an
 * updated map is merged in. The one-argument setters write into the held map, and save() puts it
 * into the data layer.
 */
public class UserConfiguration
{
    /**
     * Null until setNodes is called, in which case sendMessage sends nothing.
     */
    private List<Node>      nodes;
    private Context         context;
    /**
     * Taken from the context once, at construction.
     */
    private Resources       resources;
    private GoogleApiClient client;
    /**
     * getDataMap returns this same instance, so a caller's changes to it show up in the getters
     * here.
     */
    private DataMap         dataMap;

    /**
     * Called through this() from the public constructor.
     */
    private UserConfiguration(){}

    /**
     * The context must be non-null because getResources is called on it at once, and dataMap must
     * be non-null since every getter and mergeDataMap dereference it.
     */
    public UserConfiguration(Context context, GoogleApiClient client, DataMap dataMap)
    {
        this();

        this.context = context;
        this.resources = context.getResources();
        this.client = client;
        this.dataMap = dataMap;
    }

    public void setNodes(List<Node> nodes)
    {
        this.nodes = nodes;
    }

    public void mergeDataMap(DataMap dataMap)
    {
        // Keys present in the incoming map overwrite the held ones and the rest stay; merging
        // {DOT_STYLE: 1} changes only the dot style.
        this.dataMap.putAll(dataMap);
    }

    public DataMap getDataMap()
    {
        return this.dataMap;
    }

    public void save()
    {
        // Puts the whole held map, replacing the stored item; the outcome is only logged.
        WearUtils.putConfig(this.client, this.dataMap);
    }

    // -------------------------------------------------------------------------------------------------
    // Send messages
    // -------------------------------------------------------------------------------------------------

    private void sendIntMessage(String path, String key, int value)
    {
        // A fresh one-entry map serialized to bytes; a receiver can rebuild it with
        // DataMap.fromByteArray.
        DataMap dataMap = new DataMap();
        dataMap.putInt(key, value);

        WearUtils.sendMessage(this.nodes, this.client, path, dataMap.toByteArray());
    }

    private void sendStringMessage(String path, String key, String value)
    {
        DataMap dataMap = new DataMap();
        dataMap.putString(key, value);

        WearUtils.sendMessage(this.nodes, this.client, path, dataMap.toByteArray());
    }

    // -------------------------------------------------------------------------------------------------
    // Inner
    // -------------------------------------------------------------------------------------------------

    private int getWearDimension()
    {
        // Falls back to the raw default 0 from SettingKey.
        return dataMap.getInt(SettingKey.WEAR_DIMENSION_SETTING.getDataKey(), SettingKey.WEAR_DIMENSION_SETTING.getDefaultValue());
    }

    public void setWearDimension(int dimension)
    {
        dataMap.putInt(SettingKey.WEAR_DIMENSION_SETTING.getDataKey(), dimension);
    }

    private boolean isWearFormatRound()
    {
        // Any stored value other than 1, including the default 0, reads as not round.
        return dataMap.getInt(SettingKey.WEAR_FORMAT_SETTING.getDataKey(), SettingKey.WEAR_FORMAT_SETTING.getDefaultValue()) == 1;
    }

    public void setWearFormatRound(boolean round)
    {
        dataMap.putInt(SettingKey.WEAR_FORMAT_SETTING.getDataKey(), round ? 1 : 0);
    }

    public String[] getApplications()
    {
        // No fallback is given, so a missing entry comes back however DataMap.getStringArray
        // reports it.
        return dataMap.getStringArray(SettingKey.AVAILABLE_APPLICATIONS.getDataKey());
    }

    public int getWearBatteryLevel()
    {
        // Falls back to the raw level 100, not a resource.
        return dataMap.getInt(SettingKey.WEAR_BATTERY_LEVEL.getDataKey(), SettingKey.WEAR_BATTERY_LEVEL.getDefaultValue());
    }

    public void setWearBatteryLevel(int level)
    {
        dataMap.putInt(SettingKey.WEAR_BATTERY_LEVEL.getDataKey(), level);
    }

    public int getMobileBatteryLevel()
    {
        // There is no setter for this in the class; the value arrives through mergeDataMap or
        // through the map handed out by getDataMap.
        return dataMap.getInt(SettingKey.MOBILE_BATTERY_LEVEL.getDataKey(), SettingKey.MOBILE_BATTERY_LEVEL.getDefaultValue());
    }

    // -------------------------------------------------------------------------------------------------
    // Colors
    // -------------------------------------------------------------------------------------------------

    public int getBrightColor()
    {
        // The fallback resource is turned into a color on every call, even when the key is
        // present.
        return dataMap.getInt(SettingKey.BRIGHT_COLOR_SETTING.getDataKey(), ContextCompat.getColor(context, SettingKey.BRIGHT_COLOR_SETTING.getDefaultValue()));
    }

    public void setBrightColor(String path, int color)
    {
        // The path is chosen by the caller and sent with a one-key map holding the color.
        sendIntMessage(path, SettingKey.BRIGHT_COLOR_SETTING.getDataKey(), color);
    }

    public void setBrightColor(int color)
    {
        dataMap.putInt(SettingKey.BRIGHT_COLOR_SETTING.getDataKey(), color);
    }

    public int getNormalColor()
    {
        return dataMap.getInt(SettingKey.NORMAL_COLOR_SETTING.getDataKey(), ContextCompat.getColor(context, SettingKey.NORMAL_COLOR_SETTING.getDefaultValue()));
    }

    public void setNormalColor(String path, int color)
    {
        sendIntMessage(path, SettingKey.NORMAL_COLOR_SETTING.getDataKey(), color);
    }

    public void setNormalColor(int color)
    {
        dataMap.putInt(SettingKey.NORMAL_COLOR_SETTING.getDataKey(), color);
    }

    // -------------------------------------------------------------------------------------------------
    // Dot style
    // -------------------------------------------------------------------------------------------------

    public DotStyle getDotStyle()
    {
        // The stored int indexes DotStyle.values(): 0 gives SQUARE and 1 gives CIRCLE; any other
        // value throws ArrayIndexOutOfBoundsException.
        return DotStyle.values()[dataMap.getInt(SettingKey.DOT_STYLE_SETTING.getDataKey(), resources.getInteger(SettingKey.DOT_STYLE_SETTING.getDefaultValue()))];
    }

    public void setDotStyle(String path, final DotStyle dotStyle)
    {
        sendIntMessage(path, SettingKey.DOT_STYLE_SETTING.getDataKey(), dotStyle.ordinal());
    }

    public void setDotStyle(final DotStyle dotStyle)
    {
        dataMap.putInt(SettingKey.DOT_STYLE_SETTING.getDataKey(), dotStyle.ordinal());
    }

    /**
     * Stored by ordinal, so reordering the constants changes what saved values mean.
     */
    public enum DotStyle
    {
        SQUARE,
        CIRCLE
    }

    // -------------------------------------------------------------------------------------------------
    // Battery style
    // -------------------------------------------------------------------------------------------------

    public BatteryStyle getBatteryStyle()
    {
        // 0 gives CIRCLE, 1 LINE and 2 NONE; any other value throws
        // ArrayIndexOutOfBoundsException.
        return BatteryStyle.values()[dataMap.getInt(SettingKey.BATTERY_STYLE_SETTING.getDataKey(), resources.getInteger(SettingKey.BATTERY_STYLE_SETTING.getDefaultValue()))];
    }

    public void setBatteryStyle(String path, final BatteryStyle batteryStyle)
    {
        sendIntMessage(path, SettingKey.BATTERY_STYLE_SETTING.getDataKey(), batteryStyle.ordinal());
    }

    public void setBatteryStyle(final BatteryStyle batteryStyle)
    {
        dataMap.putInt(SettingKey.BATTERY_STYLE_SETTING.getDataKey(), batteryStyle.ordinal());
    }

    public enum BatteryStyle
    {
        CIRCLE,
        LINE,
        NONE
    }

    // -------------------------------------------------------------------------------------------------
    // Global visual
    // -------------------------------------------------------------------------------------------------

    public boolean isGlowEnabled()
    {
        // Only 1 means enabled; any other stored value reads as off.
        return dataMap.getInt(SettingKey.ENABLE_GLOW_SETTING.getDataKey(), resources.getInteger(SettingKey.ENABLE_GLOW_SETTING.getDefaultValue())) == 1;
    }

    /**
     * The int goes out as is, so a caller must send 1 for the getter to read the glow as enabled.
     */
    public void setGlowEnabled(String path, final int glow)
    {
        sendIntMessage(path, SettingKey.ENABLE_GLOW_SETTING.getDataKey(), glow);
    }

    public boolean isNumericalBattery()
    {
        return dataMap.getInt(SettingKey.ENABLE_NUMERICAL_BATTERY.getDataKey(), resources.getInteger(SettingKey.ENABLE_NUMERICAL_BATTERY.getDefaultValue())) == 1;
    }

    public void setNumericalBattery(String path, final int numericalBattery)
    {
        sendIntMessage(path, SettingKey.ENABLE_NUMERICAL_BATTERY.getDataKey(), numericalBattery);
    }

    public boolean isAlwaysOnEnabled()
    {
        return dataMap.getInt(SettingKey.ENABLE_ALWAYS_ON.getDataKey(), resources.getInteger(SettingKey.ENABLE_ALWAYS_ON.getDefaultValue())) == 1;
    }

    public void setAlwaysOn(String path, final int alwaysOn)
    {
        sendIntMessage(path, SettingKey.ENABLE_ALWAYS_ON.getDataKey(), alwaysOn);
    }

    // -------------------------------------------------------------------------------------------------
    // Format 24h
    // -------------------------------------------------------------------------------------------------

    public ClockFormat getClockFormat()
    {
        // The ordinal sits under the ENABLE_24_FORMAT key, so an enabled flag of 1 gives
        // FORMAT_24_HOURS and 0 gives FORMAT_12_HOURS.
        return ClockFormat.values()[dataMap.getInt(SettingKey.ENABLE_24_FORMAT_SETTING.getDataKey(), resources.getInteger(SettingKey.ENABLE_24_FORMAT_SETTING.getDefaultValue()))];
    }

    public void setClockFormat(String path, final ClockFormat clockFormat)
    {
        sendIntMessage(path, SettingKey.ENABLE_24_FORMAT_SETTING.getDataKey(), clockFormat.ordinal());
    }

    public enum ClockFormat
    {
        FORMAT_12_HOURS,
        FORMAT_24_HOURS
    }

    // -------------------------------------------------------------------------------------------------
    // Date
    // -------------------------------------------------------------------------------------------------

    public boolean isDateEnabled()
    {
        return dataMap.getInt(SettingKey.ENABLE_DATE_SETTING.getDataKey(), resources.getInteger(SettingKey.ENABLE_DATE_SETTING.getDefaultValue())) == 1;
    }

    public void setDateEnabled(String path, final int dateEnabled)
    {
        sendIntMessage(path, SettingKey.ENABLE_DATE_SETTING.getDataKey(), dateEnabled);
    }

    /**
     * Returned as a raw int with no enum lookup, so any value passes through.
     */
    public int getDateFormat()
    {
        return dataMap.getInt(SettingKey.DATE_FORMAT_SETTING.getDataKey(), resources.getInteger(SettingKey.DATE_FORMAT_SETTING.getDefaultValue()));
    }

    public void setDateFormat(String path, final int dateFormat)
    {
        sendIntMessage(path, SettingKey.DATE_FORMAT_SETTING.getDataKey(), dateFormat);
    }

    public void setDateFormat(final int dateFormat)
    {
        dataMap.putInt(SettingKey.DATE_FORMAT_SETTING.getDataKey(), dateFormat);
    }

    // -------------------------------------------------------------------------------------------------
    // Date position
    // -------------------------------------------------------------------------------------------------

    public DatePosition getDatePosition()
    {
        return DatePosition.values()[dataMap.getInt(SettingKey.DATE_POSITION_SETTING.getDataKey(), resources.getInteger(SettingKey.DATE_POSITION_SETTING.getDefaultValue()))];
    }

    public void setDatePosition(String path, final DatePosition datePosition)
    {
        sendIntMessage(path, SettingKey.DATE_POSITION_SETTING.getDataKey(), datePosition.ordinal());
    }

    public void setDatePosition(final DatePosition datePosition)
    {
        dataMap.putInt(SettingKey.DATE_POSITION_SETTING.getDataKey(), datePosition.ordinal());
    }

    public enum DatePosition
    {
        ABOVE_CLOCK,
        BELOW_CLOCK
    }
    // -------------------------------------------------------------------------------------------------
    // Application
    // -------------------------------------------------------------------------------------------------

    public String getApplication()
    {
        // If the key is present with an empty string, the empty string is returned and the default
        // is not used.
        return dataMap.getString(SettingKey.TAPSFORAPP_APP_SETTING.getDataKey(), resources.getString(SettingKey.TAPSFORAPP_APP_SETTING.getDefaultValue()));
    }

    public void setApplication(String path, final PackagesUtils.Application application)
    {
        // A null application is sent as an empty string.
        sendStringMessage(path, SettingKey.TAPSFORAPP_APP_SETTING.getDataKey(), (null!=application)? application.getName() : "");
    }

    public void setApplication(final PackagesUtils.Application application)
    {
        dataMap.putString(SettingKey.TAPSFORAPP_APP_SETTING.getDataKey(), (null!=application)? application.getName() : "");
    }

    // -------------------------------------------------------------------------------------------------
    // Matrix density
    // -------------------------------------------------------------------------------------------------

    public MatrixDensity getMatrixDensity()
    {
        // The stored int indexes MatrixDensity.values(); with the constants below, 2 is DEFAULT
        // and values from 0 to 4 are valid.
        return MatrixDensity.values()[dataMap.getInt(SettingKey.MATRIX_DENSITY_SETTING.getDataKey(), resources.getInteger(SettingKey.MATRIX_DENSITY_SETTING.getDefaultValue()))];
    }

    public void setMatrixDensity(String path, final MatrixDensity matrixDensity)
    {
        sendIntMessage(path, SettingKey.MATRIX_DENSITY_SETTING.getDataKey(), matrixDensity.ordinal());
    }

    public void setMatrixDensity(final MatrixDensity matrixDensity)
    {
        dataMap.putInt(SettingKey.MATRIX_DENSITY_SETTING.getDataKey(), matrixDensity.ordinal());
    }

    /**
     * Each constant pairs a name resource and a dot-count resource with two offsets that run
     * symmetrically around DEFAULT, whose offsets are both 0.
     */
    public enum MatrixDensity
    {
        SMALLEST(R.string.setting_matrix_density_smallest, R.integer.config_number_of_dots_smallest, -4, -2),
        SMALLER(R.string.setting_matrix_density_smaller, R.integer.config_number_of_dots_smaller, -2, -1),
        DEFAULT(R.string.setting_matrix_density_default, R.integer.config_number_of_dots_default, 0, 0),
        BIGGER(R.string.setting_matrix_density_bigger, R.integer.config_number_of_dots_bigger, 2, 1),
        BIGGEST(R.string.setting_matrix_density_biggest, R.integer.config_number_of_dots_biggest, 4, 2);

        private int mDensityNameRes;
        private int mPixelsNumberRes;

        /**
         * Public and non-final on shared enum constants, so a write changes the value everywhere
         * in the process.
         */
        public int pixelsOffset;
        public int positionOffset;

        MatrixDensity(int densityNameRes, int pixelsNumberRes, int pixelsOffset, int positionOffset)
        {
            mDensityNameRes = densityNameRes;
            mPixelsNumberRes = pixelsNumberRes;
            this.pixelsOffset = pixelsOffset;
            this.positionOffset = positionOffset;
        }

        public int getPixelsNumber(Context context)
        {
            // Looked up from resources on every call.
            return context.getResources().getInteger(mPixelsNumberRes);
        }

        public String getDensityName(Context context)
        {
            return context.getString(mDensityNameRes);
        }
    }

    // -------------------------------------------------------------------------------------------------
    // Print
    // -------------------------------------------------------------------------------------------------

    @Override
    public String toString()
    {
        // Calls every getter, so it fails in the same way they do on an out-of-range stored
        // ordinal and resolves each fallback resource.
        return
                "UserConfiguration { " +
                        "wearFormatRound=" + isWearFormatRound() +
                        ", wearDimen=" + getWearDimension() +
                        ", wearBatteryLevel=" + getWearBatteryLevel() +
                        ", mobileBatteryLevel=" + getMobileBatteryLevel() +
                        ", applications=" + getApplications().length +
                        ", brightColor=" + getBrightColor() +
                        ", normalColor=" + getNormalColor() +
                        ", dotStyle=" + getDotStyle().name() +
                        ", batteryStyle=" + getBatteryStyle().name() +
                        ", matrixDensity=" + getMatrixDensity().name() +
                        ", enableGlow=" + isGlowEnabled() +
                        ", enableAlwaysOn=" + isAlwaysOnEnabled() +
                        ", numericalBattery=" + isNumericalBattery() +
                        ", enableDate=" + isDateEnabled() +
                        ", dateFormat=" + getDateFormat() +
                        ", datePosition=" + getDatePosition().name() +
                        ", clockFormat=" + getClockFormat().name() +
                        ", application=" + getApplication() +
                        " }";
    }

    // -------------------------------------------------------------------------------------------------
}
