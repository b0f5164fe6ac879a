/*
 * Lists each configuration setting with its value type, request code, DataMap key string, label
 * string resource, default value and position on the settings screen. UserConfiguration reads and
 * writes its entries through getDataKey and getDefaultValue, and getByKey turns a received key
 * string back into its constant. Entries not shown on the settings screen carry request code 0,
 * label 0 and index -1. What defaultValue holds depends on the type: a plain number for the INNER
 * entries, a color resource id for COLOR, a string resource id for the application entry and an
 * integer resource id for the rest, so each reader must resolve it in its own way.
 */
package fr.braratec.watchfacelibrary.settings;

import android.content.Context;

import fr.braratec.watchfacelibrary.R;

public enum SettingKey
{
    // Inner
    WEAR_DIMENSION_SETTING          (
            SettingTypes.ValueType.INNER,
            0,
            "WEAR_DIMENSION",
            0,
            0,
            -1),

    /**
     * Stored as 1 for round and 0 otherwise, so the default of 0 reads as not round.
     */
    WEAR_FORMAT_SETTING             (
            SettingTypes.ValueType.INNER,
            0,
            "WEAR_FORMAT",
            0,
            0,
            -1),

    /**
     * UserConfiguration reads this string array with no fallback, so its default of 0 is never
     * used there.
     */
    AVAILABLE_APPLICATIONS          (
            SettingTypes.ValueType.APPLICATIONS,
            0,
            "APPLICATIONS",
            0,
            0,
            -1),

    /**
     * Here the default is a raw level, not a resource id: UserConfiguration returns 100 as is when
     * no level is stored.
     */
    WEAR_BATTERY_LEVEL              (
            SettingTypes.ValueType.INNER,
            0,
            "WEAR_BATTERY_LEVEL",
            0,
            100,
            -1),

    MOBILE_BATTERY_LEVEL            (
            SettingTypes.ValueType.INNER,
            0,
            "MOBILE_BATTERY_LEVEL",
            0,
            100,
            -1),

    /**
     * For COLOR the default is a color resource id, which UserConfiguration turns into a color
     * with ContextCompat.getColor.
     */
    BRIGHT_COLOR_SETTING            (
            SettingTypes.ValueType.COLOR,
            1000,
            "BRIGHT_COLOR",
            R.string.setting_name_bright_color_reduced,
            R.color.config_default_bright_color,
            0),

    NORMAL_COLOR_SETTING            (
            SettingTypes.ValueType.COLOR,
            1001,
            "NORMAL_COLOR",
            R.string.setting_name_normal_color_reduced,
            R.color.config_default_normal_color,
            1),

    /**
     * DIMEN defaults are integer resources holding an enum ordinal; for this key the value indexes
     * UserConfiguration.DotStyle.
     */
    DOT_STYLE_SETTING               (
            SettingTypes.ValueType.DIMEN,
            1002,
            "DOT_STYLE",
            R.string.setting_name_dot_style_reduced,
            R.integer.config_default_dot_style,
            2),

    /**
     * Request codes do not follow screen order: this entry uses 1005 but sits at index 3.
     */
    MATRIX_DENSITY_SETTING          (
            SettingTypes.ValueType.DIMEN,
            1005,
            "MATRIX_DENSITY",
            R.string.setting_name_matrix_size_reduced,
            R.integer.config_default_matrix_density,
            3),

    BATTERY_STYLE_SETTING           (
            SettingTypes.ValueType.DIMEN,
            1008,
            "BATTERY_STYLE",
            R.string.setting_name_battery_style_reduced,
            R.integer.config_default_battery_style,
            4),

    /**
     * BOOLEAN values are stored as ints, and only 1 reads as enabled.
     */
    ENABLE_NUMERICAL_BATTERY        (
            SettingTypes.ValueType.BOOLEAN,
            1012,
            "ENABLE_NUMERICAL_BATTERY",
            R.string.setting_name_enable_numerical_battery,
            R.integer.config_default_enable_numerical_battery,
            5),

