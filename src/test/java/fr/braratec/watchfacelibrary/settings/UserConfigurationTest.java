/*
 * Checks how UserConfiguration reads a DataMap. Absent keys fall back to resource defaults, stored
 * ints are read as enum ordinals or as flags, and setters write into the map given to the
 * constructor. mergeDataMap applies an update to the held values. Every configuration is built
 * with the application context, null, and the map.
 */
package fr.braratec.watchfacelibrary.settings;

import static org.junit.Assert.*;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import fr.braratec.watchfacelibrary.settings.UserConfiguration.*;

@RunWith(RobolectricTestRunner.class)
public class UserConfigurationTest {

    private static UserConfiguration config(DataMap map) {
        return new UserConfiguration(RuntimeEnvironment.getApplication(), null, map);
    }

    @Test
    public void absentKeysReadTheResourceDefaults() {
        UserConfiguration c = config(new DataMap());
        // Fourteen getters are compared as one list, so a failure shows every value side by side.
        assertEquals(List.of(DotStyle.CIRCLE, BatteryStyle.CIRCLE, MatrixDensity.DEFAULT, ClockFormat.FORMAT_24_HOURS,
                        DatePosition.BELOW_CLOCK, 1, true, true, false, false, 0xFF00E5FF, 0xFF00454D, "No application", 100),
                List.of(c.getDotStyle(), c.getBatteryStyle(), c.getMatrixDensity(), c.getClockFormat(),
                        c.getDatePosition(), c.getDateFormat(), c.isDateEnabled(), c.isGlowEnabled(), c.isNumericalBattery(),
                        c.isAlwaysOnEnabled(), c.getBrightColor(), c.getNormalColor(), c.getApplication(), c.getMobileBatteryLevel()));
    }

    @Test
    public void storedOrdinalsAndFlagsWinThenSetsAndMergesChangeThem() {
        DataMap map = new DataMap();
        // Values are enum ordinals. DOT_STYLE 0 reads as SQUARE, BATTERY_STYLE 2 as NONE,
        // MATRIX_DENSITY 4 as BIGGEST, ENABLE_24_FORMAT 0 as 12 hours, and DATE_POSITION 0 as
        // ABOVE_CLOCK.
        map.putInt("DOT_STYLE", 0);
        map.putInt("BATTERY_STYLE", 2);
        map.putInt("MATRIX_DENSITY", 4);
        map.putInt("ENABLE_24_FORMAT", 0);
        map.putInt("DATE_POSITION", 0);
        map.putInt("ENABLE_GLOW", 2); // only 1 is true
        map.putInt("ENABLE_ALWAYS_ON", 1);
        UserConfiguration c = config(map);
        assertEquals(List.of(DotStyle.SQUARE, BatteryStyle.NONE, MatrixDensity.BIGGEST, ClockFormat.FORMAT_12_HOURS,
                        DatePosition.ABOVE_CLOCK, false, true),
                List.of(c.getDotStyle(), c.getBatteryStyle(), c.getMatrixDensity(), c.getClockFormat(),
                        c.getDatePosition(), c.isGlowEnabled(), c.isAlwaysOnEnabled()));

        c.setBatteryStyle(BatteryStyle.LINE); // into the caller's map, as an ordinal
        // A null application is read back as the empty string.
        c.setApplication(null);
        c.setDotStyle("/path", DotStyle.CIRCLE); // a message: the held map is left alone
        DataMap update = new DataMap();
        update.putInt("MATRIX_DENSITY", 0);
        // Merging MATRIX_DENSITY 0 changes only the density, which becomes SMALLEST. The 12-hour
        // format stored earlier stays.
        c.mergeDataMap(update);
        assertEquals(List.of(1, "", DotStyle.SQUARE, MatrixDensity.SMALLEST, ClockFormat.FORMAT_12_HOURS),
                List.of(map.getInt("BATTERY_STYLE"), c.getApplication(), c.getDotStyle(), c.getMatrixDensity(),
                        c.getClockFormat()));
    }

    @Test
    public void settingKeysAreFoundByTheirExactDataKeyOnly() {
        // null, the empty string, and a lowercase resource-style name all return null. Each key is
        // then found again through its own data key, so no two keys share one.
        assertNull(SettingKey.getByKey(null));
        assertNull(SettingKey.getByKey(""));
        assertNull(SettingKey.getByKey("bright_color"));
        for (SettingKey key : SettingKey.values()) assertSame(key, SettingKey.getByKey(key.getDataKey()));
    }
}
