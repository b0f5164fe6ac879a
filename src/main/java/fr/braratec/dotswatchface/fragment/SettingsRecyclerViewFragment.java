/*
 * Settings screen for the dots watch face. It builds one list cell per SettingCell from the
 * activity's config manager, copies each configuration DataMap it receives into those cells and
 * the preview, and writes user edits back through the config manager. The adapter holds parallel
 * caption, value and option lists indexed by SettingCell ordinal; the first build and every later
 * update write into them by that index. Checkbox, spinner and slider callbacks first find the
 * edited cell by comparing the event's view with each holder's widget. They then call
 * updateUiForKey to refresh the preview and the stored value, and finally call a config manager
 * setter with the companion-changes path; slider edits wait for that setter until the touch ends.
 */
package fr.braratec.dotswatchface.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.google.android.gms.wearable.DataMap;

import fr.braratec.dotswatchface.DotsWatchfaceActivity;
import fr.braratec.dotswatchface.R;
import fr.braratec.dotswatchface.adapter.SettingsAdapter;
import fr.braratec.dotswatchface.adapter.SettingsAdapter.CheckBoxViewHolder;
import fr.braratec.dotswatchface.adapter.SettingsAdapter.SliderViewHolder;
import fr.braratec.dotswatchface.adapter.SettingsAdapter.SpinnerViewHolder;
import fr.braratec.dotswatchface.model.SettingCell;
import fr.braratec.dotswatchface.widget.PreviewWidget;
import fr.braratec.dotswatchface.widget.seekbar.DiscreteSeekBar;
import fr.braratec.watchfacelibrary.settings.SettingKey;
import fr.braratec.watchfacelibrary.settings.UserConfiguration;
import fr.braratec.watchfacelibrary.util.IndexUtils;
import fr.braratec.watchfacelibrary.util.Logger;
import fr.braratec.watchfacelibrary.util.PackagesUtils;

import java.util.ArrayList;

/**
 * One instance listens to every checkbox, spinner and slider it wires in onComponentReady, so all
 * edits arrive here. The cell behind an event is found by comparing the event's view with each
 * known holder's widget, not by tags or positions.
 */
public class SettingsRecyclerViewFragment extends RecyclerViewFragment implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, DiscreteSeekBar.OnProgressChangeListener {

    // Attributes ------------------------------------------------------------------------------------------------------------------------

    private DotsWatchfaceActivity activity;

    /**
     * Set in onComponentReady when the preview view arrives and null until then, which is why
     * every preview update checks for null first.
     */
    private PreviewWidget previewWidget;

    /**
     * Label arrays handed to the adapter as spinner options. For dot style, battery style, matrix
     * density and date position, the chosen spinner position is later used as an enum ordinal, so
     * label order has to follow the matching enum.
     */
    private String[] dotStyleLabels;

    private String[] batteryStyleLabels;

    private String[] matrixDensityLabels;

    private String[] dateFormatLabels;

    private String[] datePositionLabels;

    /**
     * Colors behind the normal color slider. Slider progress is an index into this array, while
     * the stored cell value is the color int itself, so getColor turns an index into a color and
     * IndexUtils.indexOfColor turns a color back into an index.
     */
    private TypedArray darkColors;

    /**
     * Same index-to-color mapping as darkColors, used by the bright color slider.
     */
    private TypedArray brightColors;

    /**
     * Created in onViewCreated and read by every update and event handler, so none of them may run
     * before it is assigned.
     */
    private SettingsAdapter adapter;

    /**
     * Whether the whole configuration has been received, kept for a preview widget bound later.
     */
    private boolean allDataReceived;

    // Constructor -----------------------------------------------------------------------------------------------------------------------

    public static SettingsRecyclerViewFragment newInstance() {
        // No arguments bundle is set; all settings come from the activity's config manager once
        // the view exists.
        return new SettingsRecyclerViewFragment();
    }

    // Lifecycle -------------------------------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Assumes the host is DotsWatchfaceActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (DotsWatchfaceActivity) getActivity();

