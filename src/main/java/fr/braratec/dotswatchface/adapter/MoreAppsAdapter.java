/*
 * Shows a list of apps as cards in a RecyclerView, with one card per position. Each card takes its
 * label and icon from parallel lists that share that position as their index. Tapping an icon
 * passes that position's package name to the fragment's openAppPage. The item count comes from the
 * label list alone, so the package-name and icon lists must hold at least as many entries, or
 * binding a later row throws. There is only one view type, so every row is inflated from the same
 * card layout.
 */
package fr.braratec.dotswatchface.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.braratec.dotswatchface.R;
import fr.braratec.dotswatchface.fragment.MoreAppsRecyclerViewFragment;
import fr.braratec.watchfacelibrary.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final String TAG = "SettingsRecyclerViewAdapter";

    /**
     * Click listener that carries one package name. A fresh instance is attached on every bind, so
     * a recycled icon view opens the app of the row it now shows, not its previous one.
     */
    private static class AppClickListener implements View.OnClickListener
    {
        private MoreAppsRecyclerViewFragment fragment;
        private String packageName;

        AppClickListener(MoreAppsRecyclerViewFragment fragment, String packageName)
        {
            this.fragment = fragment;
            this.packageName = packageName;
        }

        @Override
        public void onClick(View v)
        {
            fragment.openAppPage(packageName);
        }
    }

    /**
     * Looks up the label and icon views once, when the card is inflated, so binding does not
     * search the view tree again.
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView iconView;
        private TextView labelView;

        AppViewHolder(View v)
        {
            super(v);
            labelView = v.findViewById(R.id.textView_label);
            iconView = v.findViewById(R.id.imageView_application_icon);
        }

        ImageView getIconView()
        {
            return iconView;
        }

        TextView getLabelView()
        {
            return labelView;
        }
    }

    private MoreAppsRecyclerViewFragment fragment;

    /**
     * Parallel lists: entry i of labels, packageNames and icons all describe the app shown at
     * adapter position i.
     */
    private List<String> labels;
    private List<String> packageNames;
    /**
     * Drawable resource ids, passed as they are to setImageResource.
     */
    private ArrayList<Integer> icons;
    /**
     * Collects each distinct holder handed to onBindViewHolder, added once; its initial capacity
     * is the label count.
     */
    private ArrayList<RecyclerView.ViewHolder> boundHolders;

    public MoreAppsAdapter(MoreAppsRecyclerViewFragment fragment, List<String> labels, List<String> packageNames, ArrayList<Integer> icons)
    {
        this.fragment = fragment;
        this.labels = labels;
        this.packageNames = packageNames;
        this.icons = icons;
        this.boundHolders = new ArrayList<>(labels.size());
    }

    /**
     * Every position reports type 0, the one type onCreateViewHolder inflates.
     */
    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public int getItemCount()
    {
        return labels.size();
    }

    /**
     * Inflates the app card for type 0 with attachToRoot false, because the RecyclerView adds the
     * view itself. Any other type yields null, which getItemViewType never produces here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;

        switch (viewType)
        {
            case 0:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_app, parent, false);
                holder = new AppViewHolder(v){};
                break;
            }
            default:
            {
                holder = null;
            }
        }

        return holder;
    }

    /**
     * Records the holder, then overwrites the label, icon and click listener from the lists at
     * this position. A recycled holder therefore shows only the new row's data in these three
     * places.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (!boundHolders.contains(holder))
        {
            boundHolders.add(holder);
        }

        switch (getItemViewType(position))
        {
            case 0:
            {
                Logger.logVvVerbose(TAG, "onBindViewHolder.app");

                AppViewHolder appViewHolder = ((AppViewHolder) holder);
                appViewHolder.getLabelView().setText(labels.get(position));
                appViewHolder.getIconView().setImageResource(icons.get(position));
                appViewHolder.getIconView().setOnClickListener(new AppClickListener(fragment, packageNames.get(position)));
                break;
            }
            default:
            {
                break;
            }
        }
    }
}
