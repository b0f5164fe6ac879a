/*
 * Base for pager fragments that receive wearable DataMap updates through onDataReceived.
 */
package fr.braratec.dotswatchface.fragment;

import android.support.v4.app.Fragment;

import com.google.android.gms.wearable.DataMap;

public abstract class RecyclerViewFragment extends Fragment {

    public abstract void onDataReceived(DataMap data);

}
