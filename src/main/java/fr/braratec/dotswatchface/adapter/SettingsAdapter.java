/*
 * Builds the settings screen with one row per SettingCell constant, in enum order, and takes each
 * row's view type from the constant's getType. Types 0 to 3 become a preview header, a colour
 * slider, a checkbox and a spinner. Titles, current values and options are parallel lists indexed
 * by the cell's ordinal, which is also the adapter position. The first bind of each cell stores
 * its holder by position and passes the bound widget to the fragment's onComponentReady. Lookup
 * methods then let the fragment reach a bound slider or spinner. Spinner selections are changed
 * with the fragment's selection listener detached and then put back.
 */
package fr.braratec.dotswatchface.adapter;

import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import fr.braratec.dotswatchface.R;
import fr.braratec.dotswatchface.fragment.SettingsRecyclerViewFragment;
import fr.braratec.dotswatchface.model.SettingCell;
import fr.braratec.dotswatchface.widget.PreviewWidget;
import fr.braratec.dotswatchface.widget.seekbar.DiscreteSeekBar;
import fr.braratec.watchfacelibrary.util.IndexUtils;
import fr.braratec.watchfacelibrary.util.Logger;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final String TAG = "SettingsRecyclerViewAdapter";

    /**
     * Base for every row holder; it records which SettingCell the row currently shows. The
     * constructor gets a fixed cell per type, and the slider, checkbox and spinner cases of
     * onBindViewHolder replace it with the row's real cell.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder
    {
        private SettingCell cell;

        BaseViewHolder(View v, SettingCell cell)
        {
            super(v);
            this.cell = cell;
        }

        public SettingCell getCell()
        {
            return cell;
        }
        /**
         * Called on each bind, so a recycled holder reports the cell of its new row, which the
         * find methods compare by identity.
         */
        void setCell(SettingCell cell)
        {
            this.cell = cell;
        }
    }

    /**
     * Header row holder. Its cell stays HEADER_PREVIEW because the preview case of binding never
     * calls setCell.
     */
    private static class PreviewViewHolder extends BaseViewHolder
    {
        private PreviewWidget preview;

        PreviewViewHolder(View v)
        {
            super(v, SettingCell.HEADER_PREVIEW);
            preview = v.findViewById(R.id.previewWidget);
        }

        PreviewWidget getPreview()
        {
            return preview;
        }
    }

    /**
     * Row with a title and a discrete seek bar whose steps index into an array of colours.
     */
    public static class SliderViewHolder extends BaseViewHolder
    {
        private TextView titleView;
        private DiscreteSeekBar seekBar;


        SliderViewHolder(View v, SettingCell cell)
        {
            super(v, cell);
            titleView   = v.findViewById(R.id.textView);
            seekBar     = v.findViewById(R.id.seekBar);
        }

        TextView getTitleView()
        {
            return titleView;
        }
        public DiscreteSeekBar getSeekBar()
        {
            return seekBar;
        }
    }

    /**
     * The checkbox carries the row title as its own text, so no separate title view is kept.
     */
    public static class CheckBoxViewHolder extends BaseViewHolder
    {
        private CheckBox checkBox;

        CheckBoxViewHolder(View v, SettingCell cell)
        {
            super(v, cell);
            checkBox = v.findViewById(R.id.checkbox);
        }

        public CheckBox getCheckBox()
        {
            return checkBox;
        }
    }

    public static class SpinnerViewHolder extends BaseViewHolder
    {
        private TextView titleView;
        private Spinner spinner;

        SpinnerViewHolder(View v, SettingCell cell)
        {
            super(v, cell);
            titleView   = v.findViewById(R.id.textView);
            spinner     = v.findViewById(R.id.spinner);
        }

        TextView getTitleView()
        {
            return titleView;
        }
        public Spinner getSpinner()
        {
            return spinner;
        }
    }

    /**
     * Also acts as every spinner's OnItemSelectedListener, which changeSpinnerSelection sets again
     * after each programmatic selection.
     */
    private SettingsRecyclerViewFragment fragment;

    /**
     * Holders indexed by adapter position and recorded only on a cell's first bind. Slots of rows
     * not yet bound are null, and the list can be shorter than the item count. A holder later
     * recycled to another row keeps its old slot.
     */
    private ArrayList<BaseViewHolder> holders;
    /**
     * Cells bound at least once. Membership decides needsInit, so onComponentReady fires at most
     * once per cell for the life of this adapter.
     */
    private ArrayList<SettingCell> boundCells;
    /**
     * Parallel lists by SettingCell ordinal. currentValues holds an Integer colour, a 0/1 flag or
     * an index, or a String for the application spinner. options holds a TypedArray of colours for
     * sliders, or a String array, possibly null, for spinners.
     */
    private ArrayList<String> titles;
    private ArrayList<Object> currentValues;
    private ArrayList<Object> options;

    /**
     * Keeps references to the three lists rather than copies, so changes made to them later show
     * on the next bind and in spinner drop-downs.
     */
    public SettingsAdapter(SettingsRecyclerViewFragment fragment, ArrayList<String> titles, ArrayList<Object> currentValues, ArrayList<Object> options)
    {
        this.fragment = fragment;

        this.holders = new ArrayList<>(SettingCell.size());
        this.boundCells = new ArrayList<>(SettingCell.size());

        this.titles = titles;
        this.currentValues = currentValues;
        this.options = options;
    }

    /**
     * Returns null both past the recorded slots and for a slot not bound yet; a negative position
     * throws.
     */
    public RecyclerView.ViewHolder getViewHolder(int position)
    {
        return position < holders.size() ? holders.get(position) : null;
    }

    /**
     * Returns null when the slot is out of range, not yet bound, or holds a different holder type.
     */
    public SliderViewHolder getSliderViewHolder(int position)
    {
        return position < holders.size()
                && holders.get(position) instanceof SliderViewHolder
                    ? (SliderViewHolder) holders.get(position) : null;
    }

    public SpinnerViewHolder getSpinnerViewHolder(int position)
    {
        return position < holders.size()
                && holders.get(position) instanceof SpinnerViewHolder
                    ? (SpinnerViewHolder) holders.get(position) : null;
    }

    /**
     * Scans every recorded holder and returns the first slider whose current cell is the given
     * one, or null if none matches. Because it follows setCell rather than slot position, it finds
     * a holder by the row it shows now, whichever slot it was stored in.
     */
    public SliderViewHolder findSliderViewHolder(SettingCell settingCell)
    {
        SliderViewHolder viewHolder = null;

        for (BaseViewHolder holder : holders)
        {
            if (holder != null
                    && settingCell == holder.getCell()
                    && holder instanceof SliderViewHolder)
            {
                viewHolder = (SliderViewHolder) holder;
                break;
            }
        }

        return viewHolder;
    }

    /**
     * Same scan as findSliderViewHolder, but for spinner holders.
     */
    public SpinnerViewHolder findSpinnerViewHolder(SettingCell settingCell)
    {
        SpinnerViewHolder viewHolder = null;

        for (BaseViewHolder holder : holders)
        {
            if (holder != null
                    && settingCell == holder.getCell()
                    && holder instanceof SpinnerViewHolder)
            {
                viewHolder = (SpinnerViewHolder) holder;
                break;
            }
        }

        return viewHolder;
    }


    /**
     * Returns the live list, so a value written here changes what the next bind and the open
     * spinner drop-downs show.
     */
    public ArrayList<Object> getCurrentValues()
    {
        return currentValues;
    }

    public ArrayList<Object> getOptions()
    {
        return options;
    }


    /**
     * The cell at this position fixes both row order and row kind. A type outside 0 to 3 would
     * make onCreateViewHolder return null.
     */
    @Override
    public int getItemViewType(int position)
    {
        return SettingCell.values()[position].getType();
    }

    @Override
    public int getItemCount()
    {
        return SettingCell.size();
    }

    /**
     * Picks the layout by type. The cell given to each holder is only a first value: binding
     * replaces it through setCell for every type except the preview.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;

        switch (viewType)
        {
            // A/ header

            case 0:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_preview, parent, false);
                holder = new PreviewViewHolder(v){};
                break;
            }

            // B/ items

            case 1:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_slider, parent, false);
                holder = new SliderViewHolder(v, SettingCell.CELL_BRIGHT_COLOR){};
                break;
            }
            case 2:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_checkbox, parent, false);
                holder = new CheckBoxViewHolder(v, SettingCell.CELL_ENABLE_NUMERICAL_BATTERY){};
                break;
            }
            case 3:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_spinner, parent, false);
                holder = new SpinnerViewHolder(v, SettingCell.CELL_DOTS_STYLE){};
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
     * Fills the row from the parallel lists at this position. The fragment is told about the
     * widget only on the cell's first bind, even if a different holder shows the cell later.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SettingCell settingCell;
        boolean needsInit;

        settingCell = SettingCell.values()[position];

        // The first bind of a cell registers its holder and notifies the fragment
        if (!boundCells.contains(settingCell))
        {
            boundCells.add(settingCell);
            // Slots not bound yet stay null, so holders keep their positions even when a jump
            // scroll binds a lower row first.
            while (holders.size() <= position)
            {
                holders.add(null);
            }
            holders.set(position, ((BaseViewHolder) holder));
            needsInit = true;
        }
        else
        {
            needsInit = false;
        }

        switch (getItemViewType(position))
        {
            case 0: // preview
            {
                Logger.logVvVerbose(TAG, "onBindViewHolder.header");

                PreviewViewHolder previewHolder = ((PreviewViewHolder) holder);

                if (needsInit)
                {
                    fragment.onComponentReady(settingCell, previewHolder.getPreview());
                }
                break;
            }

            case 1: // slider
            {
                Logger.logVvVerbose(TAG, "onBindViewHolder.slider");

                SliderViewHolder sliderHolder = ((SliderViewHolder) holder);
                TypedArray availableColors;
                int currentColor;

                sliderHolder.setCell(settingCell);

                sliderHolder.getTitleView().setText(titles.get(position));

                // If the option is not a TypedArray, the row keeps only its title and skips the
                // callback. The cell is already marked bound, so onComponentReady never fires for
                // that slider.
                if (options.get(position) instanceof TypedArray)
                {
                    availableColors = ((TypedArray) options.get(position));
                    currentColor = ((Integer) currentValues.get(position));

                    // Progress runs from 0 to length - 1, one step per colour. For example, 8
                    // colours give max 7, and progress is the index IndexUtils.indexOfColor finds
                    // for the current colour.
                    sliderHolder.getSeekBar().setMax(availableColors.length() - 1);
                    sliderHolder.getSeekBar().setProgress(IndexUtils.indexOfColor(availableColors, currentColor));

                    // Thumb and scrubber both take the current colour, so the bar itself shows the
                    // chosen colour.
                    sliderHolder.getSeekBar().setThumbColor(currentColor, currentColor);
                    sliderHolder.getSeekBar().setScrubberColor(currentColor);

                    if (needsInit)
                    {
                        fragment.onComponentReady(settingCell, sliderHolder.getSeekBar());
                    }
                }
                break;
            }
            case 2: // checkbox
            {
                Logger.logVvVerbose(TAG, "onBindViewHolder.checkbox");

                CheckBoxViewHolder checkBoxHolder = ((CheckBoxViewHolder) holder);

                checkBoxHolder.setCell(settingCell);

                checkBoxHolder.getCheckBox().setText(titles.get(position));
                // The stored Integer counts as checked only when it equals 1; a null value throws
                // on unboxing.
                checkBoxHolder.getCheckBox().setChecked((Integer) currentValues.get(position) == 1);

                if (needsInit)
                {
                    fragment.onComponentReady(settingCell, checkBoxHolder.getCheckBox());
                }
                break;
            }
            case 3: // spinner
            {
                Logger.logVvVerbose(TAG, "onBindViewHolder.spinner.name = " + titles.get(position));

                SpinnerViewHolder spinnerHolder = ((SpinnerViewHolder) holder);

                spinnerHolder.setCell(settingCell);

                spinnerHolder.getTitleView().setText(titles.get(position));

                // Runs on every bind; the fill check inside decides whether the spinner's adapter
                // is rebuilt or left alone.
                fillSpinnerIfNeeded(SettingCell.values()[position], spinnerHolder.getSpinner(), options.get(position), currentValues.get(position));

                if (needsInit)
                {
                    fragment.onComponentReady(settingCell, spinnerHolder.getSpinner());
                }
                break;
            }
        }
    }

    /**
     * Sends the spinner to the filler for its cell; a cell not named in the switch gets no
     * adapter. possibleValues must be a String array or null, or the casts below throw.
     */
    private void fillSpinnerIfNeeded(SettingCell setting, Spinner spinner, Object possibleValues, Object currentValue)
    {
        Logger.logVvVerbose(TAG, "fillSpinnerIfNeeded.setting = " + setting.name());
        if (spinner == null)
        {
            Logger.logWarning(TAG, "fillSpinnerIfNeeded.null spinner");
            return;
        }

        // The spinner counts as filled when its child view count equals the number of options.
        // Null options go on to the case, which hides the spinner.
        if (possibleValues != null && spinner.getChildCount() == ((String[]) possibleValues).length)
        {
            Logger.logVvVerbose(TAG, "fillSpinnerIfNeeded.already filled");
            return;
        }

        Logger.logVvVerbose(TAG, "fillSpinnerIfNeeded.filling with : possible = " + possibleValues + ", current = " + currentValue);

        switch (setting)
        {
            case CELL_DOTS_STYLE:
            {
                fillDotsStyleSpinner(spinner, (String[]) possibleValues);
                break;
            }
            case CELL_BATTERY_STYLE:
            {
                fillBatteryStyleSpinner(spinner, (String[]) possibleValues);
                break;
            }
            case CELL_APPLICATION:
            {
                fillApplicationsSpinner(spinner, (String[]) possibleValues);
                break;
            }
            case CELL_MATRIX_DENSITY:
            {
                fillMatrixDensitySpinner(spinner, (String[]) possibleValues);
                break;
            }
            case CELL_DATE_FORMAT:
            {
                fillDateFormatSpinner(spinner, (String[]) possibleValues);
                break;
            }
            case CELL_DATE_POSITION:
            {
                fillDatePositionSpinner(spinner, (String[]) possibleValues);
                break;
            }
        }
    }
    /**
     * Sets an adapter over the option labels and then selects the stored index through
     * changeSpinnerSelection.
     */
    private void fillDotsStyleSpinner(Spinner spinner, String[] possibleValues)
    {
        spinner.setAdapter(new ArrayAdapter<String>(fragment.getContext(), R.layout.spinner_item, possibleValues)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);

                // Reads the stored index each time a drop-down row is drawn. The row at that index
                // gets the accent colour and the rest are white, so a value changed in
                // currentValues shows without rebuilding the adapter.
                if (position == (Integer) currentValues.get(SettingCell.CELL_DOTS_STYLE.ordinal()))
                {
                    view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.accent_material_light_impl));
                }
                else
                {
                    view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), android.R.color.white));
                }
                return view;
            }
        });

        changeSpinnerSelection(spinner, (Integer) currentValues.get(SettingCell.CELL_DOTS_STYLE.ordinal()));
    }
    /**
     * Same as fillDotsStyleSpinner, keyed on the stored battery style index.
     */
    private void fillBatteryStyleSpinner(Spinner spinner, String[] possibleValues)
    {
        spinner.setAdapter(new ArrayAdapter<String>(fragment.getContext(), R.layout.spinner_item, possibleValues)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);

                if (position == (Integer) currentValues.get(SettingCell.CELL_BATTERY_STYLE.ordinal()))
                {
                    view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.accent_material_light_impl));
                }
                else
                {
                    view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), android.R.color.white));
                }
                return view;
            }
        });

        changeSpinnerSelection(spinner, (Integer) currentValues.get(SettingCell.CELL_BATTERY_STYLE.ordinal()));
    }
    /**
     * Same as fillDotsStyleSpinner, keyed on the stored matrix density index.
     */
    private void fillMatrixDensitySpinner(Spinner spinner, String[] possibleValues)
    {
        spinner.setAdapter(new ArrayAdapter<String>(fragment.getContext(), R.layout.spinner_item, possibleValues)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);

                if (position == (Integer) currentValues.get(SettingCell.CELL_MATRIX_DENSITY.ordinal()))
                {
                    view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.accent_material_light_impl));
                }
                else
                {
                    view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), android.R.color.white));
                }
                return view;
            }
        });

        changeSpinnerSelection(spinner, (Integer) currentValues.get(SettingCell.CELL_MATRIX_DENSITY.ordinal()));
    }
    /**
     * Same as fillDotsStyleSpinner, keyed on the stored date format index.
     */
    private void fillDateFormatSpinner(Spinner spinner, String[] possibleValues)
    {
        spinner.setAdapter(new ArrayAdapter<String>(fragment.getContext(), R.layout.spinner_item, possibleValues)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);

                if (position == (Integer) currentValues.get(SettingCell.CELL_DATE_FORMAT.ordinal()))
                {
                    view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.accent_material_light_impl));
                }
                else
                {
                    view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), android.R.color.white));
                }
                return view;
            }
        });

        changeSpinnerSelection(spinner, (Integer) currentValues.get(SettingCell.CELL_DATE_FORMAT.ordinal()));
    }
    /**
     * Same as fillDotsStyleSpinner, keyed on the stored date position index.
     */
    private void fillDatePositionSpinner(Spinner spinner, String[] possibleValues)
    {
        spinner.setAdapter(new ArrayAdapter<String>(fragment.getContext(), R.layout.spinner_item, possibleValues)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getDropDownView(position, convertView, parent);

                if (position == (Integer) currentValues.get(SettingCell.CELL_DATE_POSITION.ordinal()))
                {
                    view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.accent_material_light_impl));
                }
                else
                {
                    view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), android.R.color.white));
                }
                return view;
            }
        });

        changeSpinnerSelection(spinner, (Integer) currentValues.get(SettingCell.CELL_DATE_POSITION.ordinal()));
    }
    /**
     * The stored value here is a String, not an index, so the selected row is found by matching
     * strings. Null options hide the spinner. Otherwise the adapter is rebuilt only when the
     * option count differs from the spinner's child count.
     */
    private void fillApplicationsSpinner(Spinner spinner, final String[] possibleValues)
    {
        if (possibleValues == null)
        {
            spinner.setVisibility(View.GONE);
        }
        else if (possibleValues.length != spinner.getChildCount())
        {
            Logger.logVvvVerbose(TAG, "fillAvailableApplicationsSpinner length " + possibleValues.length);

            spinner.setAdapter(null);
            // Copies the options, and the loop keeps the last index whose string equals the stored
            // value, or 0 when none matches. For example, options {"a","b","a"} with stored "a"
            // select 2.
            final String[] appNames = new String[possibleValues.length];

            int selection = 0;
            for (int j = 0 ; j < possibleValues.length ; j++)
            {
                appNames[j] = possibleValues[j];

                if (possibleValues[j].equals(currentValues.get(SettingCell.CELL_APPLICATION.ordinal())))
                {
                    selection = j;
                }
            }

            spinner.setAdapter(new ArrayAdapter<String>(fragment.getContext(), R.layout.spinner_item, appNames)
            {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent)
                {
                    // Looks the highlight up from the stored string on each draw, so it follows
                    // later changes. The initial selection above was computed only once.
                    int selectedIndex = IndexUtils.indexOfString(possibleValues, (String) currentValues.get(SettingCell.CELL_APPLICATION.ordinal()));

                    View view = super.getDropDownView(position, convertView, parent);

                    if (position == selectedIndex)
                    {
                        view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), R.color.accent_material_light_impl));
                    }
                    else
                    {
                        view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(), android.R.color.white));
                    }
                    return view;
                }
            });

            changeSpinnerSelection(spinner, selection);
        }
    }
    /**
     * Selects the index without animation and without notifying the fragment. Afterwards the
     * fragment is the spinner's listener, replacing any listener that was set before.
     */
    public void changeSpinnerSelection(Spinner spinner, int selection)
    {
        Logger.logVerbose(TAG, "changeSpinnerSelection.spinner = " + spinner + ", selection = " + selection);

        // Detach the listener so the programmatic selection does not notify the fragment; without
        // animation the spinner lays out the selection at once, while the listener is detached
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(selection, false);
        spinner.setOnItemSelectedListener(fragment);
    }
}