        // Resources are loaded here, before onViewCreated, because createAdapter passes them to
        // the adapter as cell options and the color handlers index into them.
        brightColors = getResources().obtainTypedArray(R.array.bright_colors_values_array);
        darkColors = getResources().obtainTypedArray(R.array.dark_colors_values_array);
        dotStyleLabels = getResources().getStringArray(R.array.setting_dot_style_labels);
        batteryStyleLabels = getResources().getStringArray(R.array.setting_battery_style_labels);
        matrixDensityLabels = getResources().getStringArray(R.array.setting_matrix_density_labels);
        dateFormatLabels = getResources().getStringArray(R.array.setting_date_format_labels);
        datePositionLabels = getResources().getStringArray(R.array.setting_date_position_labels);

        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    /**
     * Builds the list first and only then asks the activity for the configuration. onDataReceived
     * and updateUiForKey dereference adapter, so that request has to stay after createAdapter.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // The adapter
        adapter = createAdapter();

        // Header/HeaderView feature
        final RecyclerViewMaterialAdapter wrapperAdapter = new RecyclerViewMaterialAdapter(adapter);
        // The settings adapter is wrapped for the header feature, so the RecyclerView sees the
        // wrapper rather than the SettingsAdapter itself.
        recyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.mvp_notifyDataSetChanged();
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), recyclerView);

        // Events configuration
        activity.sendConfigToFragment(this);

    }

    /**
     * Walks SettingCell.values() in declaration order and appends one caption, one value and one
     * option per cell, so a list index equals the cell's ordinal. updateUiForKey and the event
     * handlers rely on this when they call set(cell.ordinal(), ...), so each switch case must add
     * exactly one entry to both values and options. Enum settings are stored as ordinals, booleans
     * as 1 or 0, and colors as raw color ints.
     */
    private SettingsAdapter createAdapter() {

        final ArrayList<String> captions = new ArrayList<>(SettingCell.size());
        final ArrayList<Object> values = new ArrayList<>(SettingCell.size());
        final ArrayList<Object> options = new ArrayList<>(SettingCell.size());

        for (final SettingCell cell : SettingCell.values()) {

            // A label id of 0 means the cell has no caption, so null is stored. The entry is still
            // added so that indexes stay aligned.
            captions.add(cell.getLabel() != 0 ? getString(cell.getLabel()) : null);

            switch (cell) {

                case HEADER_PREVIEW:

                    // The preview header has no setting of its own; 0 and null only fill its slot
                    // in the lists.
                    values.add(0);
                    options.add(null);
                    break;

                case CELL_BRIGHT_COLOR:

                    // Stores the color int; the slider position is worked out later from
                    // brightColors.
                    values.add(activity.getConfigManager().getBrightColor());
                    options.add(brightColors);
                    break;

                case CELL_NORMAL_COLOR:

                    values.add(activity.getConfigManager().getNormalColor());
                    options.add(darkColors);
                    break;

                case CELL_DOTS_STYLE:

                    values.add(activity.getConfigManager().getDotStyle().ordinal());
                    options.add(dotStyleLabels);
                    break;

                case CELL_BATTERY_STYLE:

                    values.add(activity.getConfigManager().getBatteryStyle().ordinal());
                    options.add(batteryStyleLabels);
                    break;

                case CELL_ENABLE_NUMERICAL_BATTERY:

                    // Booleans are stored as 1 or 0, the same integers that updateUiForKey
                    // receives from DataMaps and from checkbox edits.
                    values.add(activity.getConfigManager().isNumericalBattery() ? 1 : 0);
                    options.add(null);
                    break;

                case CELL_MATRIX_DENSITY:

                    values.add(activity.getConfigManager().getMatrixDensity().ordinal());
                    options.add(matrixDensityLabels);
                    break;

                case CELL_ENABLE_GLOW:

                    values.add(activity.getConfigManager().isGlowEnabled() ? 1 : 0);
                    options.add(null);
                    break;

                case CELL_CLOCK_FORMAT:

                    // No option list because this cell is handled as a checkbox in
                    // onCheckedChanged.
                    values.add(activity.getConfigManager().getClockFormat().ordinal());
                    options.add(null);
                    break;

                case CELL_ENABLE_DATE:

                    values.add(activity.getConfigManager().isDateEnabled() ? 1 : 0);
                    options.add(null);
                    break;

                case CELL_DATE_FORMAT:

                    // Date format is already an int rather than an enum, so it is stored, and
                    // later sent, with no ordinal conversion.
                    values.add(activity.getConfigManager().getDateFormat());
                    options.add(dateFormatLabels);
                    break;

                case CELL_DATE_POSITION:

                    values.add(activity.getConfigManager().getDatePosition().ordinal());
                    options.add(datePositionLabels);
                    break;

                case CELL_ENABLE_ALWAYS_ON:

                    values.add(activity.getConfigManager().isAlwaysOnEnabled() ? 1 : 0);
                    options.add(null);
                    break;

                case CELL_APPLICATION:

                    // Stores the current application with the application list as options;
                    // updateUiForStringArrayKey replaces both when a list arrives in a DataMap.
                    values.add(activity.getConfigManager().getApplication());
                    options.add(activity.getConfigManager().getApplications());
                    break;

            }

        }

        // The adapter receives this fragment, whose onComponentReady wires listeners onto the cell
        // views.
        return new SettingsAdapter(this, captions, values, options);

    }

