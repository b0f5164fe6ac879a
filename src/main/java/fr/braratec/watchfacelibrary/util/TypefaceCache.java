/*
 * Lazily loads one font from the app's assets for each TypefaceType and serves them by position.
 * Each asset path comes from a string resource.
 */
package fr.braratec.watchfacelibrary.util;

import android.content.Context;
import android.graphics.Typeface;

import fr.braratec.watchfacelibrary.R;

public class TypefaceCache
{
    /**
     * Slot order follows TypefaceType.values(), so position 0 is the square face and 1 the circle
     * face.
     */
    private static Typeface[] typefaces = new Typeface[TypefaceType.values ().length];

    private static boolean initialized = false;

    public enum TypefaceType
    {
        TYPE_FACE_SQUARE (R.string.typeface_path_square),
        TYPE_FACE_CIRCLE (R.string.typeface_path_circles);

        private int mPathRes;

        TypefaceType (int pathRes)
        {
            this.mPathRes = pathRes;
        }

        public String getPath(Context context)
        {
            return context.getString (mPathRes);
        }
    }
    public static Typeface getTypeface (Context context, final int position)
    {
        if (!initialized)
        {
            loadTypefaces (context);
        }

        // A position outside the enum's range throws ArrayIndexOutOfBoundsException; after the
        // first call the Context is no longer used here.
        return typefaces [position];
    }

    public static void loadTypefaces (Context context)
    {
        for (int i = 0; i < TypefaceType.values ().length; ++i)
        {
            typefaces [i] = Typeface.createFromAsset (context.getAssets (),
                                                      TypefaceType.values () [i].getPath (context));
        }

        initialized = true;
    }
}
