/*
 * Linear searches that return the position of the first match in a list of grid dots, a string
 * array or a typed color array, each with a fixed fallback index when nothing matches.
 */
package fr.braratec.watchfacelibrary.util;

import android.content.res.TypedArray;

import java.util.ArrayList;

import fr.braratec.watchfacelibrary.settings.DotsGrid;

public class IndexUtils
{
    public static int indexOfItem(ArrayList<DotsGrid.Dot> array, int column, int row)
    {
        // Returns 1 when no item matches
        int result = 1;

        for (int i = 0; i < array.size(); i++)
        {
            if (array.get(i).column == column && array.get(i).row == row)
            {
                result = i;

                break;
            }
        }

        return result;
    }

    public static int indexOfString(String[] array, String key)
    {
        // A miss also gives 0, the same as a match at the first position; e.g. key "x" in
        // {"a","b"} returns 0.
        int result = 0;

        for (int i = 0; i < array.length; i++)
        {
            if (array[i].equals(key))
            {
                result = i;

                break;
            }
        }

        return result;
    }

    public static int indexOfColor(TypedArray array, int color)
    {
        int result = 0;

        for (int i = 0; i < array.length(); i++)
        {
            // Entries without a color read as 0, so searching for color 0 matches them.
            if (array.getColor(i, 0) == color)
            {
                result = i;

                break;
            }
        }

        return result;
    }
}