    /**
     * Wires a cell view according to its runtime type. The preview is kept for later updates, and
     * checkboxes, sliders and spinners get this fragment as their listener. A view of any other
     * type is ignored.
     */
    public void onComponentReady(final SettingCell cell, final View view) {

        Logger.logVerbose("SettingsRecyclerViewFragment", "onComponentReady.view = " + cell.name());

        if (view instanceof PreviewWidget) {
            previewWidget = (PreviewWidget) view;
            // A preview that arrives after onDataReceived gets true at once. One that arrives
            // earlier gets false and is switched to true at the end of onDataReceived.
            previewWidget.setAllDataReceived(allDataReceived);
        }
        else if (view instanceof CheckBox) {
            ((CheckBox) view).setOnCheckedChangeListener(this);
        }
        else if (view instanceof DiscreteSeekBar) {
            ((DiscreteSeekBar) view).setOnProgressChangeListener(this);
        }
        else if (view instanceof Spinner) {
            ((Spinner) view).setOnItemSelectedListener(this);
        }

    }

    @Override
    public void onDataReceived(DataMap map) {

        Logger.logVerbose("SettingsRecyclerViewFragment", "updateUiForConfigDataMap.map = " + map);

        // Dispatches each entry by the runtime type of its value: Integer goes to updateUiForKey,
        // String arrays and Strings go to their own handlers, and any other type is skipped. Key
        // order does not matter for the application cell, because each string handler reads the
        // other application key straight from the map.
        for (final String key : map.keySet()) {
            if (map.containsKey(key)) {

                final Object value = map.get(key);

                if (value instanceof Integer) {
                    updateUiForKey(key, (Integer) value);
                }
                else if (value instanceof String[]) {
                    updateUiForStringArrayKey(map, key, (String[]) value);
                }
                else if (value instanceof String) {
                    updateUiForStringKey(map, key, (String) value);
                }

            }
        }

        // Set after the loop even when the map holds no known keys, so an empty map still marks
        // the configuration as received.
        allDataReceived = true;

        if (previewWidget != null) {
            previewWidget.setAllDataReceived(true);
        }

    }

