/*
 * Shows one group of watch settings in a WearableListView, using two parallel lists of keys and
 * values handed in by newInstance. Each row's text is the key's label over a readable form of its
 * value, and colour keys also tint the row's circle. A tap starts the picker for the key's type
 * through the hosting DotsWatchFaceSettingsActivity, with the key's request code. For an on/off
 * key, the tap instead flips the value, saves it and redraws the row in place. updateSettingValue
 * is how a picked value gets back into the list and onto its row.
 */
package fr.braratec.dotswatchface.adapter;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.braratec.dotswatchface.DotsWatchFaceSettingsActivity;
import fr.braratec.dotswatchface.R;
import fr.braratec.dotswatchface.activity.ApplicationPickerActivity;
import fr.braratec.dotswatchface.activity.ColorPickerActivity;
import fr.braratec.dotswatchface.activity.DateFormatPickerActivity;
import fr.braratec.dotswatchface.activity.DimenPickerActivity;
import fr.braratec.watchfacelibrary.settings.SettingKey;
import fr.braratec.watchfacelibrary.settings.SettingTypes;
import fr.braratec.watchfacelibrary.util.DateFormatter;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the settings of one group on the watch, a row per key with its current value. A tap on a
 * row starts the picker of the key's type, or flips an on/off key at once.
 */
public class SettingsFragment extends Fragment implements WearableListView.ClickListener {

    /**
     * The keys in row order: row i shows keys.get(i) with values.get(i), so both lists must keep
     * the same length.
     */
    private ArrayList<SettingKey> keys;

    /**
     * Parallel to keys: colours as ints, enums as ordinals, flags as 1/0, the date format as an
     * index and the application as its name.
     */
    private ArrayList<Object> values;

    /**
     * Kept so that updateSettingValue can redraw a single row instead of the whole list.
     */
    private WearableListView.Adapter adapter;

    /**
     * The lists are assigned as given, so this fragment and the caller share them; they must be
     * set before onCreateView binds rows from them.
     */
    public static SettingsFragment newInstance(final SettingsGroup group, final ArrayList<SettingKey> keys, final ArrayList<Object> values) {
        final SettingsFragment fragment = new SettingsFragment();
        fragment.keys = keys;
        fragment.values = values;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.settings_layout, container, false);
        ((TextView) view.findViewById(R.id.header)).setText(R.string.app_name);
        // The values are already in hand when the view is built, so the progress panel is hidden
        // and the list is shown at once.
        view.findViewById(R.id.relativeLayout_progress).setVisibility(View.GONE);

        final WearableListView listView = view.findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        listView.setClickListener(this);
        adapter = new WearableListView.Adapter() {
            @Override
            public WearableListView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                // Each row wraps the inflated picker_item in a fresh LinearLayout, and later
                // lookups go through holder.itemView.
                final LinearLayout row = new LinearLayout(parent.getContext());
                View.inflate(parent.getContext(), R.layout.picker_item, row);
                return new WearableListView.ViewHolder(row);
            }

            @Override
            public void onBindViewHolder(final WearableListView.ViewHolder holder, final int position) {
                // The label and the value share one TextView, split by a newline; for example, a
                // BOOLEAN key holding 1 shows its label above the "on" string.
                final SettingKey key = keys.get(position);
                ((TextView) holder.itemView.findViewById(R.id.label)).setText(key.getLabel(getActivity()) + "\n" + getValueText(key, values.get(position)));
                final CircledImageView circle = holder.itemView.findViewById(R.id.circle);
                // Only colour rows set the circle colour, and their value must be an Integer
                // colour; other rows leave the circle as the layout gives it.
                if (key.getType() == SettingTypes.ValueType.COLOR) {
                    circle.setCircleColor((Integer) values.get(position));
                }
            }

