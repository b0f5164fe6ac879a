/*
 * Lists the settings rows in display order, each pairing a numeric cell type with a string
 * resource id for its label, read back through getType and getLabel.
 */
package fr.braratec.dotswatchface.model;

import fr.braratec.dotswatchface.R;

public enum SettingCell {

    /**
     * HEADER_PREVIEW alone has type 0 and a label id of 0, and 0 is never a valid Android resource
     * id, so its label cannot be resolved.
     */
    HEADER_PREVIEW              (0, 0),
    CELL_BRIGHT_COLOR           (1, R.string.setting_name_bright_color),
    CELL_NORMAL_COLOR           (1, R.string.setting_name_normal_color),
    CELL_DOTS_STYLE             (3, R.string.setting_name_dot_style),
    CELL_BATTERY_STYLE          (3, R.string.setting_name_battery_style),
    CELL_ENABLE_NUMERICAL_BATTERY     (2, R.string.setting_name_enable_numerical_battery),
    CELL_MATRIX_DENSITY         (3, R.string.setting_name_matrix_size),
    CELL_ENABLE_GLOW            (2, R.string.setting_name_enable_glow),
    CELL_CLOCK_FORMAT           (2, R.string.setting_name_enable_clock_format_24_hours),
    CELL_ENABLE_DATE            (2, R.string.setting_name_enable_date),
    CELL_DATE_FORMAT            (3, R.string.setting_name_date_format),
    CELL_DATE_POSITION          (3, R.string.setting_name_date_position),
    CELL_ENABLE_ALWAYS_ON       (2, R.string.setting_name_always_on),
    CELL_APPLICATION            (3, R.string.setting_name_tapsforapp_app);

    /**
     * Types used here range from 0 to 3; rows sharing a type, such as the two color rows with 1,
     * differ only by label.
     */
    private int mType;
    private int mLabelId;

    SettingCell(int type, int labelId) {
        mType = type;
        mLabelId = labelId;
    }

    /**
     * values() builds a new array on each call, so this returns the row count, 14 here.
     */
    public static int size() {
        return values().length;
    }

    public int getType() {
        return mType;
    }

    public int getLabel() {
        return mLabelId;
    }
}