    /**
     * Updates the preview and the stored value of the matching cell for an integer setting. Visible components are updated
     * separately.
     *
     * @param configKey
     *            Should match a key from the configuration DataMap.
     */
    private void updateUiForKey(final String configKey, final int value) {

        Logger.logVvVerbose("SettingsRecyclerViewFragment", "updateUiForKey.configKey=" + configKey + ", value=" + value);

        // The preview gets every integer key, including keys that match none of the branches
        // below.
        if (previewWidget != null) {
            previewWidget.updateSetting(configKey, value);
            previewWidget.invalidate();
        }

        // Each branch writes the value at its cell's ordinal. Slider and spinner branches also
        // move the visible widget when a holder is found. Boolean branches only update the stored
        // value, so a checkbox that is already shown keeps its checked state.
        if (configKey.equals(SettingKey.BRIGHT_COLOR_SETTING.getDataKey())) {

            adapter.getCurrentValues().set(SettingCell.CELL_BRIGHT_COLOR.ordinal(), value);

            if (adapter.findSliderViewHolder(SettingCell.CELL_BRIGHT_COLOR) != null) {
                final DiscreteSeekBar seekBar = adapter.findSliderViewHolder(SettingCell.CELL_BRIGHT_COLOR).getSeekBar();
                // Example: if value is the color at index 3 of brightColors, the slider moves to 3
                // and its thumb and scrubber take that color.
                seekBar.setProgress(IndexUtils.indexOfColor(brightColors, value));
                seekBar.setThumbColor(value, value);
                seekBar.setScrubberColor(value);
            }

        }
        else if (configKey.equals(SettingKey.NORMAL_COLOR_SETTING.getDataKey())) {

            adapter.getCurrentValues().set(SettingCell.CELL_NORMAL_COLOR.ordinal(), value);

            if (adapter.findSliderViewHolder(SettingCell.CELL_NORMAL_COLOR) != null) {
                final DiscreteSeekBar seekBar = adapter.findSliderViewHolder(SettingCell.CELL_NORMAL_COLOR).getSeekBar();
                seekBar.setProgress(IndexUtils.indexOfColor(darkColors, value));
                seekBar.setThumbColor(value, value);
                seekBar.setScrubberColor(value);
            }

        }
        else if (configKey.equals(SettingKey.DOT_STYLE_SETTING.getDataKey())) {

            adapter.getCurrentValues().set(SettingCell.CELL_DOTS_STYLE.ordinal(), value);

            // The stored ordinal is used directly as the spinner position, so label order must
            // match the enum order.
            if (adapter.findSpinnerViewHolder(SettingCell.CELL_DOTS_STYLE) != null) {
                final Spinner spinner = adapter.findSpinnerViewHolder(SettingCell.CELL_DOTS_STYLE).getSpinner();
                adapter.changeSpinnerSelection(spinner, value);
            }

        }
        else if (configKey.equals(SettingKey.BATTERY_STYLE_SETTING.getDataKey())) {

            adapter.getCurrentValues().set(SettingCell.CELL_BATTERY_STYLE.ordinal(), value);

            if (adapter.findSpinnerViewHolder(SettingCell.CELL_BATTERY_STYLE) != null) {
                final Spinner spinner = adapter.findSpinnerViewHolder(SettingCell.CELL_BATTERY_STYLE).getSpinner();
                adapter.changeSpinnerSelection(spinner, value);
            }

        }
        else if (configKey.equals(SettingKey.MATRIX_DENSITY_SETTING.getDataKey())) {

            adapter.getCurrentValues().set(SettingCell.CELL_MATRIX_DENSITY.ordinal(), value);

            if (adapter.findSpinnerViewHolder(SettingCell.CELL_MATRIX_DENSITY) != null) {
                final Spinner spinner = adapter.findSpinnerViewHolder(SettingCell.CELL_MATRIX_DENSITY).getSpinner();
                adapter.changeSpinnerSelection(spinner, value);
            }

        }
        else if (configKey.equals(SettingKey.DATE_FORMAT_SETTING.getDataKey())) {

            // The date format int is used directly as the spinner position.
            adapter.getCurrentValues().set(SettingCell.CELL_DATE_FORMAT.ordinal(), value);

            if (adapter.findSpinnerViewHolder(SettingCell.CELL_DATE_FORMAT) != null) {
                final Spinner spinner = adapter.findSpinnerViewHolder(SettingCell.CELL_DATE_FORMAT).getSpinner();
                adapter.changeSpinnerSelection(spinner, value);
            }

        }
        else if (configKey.equals(SettingKey.DATE_POSITION_SETTING.getDataKey())) {

            adapter.getCurrentValues().set(SettingCell.CELL_DATE_POSITION.ordinal(), value);

            if (adapter.findSpinnerViewHolder(SettingCell.CELL_DATE_POSITION) != null) {
                final Spinner spinner = adapter.findSpinnerViewHolder(SettingCell.CELL_DATE_POSITION).getSpinner();
                adapter.changeSpinnerSelection(spinner, value);
            }

        }
        else if (configKey.equals(SettingKey.ENABLE_GLOW_SETTING.getDataKey())) {

            adapter.getCurrentValues().set(SettingCell.CELL_ENABLE_GLOW.ordinal(), value);
        }
        else if (configKey.equals(SettingKey.ENABLE_NUMERICAL_BATTERY.getDataKey())) {

            adapter.getCurrentValues().set(SettingCell.CELL_ENABLE_NUMERICAL_BATTERY.ordinal(), value);
        }
        else if (configKey.equals(SettingKey.ENABLE_24_FORMAT_SETTING.getDataKey())) {

            // The 24-hour key is stored in the clock format cell; its int is the ClockFormat
            // ordinal in the same form createAdapter stored.
            adapter.getCurrentValues().set(SettingCell.CELL_CLOCK_FORMAT.ordinal(), value);
        }
        else if (configKey.equals(SettingKey.ENABLE_DATE_SETTING.getDataKey())) {

            adapter.getCurrentValues().set(SettingCell.CELL_ENABLE_DATE.ordinal(), value);
        }
        else if (configKey.equals(SettingKey.ENABLE_ALWAYS_ON.getDataKey())) {

            adapter.getCurrentValues().set(SettingCell.CELL_ENABLE_ALWAYS_ON.ordinal(), value);
        }
    }

