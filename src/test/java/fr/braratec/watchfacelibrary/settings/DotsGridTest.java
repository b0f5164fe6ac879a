/*
 * Checks which dots of DotsGrid are lit for a given time, battery style and density. grid builds a
 * 400 px grid fixed to UTC whose listener does nothing. lit counts lit dots inside a window of
 * columns and rows. shown reads the four 4x7 digit zones back as "HHMM" by matching them against
 * DIGITS. shownAt sets a format and a time of day in milliseconds, then reads the digits. In
 * ambient mode every new time rebuilds the grid at once; outside it, changes animate and are
 * stepped through setTime.
 */
package fr.braratec.watchfacelibrary.settings;

import static fr.braratec.watchfacelibrary.settings.UserConfiguration.ClockFormat.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;

import fr.braratec.watchfacelibrary.settings.UserConfiguration.*;

@RunWith(RobolectricTestRunner.class)
public class DotsGridTest {

    // Digits 0 to 9, rows top to bottom, '#' lit; the face tests read the time with them too.
    public static final String[] DIGITS = {
            "####|#..#|#..#|#..#|#..#|#..#|####", "..#.|..#.|..#.|..#.|..#.|..#.|..#.",
            "####|...#|...#|####|#...|#...|####", "####|...#|...#|.###|...#|...#|####",
            "#..#|#..#|#..#|####|...#|...#|...#", "####|#...|#...|####|...#|...#|####",
            "####|#...|#...|####|#..#|#..#|####", "####|...#|...#|...#|...#|...#|...#",
            "####|#..#|#..#|####|#..#|#..#|####", "####|#..#|#..#|####|...#|...#|####"};

    private static DotsGrid grid(boolean ambient) {
        DotsGrid grid = new DotsGrid(RuntimeEnvironment.getApplication(), MatrixDensity.DEFAULT, 1,
                new DotsGrid.DotsGridListener() {
                    public void onAnimationStart(long animationDurationMs) {}
                    public void onAnimationEnd() {}
                });
        grid.setSize(400);
        grid.computeDotPositions();
        // Pinned to UTC, so the milliseconds passed by shownAt land on exactly the hour and minute
        // requested.
        grid.setTimeZone(TimeZone.getTimeZone("UTC"));
        grid.setAmbientMode(ambient); // ambient: no digit animation, each time rebuilds the grid
        return grid;
    }

    // Lit dots in columns c0..c1, rows r0..r1.
    private static int lit(DotsGrid grid, int c0, int c1, int r0, int r1) {
        int count = 0;
        for (DotsGrid.Dot dot : grid.getOnDots()) {
            // Both bounds are inclusive, so lit(grid, 16, 16, 15, 17) covers one column and three
            // rows.
            if (dot.column >= c0 && dot.column <= c1 && dot.row >= r0 && dot.row <= r1) count++;
        }
        return count;
    }

    // The four digit zones as "HHMM", for position offset p.
    private static String shown(DotsGrid grid, int p) {
        String digits = "";
        // The digit zones start at columns 6, 11, 18 and 23, each four columns wide and covering
        // rows 13 to 19. All are shifted by p on both axes. The gap between columns 14 and 18
        // holds the separator at column 16.
        for (int start : new int[] {6, 11, 18, 23}) {
            String cells = "";
            for (int row = p + 13; row <= p + 19; row++) {
                cells += row > p + 13 ? "|" : "";
                for (int column = p + start; column < p + start + 4; column++) {
                    cells += lit(grid, column, column, row, row) > 0 ? "#" : ".";
                }
            }
            int digit = Arrays.asList(DIGITS).indexOf(cells);
            // A pattern that matches no digit is kept in brackets, so a failing assertion shows
            // the cells that were actually lit.
            digits += digit < 0 ? "[" + cells + "]" : digit;
        }
        return digits;
    }

    // The digits shown at hours:minutes UTC.
    private static String shownAt(DotsGrid grid, ClockFormat format, int hours, int minutes) {
        // For example, 13:57 gives (13 * 60 + 57) * 60000 = 50,220,000 ms after midnight UTC.
        grid.setFormatAndTime(format, (hours * 60L + minutes) * 60_000L);
        return shown(grid, 0);
    }