            @Override
            public int getItemCount() {
                return keys.size();
            }
        };
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Replaces the value at the same index as its key and refreshes only that row; the index must
     * lie within both lists.
     */
    public void updateSettingValue(final int index, final Object value) {
        values.set(index, value);
        adapter.notifyItemChanged(index);
    }

    private String getValueText(final SettingKey key, final Object value) {
        switch (key.getType()) {
            case DIMEN:
                // A DIMEN value is an index into the key's label array; for example, 1 on
                // DOT_STYLE_SETTING shows the second entry of setting_dot_style_labels.
                return getResources().getStringArray(getLabelsArray(key))[(Integer) value];
            case BOOLEAN:
                // Any value other than 1 reads as off.
                return getString((Integer) value == 1 ? R.string.setting_value_on : R.string.setting_value_off);
            case DATE_FORMAT:
                // The index picks a pattern from date_format_values_array, and the row shows
                // today's date in that pattern at the time the row is bound.
                return DateFormatter.formatDate(getResources().getStringArray(R.array.date_format_values_array)[(Integer) value], new Date());
            case APPLICATION:
                return (String) value;
            default:
                // The colour shows in the circle.
                return "";
        }
    }

    /**
     * Maps a DIMEN key to its label array; any key not listed, whatever its type, falls to the
     * date-position labels.
     */
    private static int getLabelsArray(final SettingKey key) {
        switch (key) {
            case DOT_STYLE_SETTING:
                return R.array.setting_dot_style_labels;
            case BATTERY_STYLE_SETTING:
                return R.array.setting_battery_style_labels;
            case MATRIX_DENSITY_SETTING:
                return R.array.setting_matrix_density_labels;
            default:
                return R.array.setting_date_position_labels;
        }
    }

    @Override
    public void onClick(final WearableListView.ViewHolder holder) {
        // The adapter position indexes keys and values alike.
        final int position = holder.getAdapterPosition();
        final SettingKey key = keys.get(position);
        final Object value = values.get(position);
        // The cast requires the host to be a DotsWatchFaceSettingsActivity, which both starts the
        // pickers and holds the stored settings.
        final DotsWatchFaceSettingsActivity activity = (DotsWatchFaceSettingsActivity) getActivity();

        final Intent intent;
        switch (key.getType()) {
            case COLOR: {
                // BRIGHT_COLOR_SETTING picks from the bright palette and every other colour key
                // from the dark one; the values travel as an array resource id and the labels as
                // resolved strings.
                final boolean bright = key == SettingKey.BRIGHT_COLOR_SETTING;
                intent = new Intent(activity, ColorPickerActivity.class)
                        .putExtra("extra.color_current", (Integer) value)
                        .putExtra("extra.color_values", bright ? R.array.bright_colors_values_array : R.array.dark_colors_values_array)
                        .putExtra("extra.color_labels", getResources().getStringArray(bright ? R.array.bright_colors_labels_array : R.array.dark_colors_labels_array));
                break;
            }
            case DIMEN: {
                final String[] labels = getResources().getStringArray(getLabelsArray(key));
                // The ordinals 0 to n-1 match the label indexes; for example, three labels give
                // {0, 1, 2}, which is the form DIMEN values are stored in.
                final int[] ordinals = new int[labels.length];
                for (int i = 0; i < ordinals.length; i++) {
                    ordinals[i] = i;
                }
                intent = new Intent(activity, DimenPickerActivity.class)
                        .putExtra("extra.dimen_labels", labels)
                        .putExtra("extra.dimen_values", ordinals)
                        .putExtra("extra.dimen_icons", R.array.dimen_icons_array)
                        .putExtra("extra.dimen_current", (Integer) value);
                break;
            }
            case DATE_FORMAT:
                intent = new Intent(activity, DateFormatPickerActivity.class).putExtra("extra.date_format_current", (Integer) value);
                break;
            case APPLICATION:
                intent = new Intent(activity, ApplicationPickerActivity.class).putExtra("extra.application_current", (String) value);
                break;
            case BOOLEAN: {
                // No picker and no result for on/off keys: the flip is stored and saved here.
                final int flipped = (Integer) value == 1 ? 0 : 1;
                // The flip is written into the activity's settings and saved, then mirrored in the
                // row, so the list and the stored map agree without waiting for any result.
                activity.getSettings().getDataMap().putInt(key.getDataKey(), flipped);
                activity.getSettings().save();
                updateSettingValue(position, flipped);
                return;
            }
            default:
                // A type with no case here does nothing on tap.
                return;
        }
        // Every picker also gets the key's label, and the request code lets the activity match the
        // result to its key.
        intent.putExtra("extra.setting_name", key.getLabel(activity));
        activity.startActivityForResult(intent, key.getRequestCode());
    }

    @Override
    public void onTopEmptyRegionClick() {
    }
}