    /**
     * Updates the UI according to the DataMap provided. The UI is not synchronized with the data in the map, so each component must be
     * called separately.
     *
     * @param configKey
     *            Should match a key from the configuration DataMap.
     */
    private void updateUiForStringKey(final DataMap configDataMap, final String configKey, final String value) {

        Logger.logVvvVerbose("SettingsRecyclerViewFragment", "updateUiForKey.configKey=" + configKey + ", value=" + value);

        // Only the application key is handled; any other string key is dropped.
        if (configKey.equals(SettingKey.TAPSFORAPP_APP_SETTING.getDataKey())) {

            if (adapter.findSpinnerViewHolder(SettingCell.CELL_APPLICATION) != null) {

                final Spinner spinnerView = adapter.findSpinnerViewHolder(SettingCell.CELL_APPLICATION).getSpinner();
                final String[] items = configDataMap.getStringArray(SettingKey.AVAILABLE_APPLICATIONS.getDataKey());
                // The spinner position is the index of the application name in the
                // available-applications array read from the same map, not from the adapter's
                // options.
                final int indexInSpinner = IndexUtils.indexOfString(items, value);

                adapter.changeSpinnerSelection(spinnerView, indexInSpinner);
            }

            // The string is stored whether or not a spinner is shown, so the stored value follows
            // the map in both cases.
            adapter.getCurrentValues().set(SettingCell.CELL_APPLICATION.ordinal(), value);

        }

    }

    /**
     * Updates the UI according to the DataMap provided. The UI is not synchronized with the data in the map, so each component must be
     * called separately.
     *
     * @param configKey
     *            Should match a key from the configuration DataMap.
     */
    private void updateUiForStringArrayKey(final DataMap configDataMap, final String configKey, final String[] value) {

        Logger.logVvvVerbose("SettingsRecyclerViewFragment", "updateUiForKey.configKey=" + configKey + ", value="
                + (value != null ? value : "null"));

        // Replaces the application options with the received array. The current value comes from
        // the application key in the same map, or becomes an empty string when the map lacks that
        // key. No visible spinner is refreshed here.
        if (configKey.equals(SettingKey.AVAILABLE_APPLICATIONS.getDataKey())) {

            if (configDataMap.containsKey(SettingKey.TAPSFORAPP_APP_SETTING.getDataKey())) {
                adapter.getCurrentValues().set(SettingCell.CELL_APPLICATION.ordinal(),
                        configDataMap.getString(SettingKey.TAPSFORAPP_APP_SETTING.getDataKey()));
                adapter.getOptions().set(SettingCell.CELL_APPLICATION.ordinal(), value);
            }
            else {
                adapter.getCurrentValues().set(SettingCell.CELL_APPLICATION.ordinal(), "");
                adapter.getOptions().set(SettingCell.CELL_APPLICATION.ordinal(), value);
            }
        }

    }

    // ========================================================================
    // >>> Preference changed

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

        Logger.logDebug("SettingsRecyclerViewFragment", "onProgressChanged.seekBar = " + seekBar + ", from user = " + fromUser);

