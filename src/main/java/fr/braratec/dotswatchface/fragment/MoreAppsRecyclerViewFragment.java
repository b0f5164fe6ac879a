/*
 * Shows a vertically scrolling list of other applications, built from three resource arrays of
 * labels, package entries and picture resource ids, and opens an app's store page on request.
 * onViewCreated builds the adapter, wraps it in the material view pager adapter, sets it on the
 * list and registers the list with the pager helper. The adapter is handed this fragment, which
 * exposes openAppPage. Wearable data reaching onDataReceived is ignored here.
 */
package fr.braratec.dotswatchface.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.google.android.gms.wearable.DataMap;

import fr.braratec.dotswatchface.R;
import fr.braratec.dotswatchface.adapter.MoreAppsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreAppsRecyclerViewFragment extends RecyclerViewFragment {

    public static MoreAppsRecyclerViewFragment newInstance() {
        return new MoreAppsRecyclerViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create vertically scrolling RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item changes never resize the list itself, so the RecyclerView can skip relayout of its
        // own bounds.
        recyclerView.setHasFixedSize(true);

        MoreAppsAdapter adapter = createAdapter();
        // The wrapper is what the list shows, so notifications go to it rather than to the inner
        // adapter.
        RecyclerViewMaterialAdapter wrapper = new RecyclerViewMaterialAdapter(adapter);
        recyclerView.setAdapter(wrapper);
        wrapper.mvp_notifyDataSetChanged();

        MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView);
    }

    private MoreAppsAdapter createAdapter() {

        final List<String> labels = Arrays.asList(getResources().getStringArray(R.array.more_applications_labels));
        final List<String> packages = Arrays.asList(getResources().getStringArray(R.array.more_applications_urls));
        // A TypedArray is needed to read drawable ids from an array resource; it must be recycled
        // once read, so the ids are copied out first.
        final TypedArray typedPictures = getResources().obtainTypedArray(R.array.more_applications_pictures);

        final ArrayList<Integer> pictures = new ArrayList<>(typedPictures.length());

        for (int i = 0; i < typedPictures.length(); i++) {
            // An entry that is not a resource is stored as -1.
            pictures.add(typedPictures.getResourceId(i, -1));
        }
        // After recycle the TypedArray must not be touched again, which is why the loop reads it
        // completely before this call.
        typedPictures.recycle();

        // The three lists are passed side by side, so each index is expected to describe the same
        // app.
        return new MoreAppsAdapter(this, labels, packages, pictures);
    }

    public void openAppPage(final String packageName) {

        try {
            // The market scheme is only handled when a store app is installed; otherwise
            // startActivity throws ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

        } catch (final ActivityNotFoundException anfe) {
            // Falls back to the store's web page, which a browser can open.
            startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
    /*******************************************************************************************
     ***
     **   RECYCLER VIEW FRAGMENT
     **
     ******************************************************************************************/

    @Override
    public void onDataReceived(DataMap dataMap) {

    }
}