    ENABLE_GLOW_SETTING             (
            SettingTypes.ValueType.BOOLEAN,
            1003,
            "ENABLE_GLOW",
            R.string.setting_name_enable_glow_reduced,
            R.integer.config_default_enable_glow,
            6),

    ENABLE_24_FORMAT_SETTING        (
            SettingTypes.ValueType.BOOLEAN,
            1007,
            "ENABLE_24_FORMAT",
            R.string.setting_name_enable_24_hours_mode_reduced,
            R.integer.config_default_enable_24_hours_mode,
            7),

    ENABLE_DATE_SETTING             (
            SettingTypes.ValueType.BOOLEAN,
            1006,
            "ENABLE_DATE",
            R.string.setting_name_enable_date_reduced,
            R.integer.config_default_enable_date,
            8),

    /**
     * The date format is stored and read as a raw int, with no enum to decode it.
     */
    DATE_FORMAT_SETTING              (
            SettingTypes.ValueType.DATE_FORMAT,
            1009,
            "DATE_FORMAT",
            R.string.setting_name_date_format_reduced,
            R.integer.config_default_date_format,
            9),

    DATE_POSITION_SETTING           (
            SettingTypes.ValueType.DIMEN,
            1010,
            "DATE_POSITION",
            R.string.setting_name_date_position_reduced,
            R.integer.config_default_date_position,
            10),

    ENABLE_ALWAYS_ON               (
            SettingTypes.ValueType.BOOLEAN,
            1011,
            "ENABLE_ALWAYS_ON",
            R.string.setting_name_always_on_reduced,
            R.integer.config_default_always_on,
            11),

    /**
     * The default is a string resource id, read with Resources.getString.
     */
    TAPSFORAPP_APP_SETTING          (
            SettingTypes.ValueType.APPLICATION,
            1004,
            "TAPSFORAPP_APP",
            R.string.setting_name_tapsforapp_app_reduced,
            R.string.config_default_tapsforapp_app_name,
            12);



    /**
     * How the stored value and the default are to be read.
     */
    private SettingTypes.ValueType  mType;
    /**
     * Public and non-final on a shared enum constant, so a write here changes it for every user in
     * the process.
     */
    public  int                     mRequestCode;
    private int                     mLabelRes;
    /**
     * A raw value or a resource id, depending on mType.
     */
    private int                     mDefaultValue;
    private String                  mDataKey;
    /**
     * Position on the settings screen; -1 for entries not shown there.
     */
    private int                     mIndexOnSettings;

    SettingKey(SettingTypes.ValueType type,
               int requestCode,
               String key,
               int labelRes,
               int defaultValue,
               int indexOnSettings)
    {
        mType = type;
        mRequestCode = requestCode;
        mLabelRes = labelRes;
        mDefaultValue = defaultValue;
        mDataKey = key;
        mIndexOnSettings = indexOnSettings;
    }

    public SettingTypes.ValueType getType()
    {
        return mType;
    }

    public int getRequestCode()
    {
        return mRequestCode;
    }

    /**
     * Only meaningful for entries with a real label resource; the inner entries carry 0, which
     * names no resource.
     */
    public String getLabel(Context context)
    {
        return context.getString(mLabelRes);
    }

    /**
     * Returns the raw resource id rather than the text.
     */
    public int getLabel()
    {
        return mLabelRes;
    }

    public int getDefaultValue()
    {
        return mDefaultValue;
    }

    public String getDataKey()
    {
        return mDataKey;
    }

    public int getIndexOnSettings()
    {
        return mIndexOnSettings;
    }

    /**
     * Linear scan over all constants with an exact, case-sensitive match, so "DOT_STYLE" gives
     * DOT_STYLE_SETTING. A null, empty or unknown key gives null.
     */
    public static SettingKey getByKey(final String key)
    {
        if (key == null || key.equals("")) return null;

        for (SettingKey setting : SettingKey.values())
        {
            if (setting.getDataKey().equals(key))
                return setting;
        }

        return null;
    }
}