        // Example: dragging the bright slider to 5 calls applyColorSetting(CELL_BRIGHT_COLOR, 5),
        // which refreshes the preview and the stored value with brightColors.getColor(5, 0).
        if (fromUser) {

            // Find which value has been modified
            SettingCell editedCell = null;
            // Compares the event's slider with the holders of both color cells. When neither
            // matches, editedCell stays null and applyColorSetting does nothing.
            final SliderViewHolder brightHolder = adapter.getSliderViewHolder(SettingCell.CELL_BRIGHT_COLOR.ordinal());
            if (brightHolder != null && seekBar.equals(brightHolder.getSeekBar())) {
                editedCell = brightHolder.getCell();
            }
            final SliderViewHolder normalHolder = adapter.getSliderViewHolder(SettingCell.CELL_NORMAL_COLOR.ordinal());
            if (normalHolder != null && seekBar.equals(normalHolder.getSeekBar())) {
                editedCell = normalHolder.getCell();
            }

            // Update the UI and global preview
            applyColorSetting(editedCell, value);

            // Don't update configuration yet, we send the new color only when seekBar is stopped: @see onStopTrackingTouch()
        }

    }

    /**
     * Turns a slider index into a color int before calling updateUiForKey, because the stored
     * values and the preview work in colors, not indexes. The 0 passed to getColor is the result
     * when that array entry is undefined.
     */
    private void applyColorSetting(final SettingCell cell, final int value) {

        if (cell != null) {
            switch (cell) {

                case CELL_BRIGHT_COLOR:

                    final int brightColorValue = brightColors.getColor(value, 0);
                    updateUiForKey(SettingKey.BRIGHT_COLOR_SETTING.getDataKey(), brightColorValue);
                    break;

                case CELL_NORMAL_COLOR:

                    final int normalColorValue = darkColors.getColor(value, 0);
                    updateUiForKey(SettingKey.NORMAL_COLOR_SETTING.getDataKey(), normalColorValue);
                    break;

            }
        }

    }

    // ========================================================================
    // >>> Preference set

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    /**
     * Sends the slider's final position once the touch ends, so a drag causes a single config
     * write rather than one per step. The progress is read from the matching holder's slider.
     */
    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

        Logger.logDebug("SettingsRecyclerViewFragment", "onStopTrackingTouch.seekBar = " + seekBar);

        // Find which value has been modified
        SettingCell editedCell = null;
        // Stays 0 when the slider belongs to neither color cell; in that case editedCell is null
        // and nothing is sent.
        int editedValue = 0;

        final SliderViewHolder brightHolder = adapter.getSliderViewHolder(SettingCell.CELL_BRIGHT_COLOR.ordinal());
        if (brightHolder != null && seekBar.equals(brightHolder.getSeekBar())) {
            editedCell = brightHolder.getCell();
            editedValue = brightHolder.getSeekBar().getProgress();
        }
        final SliderViewHolder normalHolder = adapter.getSliderViewHolder(SettingCell.CELL_NORMAL_COLOR.ordinal());
        if (normalHolder != null && seekBar.equals(normalHolder.getSeekBar())) {
            editedCell = normalHolder.getCell();
            editedValue = normalHolder.getSeekBar().getProgress();
        }

        // Send the selected color to the companion
        sendColorToCompanion(editedCell, editedValue);
    }

    /**
     * Maps the index back to a color with the same array the slider uses, then hands that color to
     * the config manager under the companion-changes path.
     */
    private void sendColorToCompanion(final SettingCell cell, final int value) {

        if (cell != null) {
            switch (cell) {

                case CELL_BRIGHT_COLOR:

                    activity.getConfigManager().setBrightColor("/dotswatchface/companionchanges",
                            brightColors.getColor(value, 0));
                    break;

                case CELL_NORMAL_COLOR:

                    activity.getConfigManager().setNormalColor("/dotswatchface/companionchanges",
                            darkColors.getColor(value, 0));
                    break;

            }
        }

    }

    // ========================================================================
    // >>> List items selection

    @Override
    public void onItemSelected(AdapterView<?> spinner, View selectedView, int position, long id) {

        // The selected view is cast to TextView here and again for the label, so spinner item
        // views have to be TextViews or the cast throws.
        Logger.logDebug("SettingsRecyclerViewFragment", "onItemSelected.spinner = " + spinner + " pos = " + position + " view = "
                + ((TextView) selectedView).getText());

        // Find which value has been modified
        SettingCell editedCell = null;

        // Compares the event's spinner with each of the six spinner holders. The last match wins,
        // and a spinner that matches none leaves editedCell null.
        final SpinnerViewHolder dotStyleHolder = adapter.getSpinnerViewHolder(SettingCell.CELL_DOTS_STYLE.ordinal());
        if (dotStyleHolder != null && spinner.equals(dotStyleHolder.getSpinner())) {
            editedCell = dotStyleHolder.getCell();
        }
        final SpinnerViewHolder batteryStyleHolder = adapter.getSpinnerViewHolder(SettingCell.CELL_BATTERY_STYLE.ordinal());
        if (batteryStyleHolder != null && spinner.equals(batteryStyleHolder.getSpinner())) {
            editedCell = batteryStyleHolder.getCell();
        }
        final SpinnerViewHolder matrixDensityHolder = adapter.getSpinnerViewHolder(SettingCell.CELL_MATRIX_DENSITY.ordinal());
        if (matrixDensityHolder != null && spinner.equals(matrixDensityHolder.getSpinner())) {
            editedCell = matrixDensityHolder.getCell();
        }
        final SpinnerViewHolder dateFormatHolder = adapter.getSpinnerViewHolder(SettingCell.CELL_DATE_FORMAT.ordinal());
        if (dateFormatHolder != null && spinner.equals(dateFormatHolder.getSpinner())) {
            editedCell = dateFormatHolder.getCell();
        }
        final SpinnerViewHolder datePositionHolder = adapter.getSpinnerViewHolder(SettingCell.CELL_DATE_POSITION.ordinal());
        if (datePositionHolder != null && spinner.equals(datePositionHolder.getSpinner())) {
            editedCell = datePositionHolder.getCell();
        }
        final SpinnerViewHolder applicationHolder = adapter.getSpinnerViewHolder(SettingCell.CELL_APPLICATION.ordinal());
        if (applicationHolder != null && spinner.equals(applicationHolder.getSpinner())) {
            editedCell = applicationHolder.getCell();
        }

        Logger.logDebug("SettingsRecyclerViewFragment", "onItemSelected.view owner = " + (editedCell != null ? editedCell.name() : "null"));

        // Update the UI and global preview
        applySpinnerSelection(editedCell, position, ((TextView) selectedView).getText().toString());

    }

    /**
     * Each case first refreshes the UI through the same path used for incoming data, then writes
     * the new value through the config manager. Enum settings convert the position with
     * values()[value], so position 2 becomes the third constant, and a position at or past the
     * enum's size throws ArrayIndexOutOfBoundsException.
     */
    private void applySpinnerSelection(final SettingCell cell, final int value, final String selectedLabel) {

        if (cell != null) {
            switch (cell) {

                case CELL_DOTS_STYLE:

                    updateUiForKey(SettingKey.DOT_STYLE_SETTING.getDataKey(), value);

                    activity.getConfigManager().setDotStyle("/dotswatchface/companionchanges", UserConfiguration.DotStyle.values()[value]);
                    break;

                case CELL_BATTERY_STYLE:

                    updateUiForKey(SettingKey.BATTERY_STYLE_SETTING.getDataKey(), value);

                    activity.getConfigManager().setBatteryStyle("/dotswatchface/companionchanges", UserConfiguration.BatteryStyle.values()[value]);
                    break;

                case CELL_MATRIX_DENSITY:

                    updateUiForKey(SettingKey.MATRIX_DENSITY_SETTING.getDataKey(), value);

                    activity.getConfigManager().setMatrixDensity("/dotswatchface/companionchanges", UserConfiguration.MatrixDensity.values()[value]);
                    break;

                case CELL_DATE_FORMAT:

                    updateUiForKey(SettingKey.DATE_FORMAT_SETTING.getDataKey(), value);

                    // Date format is sent as the raw spinner position.
                    activity.getConfigManager().setDateFormat("/dotswatchface/companionchanges", value);
                    break;

                case CELL_DATE_POSITION:

                    updateUiForKey(SettingKey.DATE_POSITION_SETTING.getDataKey(), value);

                    activity.getConfigManager().setDatePosition("/dotswatchface/companionchanges", UserConfiguration.DatePosition.values()[value]);
                    break;

                case CELL_APPLICATION:

                    // The application is identified by the spinner's label text. That label is
                    // looked up in the config manager's DataMap to find the spinner index, and is
                    // then sent as an Application built with the label as its only non-null
                    // argument.
                    updateUiForStringKey(activity.getConfigManager().getDataMap(), SettingKey.TAPSFORAPP_APP_SETTING.getDataKey(), selectedLabel);

                    activity.getConfigManager().setApplication("/dotswatchface/companionchanges",
                            new PackagesUtils.Application(null, selectedLabel, null));
                    break;

            }
        }

    }

    /**
     * Clearing a spinner's selection changes no setting.
     */
    @Override
    public void onNothingSelected(AdapterView<?> spinner) {
    }

    // ========================================================================
    // >>> Checkboxes

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {

        Logger.logDebug("SettingsRecyclerViewFragment", "onCheckedChanged.checkbox = " + checkBox);

        // Find which value has been modified
        SettingCell editedCell = null;

        // Checks the five checkbox cells in turn. Each holder from getViewHolder is cast to
        // CheckBoxViewHolder, so any non-null holder at these ordinals has to be a checkbox holder
        // or the cast throws.
        final CheckBoxViewHolder numericalBatteryHolder = (CheckBoxViewHolder) adapter
                .getViewHolder(SettingCell.CELL_ENABLE_NUMERICAL_BATTERY.ordinal());
        if (numericalBatteryHolder != null && checkBox.equals(numericalBatteryHolder.getCheckBox())) {
            editedCell = numericalBatteryHolder.getCell();
        }
        final CheckBoxViewHolder glowHolder = (CheckBoxViewHolder) adapter.getViewHolder(SettingCell.CELL_ENABLE_GLOW.ordinal());
        if (glowHolder != null && checkBox.equals(glowHolder.getCheckBox())) {
            editedCell = glowHolder.getCell();
        }
        final CheckBoxViewHolder clockFormatHolder = (CheckBoxViewHolder) adapter.getViewHolder(SettingCell.CELL_CLOCK_FORMAT.ordinal());
        if (clockFormatHolder != null && checkBox.equals(clockFormatHolder.getCheckBox())) {
            editedCell = clockFormatHolder.getCell();
        }
        final CheckBoxViewHolder dateHolder = (CheckBoxViewHolder) adapter.getViewHolder(SettingCell.CELL_ENABLE_DATE.ordinal());
        if (dateHolder != null && checkBox.equals(dateHolder.getCheckBox())) {
            editedCell = dateHolder.getCell();
        }
        final CheckBoxViewHolder alwaysOnHolder = (CheckBoxViewHolder) adapter.getViewHolder(SettingCell.CELL_ENABLE_ALWAYS_ON.ordinal());
        if (alwaysOnHolder != null && checkBox.equals(alwaysOnHolder.getCheckBox())) {
            editedCell = alwaysOnHolder.getCell();
        }

        // Update the UI and global preview
        applyCheckBoxSetting(editedCell, checked);

    }

    /**
     * Booleans go as 1 or 0 both into updateUiForKey and into the config manager, matching how
     * createAdapter stores them. Clock format is the exception: it is sent as a ClockFormat
     * constant.
     */
    private void applyCheckBoxSetting(final SettingCell cell, final boolean value) {

        if (cell != null) {
            switch (cell) {

                case CELL_ENABLE_NUMERICAL_BATTERY:

                    updateUiForKey(SettingKey.ENABLE_NUMERICAL_BATTERY.getDataKey(), value ? 1 : 0);

                    activity.getConfigManager().setNumericalBattery("/dotswatchface/companionchanges", value ? 1 : 0);
                    break;

                case CELL_ENABLE_GLOW:

                    updateUiForKey(SettingKey.ENABLE_GLOW_SETTING.getDataKey(), value ? 1 : 0);

                    activity.getConfigManager().setGlowEnabled("/dotswatchface/companionchanges", value ? 1 : 0);
                    break;

                case CELL_CLOCK_FORMAT:

                    updateUiForKey(SettingKey.ENABLE_24_FORMAT_SETTING.getDataKey(), value ? 1 : 0);

                    // Unchecked selects FORMAT_12_HOURS (ordinal 0) and checked FORMAT_24_HOURS (ordinal 1),
                    // matching the ordinal that createAdapter stored for this cell.
                    activity.getConfigManager().setClockFormat("/dotswatchface/companionchanges", value ? UserConfiguration.ClockFormat.FORMAT_24_HOURS
                            : UserConfiguration.ClockFormat.FORMAT_12_HOURS);
                    break;

                case CELL_ENABLE_DATE:

                    updateUiForKey(SettingKey.ENABLE_DATE_SETTING.getDataKey(), value ? 1 : 0);

                    activity.getConfigManager().setDateEnabled("/dotswatchface/companionchanges", value ? 1 : 0);
                    break;

                case CELL_ENABLE_ALWAYS_ON:

                    updateUiForKey(SettingKey.ENABLE_ALWAYS_ON.getDataKey(), value ? 1 : 0);

                    activity.getConfigManager().setAlwaysOn("/dotswatchface/companionchanges", value ? 1 : 0);
                    break;

            }
        }

    }

}