    @Test
    public void litDotsShowTheTimeIn24And12Hours() {
        DotsGrid grid = grid(true);
        assertEquals("0619", shownAt(grid, FORMAT_24_HOURS, 6, 19));
        assertEquals(2, lit(grid, 16, 16, 15, 17)); // separator
        // In "0619", the 0, 6 and 9 light 18 dots each and the 1 lights 7. Adding the 2 separator
        // dots gives 63, so nothing else is lit in ambient mode.
        assertEquals(18 + 18 + 7 + 18 + 2, grid.getOnDots().size());
        assertEquals("1357", shownAt(grid, FORMAT_24_HOURS, 13, 57));
        assertEquals("2248", shownAt(grid, FORMAT_24_HOURS, 22, 48));
        // In 12-hour format, 22:48 shows 1048, 13:05 shows 0105 and 00:30 shows 1230. Hours wrap
        // at 12, midnight reads as 12, and the leading zero is kept.
        assertEquals("1048", shownAt(grid, FORMAT_12_HOURS, 22, 48));
        assertEquals("0105", shownAt(grid, FORMAT_12_HOURS, 13, 5));
        assertEquals("1230", shownAt(grid, FORMAT_12_HOURS, 0, 30));
    }

    @Test
    public void batteryDotsFollowStyleAndLevel() {
        DotsGrid grid = grid(false);
        grid.setStyle(BatteryStyle.CIRCLE, 0.5f, 1f);
        // A level of 0.5 out of 21 rows lights the bottom 11 rows, 16 to 26. The window of rows 6
        // to 16 therefore catches only the top one.
        assertEquals(1, lit(grid, 1, 5, 6, 16)); // one dot a row: 11 from the bottom
        // The second level drives the right arc. At 1, it lights 21 dots across rows 6 to 26.
        assertEquals(21, lit(grid, 27, 31, 6, 26));
        grid.setStyle(BatteryStyle.LINE, 0.5f, 1f);
        // LINE draws each arc in a single column, column 1 on the left and column 31 on the right.
        assertEquals(1, lit(grid, 1, 1, 6, 16));
        assertEquals(21, lit(grid, 31, 31, 6, 26));
        grid.setStyle(BatteryStyle.NONE, 1f, 1f);
        assertEquals(0, lit(grid, 0, 5, 0, 32) + lit(grid, 27, 32, 0, 32));
    }

    @Test
    public void eachDensityHasItsGridWithTheTimeInTheMiddle() {
        DotsGrid grid = grid(true);
        shownAt(grid, FORMAT_24_HOURS, 13, 57);
        grid.setAmbientMode(false);
        grid.setStyle(BatteryStyle.LINE, 1f, 1f);
        for (MatrixDensity density : MatrixDensity.values()) {
            grid.setLayout(density);
            int p = density.positionOffset;
            // The grid is 33 dots across at offset 0 and grows by 2 * p. getDotX returns 0 just
            // past the last column. For example, p = 2 gives n = 37, with the separator at column
            // 18 across rows 17 to 19.
            int n = 33 + 2 * p;
            assertTrue(grid.getDotX(n - 1, 0) > grid.getDotX(n - 2, 0) && grid.getDotX(n, 0) == 0);
            assertEquals(density.name(), "1357", shown(grid, p));
            assertEquals(2, lit(grid, n / 2, n / 2, n / 2 - 1, n / 2 + 1));
            // With LINE at full levels each arc lights all 21 of its rows, giving 42 in columns 1
            // and n - 2.
            assertEquals(42, lit(grid, 1, 1, p + 6, p + 26) + lit(grid, n - 2, n - 2, p + 6, p + 26));
        }
    }

    @Test
    public void afterMinutesInAmbientTheFirstAnimationMovesOnlyTheChangedDigit() {
        DotsGrid grid = grid(true);
        // 07:19:30 is set in ambient mode, then the mode is switched off with that time in place.
        grid.setTime((7 * 60 + 19) * 60_000L + 30_000L);
        grid.setAmbientMode(false);
        assertEquals("0719", shown(grid, 0));
        grid.setAmbientMode(true);
        assertEquals("0720", shownAt(grid, FORMAT_24_HOURS, 7, 20));
        assertEquals("0721", shownAt(grid, FORMAT_24_HOURS, 7, 21));
        // After minutes 20 and 21 passed in ambient, the animation must start from 0721. Every
        // frame must keep "072", so only the last digit moves, and the loop fails if it runs past
        // 100 steps.
        grid.setAmbientMode(false);
        shownAt(grid, FORMAT_24_HOURS, 7, 22);
        for (int step = 0; grid.isAnimating(); step++) { // the service steps it through setTime
            assertTrue(step + ": " + shown(grid, 0), shown(grid, 0).startsWith("072") && step < 100);
            grid.setTime((7 * 60 + 22) * 60_000L);
        }
        assertEquals("0722", shownAt(grid, FORMAT_24_HOURS, 7, 22));
    }
}
