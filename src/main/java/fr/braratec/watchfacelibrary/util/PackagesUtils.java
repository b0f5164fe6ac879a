package fr.braratec.watchfacelibrary.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class PackagesUtils
{
    /**
     * Holds an app's icon, label and launch intent. Only the label crosses a Parcel, so an
     * instance rebuilt from one has a null icon and a null start intent.
     */
    public static class Application implements Parcelable
    {
        private Drawable mIcon;
        private String mName;
        private Intent mStartIntent;

        public Application (Drawable icon, String name, Intent startIntent)
        {
            super ();

            mIcon = icon;
            mName = name;
            mStartIntent = startIntent;
        }

        public Application(Parcel in)
        {
            // Only the name is parcelled
            mName = in.readString();

        }

        public Drawable getIcon ()
        {
            return mIcon;
        }

        public String getName ()
        {
            return mName;
        }

        public Intent getStartIntent ()
        {
            return mStartIntent;
        }

        /**
         * This must write exactly the fields the Parcel constructor reads, in the same order. A
         * new parcelled field needs changes in both places.
         */
        @Override
        public void writeToParcel (Parcel dest, int flags)
        {
            dest.writeString (mName);
        }

        @Override
        public int describeContents ()
        {
            return 0;
        }

        public static final Creator<Application> CREATOR = new Creator<Application>()
        {
            @Override
            public Application createFromParcel(Parcel in)
            {
                return new Application(in);
            }

            @Override
            public Application[] newArray(int size)
            {
                return new Application[size];
            }
        };

        @Override
        public String toString ()
        {
            return "name = " + getName() + ", icon = " + getIcon() + ", startIntent = " + getStartIntent();
        }
    }
}
