/*
 * Models a square dot matrix for a watch face. Each cell is classified as part of a 4×7 time
 * digit, the two-dot separator, a wear or mobile battery gauge, or background, and the class
 * exposes the lit and unlit cell lists plus per-cell pixel coordinates for drawing. setTime
 * captures the old digits, moves the Calendar, and changeDigits either rebuilds the lists at once
 * or queues enter and exit cells that later setTime calls reveal one step at a time; start and end
 * are reported to a DotsGridListener. Battery setters turn a 0–1 progress into a prefix of a fixed
 * 21-dot path, which getDotType reads back on the next rebuild. Size, shape, layout and number
 * position feed a separate text layout that centers the formatted time and the battery percentages
 * using the two Paint objects built by initTextPaint and initBatteryPaint.
 */
package fr.braratec.watchfacelibrary.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import fr.braratec.watchfacelibrary.R;
import fr.braratec.watchfacelibrary.settings.UserConfiguration.BatteryStyle;
import fr.braratec.watchfacelibrary.settings.UserConfiguration.ClockFormat;
import fr.braratec.watchfacelibrary.settings.UserConfiguration.DatePosition;
import fr.braratec.watchfacelibrary.settings.UserConfiguration.DotStyle;
import fr.braratec.watchfacelibrary.settings.UserConfiguration.MatrixDensity;
import fr.braratec.watchfacelibrary.util.DateFormatter;
import fr.braratec.watchfacelibrary.util.IndexUtils;
import fr.braratec.watchfacelibrary.util.Logger;
import fr.braratec.watchfacelibrary.util.TypefaceCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DotsGrid {

	/**
	 * Read from an integer resource; converting milliseconds to milliseconds leaves the value
	 * unchanged. It is only handed to listener.onAnimationStart when a digit animation begins.
	 */
	private long updateIntervalMs;

	/**
	 * Null until initBatteryPaint runs; updateBatteryLayout falls back to unmeasured positions
	 * while it is null, and setShape dereferences it.
	 */
	private Paint batteryPaint;

	/**
	 * Dot does not override equals, so contains and remove match by identity. That is why the
	 * separator uses two shared instances and why exit cells are located by coordinates instead.
	 * Grid lists hold absolute coordinates; path lists hold coordinates relative to their battery
	 * zone origin.
	 */
	public class Dot {

		public int column;
		public int row;

		Dot(int column, int row) {

			this.column = column;
			this.row = row;
		}
	}

	/**
	 * Returned by getDotType for each cell and used by updateDotAnimation to pick the list that
	 * receives the cell.
	 */
	private enum DigitKind {
		TENTH_HOUR, UNIT_HOUR, TENTH_MINUTE, UNIT_MINUTE, SEPARATOR, WEAR_BATTERY_LEVEL, MOBILE_BATTERY_LEVEL, NOT_A_BRIGHT_DIGIT, NOT_A_DISPLAYED_DIGIT
	}
	
	private Context context;
	private Calendar calendar;

	private Date date;

	private float size;

	/**
	 * Its positionOffset shifts every zone boundary, and getPixelsNumber gives n, the side length
	 * of the square grid and of every coordinate array.
	 */
	private MatrixDensity layout;

	/**
	 * Used both in the coordinate ratio of computeCoordinate and as an additive term in the text
	 * size and offset formulas.
	 */
	private float spacing;
	private DotStyle shape;
	private BatteryStyle style;
	/**
	 * Each value is a multiple of dotSize in the text formulas; the Round variants are used when
	 * shape is CIRCLE. setNumbersPosition rewrites the Y ones.
	 */
	private int hourTextScale;
	private int hourYOffsetScale;
	private int hourTextScaleRound;
	private int hourYOffsetScaleRound;
	private int batteryTextScale;
	private int batteryYOffsetScale;
	private int batteryYOffsetScaleRound;
	private int batteryXOffsetScaleRound;
	private int batteryXOffsetScale;
	private int batteryTextScaleRound;

	// 4 columns * 7 rows pattern for each digit from 0 to 9
	private final boolean[][] digitPattern0;
	private final boolean[][] digitPattern1;
	private final boolean[][] digitPattern2;
	private final boolean[][] digitPattern3;
	private final boolean[][] digitPattern4;
	private final boolean[][] digitPattern5;
	private final boolean[][] digitPattern6;
	private final boolean[][] digitPattern7;
	private final boolean[][] digitPattern8;
	private final boolean[][] digitPattern9;

	/**
	 * Each path has 21 entries, matching the 21 rows of a battery zone; entry 0 is lit first and
	 * the progress lights a prefix.
	 */
	private final ArrayList<Dot> wearCirclePath;
	private final ArrayList<Dot> mobileCirclePath;
	private final ArrayList<Dot> wearLinePath;
	private final ArrayList<Dot> mobileLinePath;
	private ClockFormat format;
	private int digitStartY;
	private int digitEndY;
	private int hourTensStartX;
	private int hourUnitsStartX;
	private int minuteTensStartX;
	private int minuteUnitsStartX;
	private int hourTensEndX;
	private int hourUnitsEndX;
	private int minuteTensEndX;
	private int minuteUnitsEndX;
	private int separatorX;
	private int separatorTopY;
	private int separatorBottomY;
	private int wearCircleStartY;
	private int wearCircleEndY;
	private int wearCircleStartX;
	private int wearCircleEndX;
	private int mobileCircleStartY;
	private int mobileCircleEndY;
	private int mobileCircleStartX;
	private int mobileCircleEndX;
	private int wearLineStartY;
	private int wearLineEndY;
	private int wearLineStartX;
	private int wearLineEndX;
	private int mobileLineStartY;
	private int mobileLineEndY;
	private int mobileLineStartX;
	private int mobileLineEndX;
	private float dotSize;
	/**
	 * All four arrays are n×n, indexed [column][row], and stay zero until computeDotPositions
	 * fills them.
	 */
	private float[][] dotX;
	private float[][] dotY;
	private float[][] dotCenterX;
	private float[][] dotCenterY;

	/**
	 * The render lists handed to the drawer by getOnDots and getOffDots; a rebuild clears and
	 * refills both, and animation steps move single cells between them.
	 */
	private ArrayList<Dot> offDots;
	private ArrayList<Dot> onDots;

	/**
	 * Lit cells of each current digit, collected during a rebuild and then appended to onDots.
	 */
	private ArrayList<Dot> hourTensDots;
	private ArrayList<Dot> hourUnitsDots;
	private ArrayList<Dot> minuteTensDots;
	private ArrayList<Dot> minuteUnitsDots;

	private ArrayList<Dot> wearBatteryDots;
	private ArrayList<Dot> mobileBatteryDots;

	/**
	 * Queues filled by changeDigits and drained one cell per animation step; enter cells are added
	 * to onDots, exit cells moved to offDots.
	 */
	private ArrayList<Dot> hourTensEnterDots;
	private ArrayList<Dot> hourUnitsEnterDots;
	private ArrayList<Dot> minuteTensEnterDots;
	private ArrayList<Dot> minuteUnitsEnterDots;
	private ArrayList<Dot> hourTensExitDots;
	private ArrayList<Dot> hourUnitsExitDots;
	private ArrayList<Dot> minuteTensExitDots;
	private ArrayList<Dot> minuteUnitsExitDots;

	/**
	 * Shared instances, so toggleSeparator can find and move the exact objects that a rebuild
	 * placed in either list.
	 */
	private Dot separatorTopDot;
	private Dot separatorBottomDot;
	private boolean separatorOn;

	/**
	 * Set by changeDigits when at least one digit changed with animation enabled; cleared once
	 * every enter and exit queue is empty. While true, setTime and the battery setters skip the
	 * full rebuild.
	 */
	private boolean animating;
	private boolean initialized;

	private float textSize;
	private float textX;
	private float textY;
	private String timeText = "";
	private Paint textPaint;

	private DotsGridListener listener;

	/**
	 * Derived in updateAnimationDisabled as ambientMode || leavingAmbient.
	 */
	private boolean animationDisabled;
	private boolean ambientMode;
	private boolean leavingAmbient;

	private float batteryTextSize;
	private float wearBatteryX;
	private float wearBatteryY;
	private float mobileBatteryX;
	private float mobileBatteryY;

	private boolean wearBatteryEnabled;
	private boolean mobileBatteryEnabled;
	private int wearBatteryPercent;
	private int mobileBatteryPercent;

	public DotsGrid(Context context, MatrixDensity layout, int spacing, DotsGridListener listener) {
		super();

		this.context = context;
		// Uses the default time zone until setTimeZone replaces it; every digit getter reads from
		// this Calendar.
		calendar = Calendar.getInstance();
		date = new Date();

		size = 0;
		this.layout = layout;
		this.spacing = spacing;
		// These defaults must be assigned before initialize(), because the text size and offset
		// methods switch on shape, and a switch on a null enum throws NullPointerException.
		shape = DotStyle.SQUARE;
		style = BatteryStyle.CIRCLE;
		format = ClockFormat.FORMAT_24_HOURS;

		// At this point size is 0, so dotSize and every text metric come out as 0; both paints are
		// still null, so the text layout uses its unmeasured fallback. The Dot lists are created
		// below because initialize does not touch them.
		initialize();

		digitPattern0 = buildDigit0Pattern();
		digitPattern1 = buildDigit1Pattern();
		digitPattern2 = buildDigit2Pattern();
		digitPattern3 = buildDigit3Pattern();
		digitPattern4 = buildDigit4Pattern();
		digitPattern5 = buildDigit5Pattern();
		digitPattern6 = buildDigit6Pattern();
		digitPattern7 = buildDigit7Pattern();
		digitPattern8 = buildDigit8Pattern();
		digitPattern9 = buildDigit9Pattern();

		wearCirclePath = buildWearCirclePath();
		mobileCirclePath = buildMobileCirclePath();
		wearLinePath = buildWearLinePath();
		mobileLinePath = buildMobileLinePath();

		offDots = new ArrayList<Dot>();
		onDots = new ArrayList<Dot>();

		hourTensDots = new ArrayList<Dot>();
		hourUnitsDots = new ArrayList<Dot>();
		minuteTensDots = new ArrayList<Dot>();
		minuteUnitsDots = new ArrayList<Dot>();

		wearBatteryDots = new ArrayList<Dot>();
		mobileBatteryDots = new ArrayList<Dot>();

		hourTensEnterDots = new ArrayList<Dot>();
		hourUnitsEnterDots = new ArrayList<Dot>();
		minuteTensEnterDots = new ArrayList<Dot>();
		minuteUnitsEnterDots = new ArrayList<Dot>();

		hourTensExitDots = new ArrayList<Dot>();
		hourUnitsExitDots = new ArrayList<Dot>();
		minuteTensExitDots = new ArrayList<Dot>();
		minuteUnitsExitDots = new ArrayList<Dot>();

		separatorOn = true;

		this.listener = listener;

		Resources resources = context.getResources();
		updateIntervalMs = TimeUnit.MILLISECONDS.toMillis(resources.getInteger(R.integer.inner_config_digit_changed_animation_update_rate_ms));
	}

	/**
	 * Order matters: bounds come first because allocateDotArrays builds the separator Dots from
	 * separatorX/Y, and dotSize comes before the layouts because every text size and offset scales
	 * with it.
	 */
	private void initialize() {

		setupDigitBounds();
		allocateDotArrays();
		computeDotSize();
		updateHourLayout();
		updateBatteryLayout();
		initialized = true;
	}

	private void setupDigitBounds() {

		// digit zone layout: rows from 13 to 19
		digitStartY = layout.positionOffset + 13;
		digitEndY = layout.positionOffset + 19;

		// hour tens digit zone layout: columns from 6 to 9
		hourTensStartX = layout.positionOffset + 6;
		hourTensEndX = layout.positionOffset + 9;

		// hour units digit zone layout: columns from 11 to 14
		hourUnitsStartX = layout.positionOffset + 11;
		hourUnitsEndX = layout.positionOffset + 14;

		// separator zone layout
		separatorX = layout.positionOffset + 16;
		separatorTopY = layout.positionOffset + 15;
		separatorBottomY = layout.positionOffset + 17;

		// minute tens digit zone layout: columns from 18 to 21
		minuteTensStartX = layout.positionOffset + 18;
		minuteTensEndX = layout.positionOffset + 21;

		// minute units digit zone layout: columns from 23 to 26
		minuteUnitsStartX = layout.positionOffset + 23;
		minuteUnitsEndX = layout.positionOffset + 26;

		// The wear zone spans columns 1..5 and rows p+6..p+26 (p = positionOffset); the 21 rows
		// match the 21-entry paths.
		wearCircleStartY = layout.positionOffset + 6;
		wearCircleEndY = layout.positionOffset + 26;
		wearCircleStartX = 1;
		wearCircleEndX = 5;

		mobileCircleStartY = layout.positionOffset + 6;
		mobileCircleEndY = layout.positionOffset + 26;
		// With p = positionOffset, the mobile zone spans columns 2p+27..2p+31, mirroring the wear
		// zone's columns 1..5 on the far side.
		mobileCircleStartX = layout.positionOffset * 2 + 26 + 1;
		mobileCircleEndX = layout.positionOffset * 2 + 26 + 5;

		wearLineStartY = layout.positionOffset + 6;
		wearLineEndY = layout.positionOffset + 26;
		wearLineStartX = 1;
		// The line style uses a single column: column 1 for wear and column 2p+31 for mobile.
		wearLineEndX = 1;

		mobileLineStartY = layout.positionOffset + 6;
		mobileLineEndY = layout.positionOffset + 26;
		mobileLineStartX = layout.positionOffset * 2 + 26 + 5;
		mobileLineEndX = layout.positionOffset * 2 + 26 + 5;

		// These defaults equal the BELOW_CLOCK values of setNumbersPosition.
		hourTextScale = 3;
		hourYOffsetScale = 9;
		hourTextScaleRound = 3;
		hourYOffsetScaleRound = 9;
		batteryTextScale = 3;
		batteryYOffsetScale = -8;
		batteryXOffsetScale = 7;
		batteryTextScaleRound = 3;
		batteryYOffsetScaleRound = -8;
		batteryXOffsetScaleRound = 7;
	}

	private void allocateDotArrays() {

		// The arrays are reallocated at the current grid size, so setLayout must come back through
		// here whenever n changes.
		int nbPixels = layout.getPixelsNumber(context);

		dotX = new float[nbPixels][nbPixels];
		dotY = new float[nbPixels][nbPixels];
		dotCenterX = new float[nbPixels][nbPixels];
		dotCenterY = new float[nbPixels][nbPixels];

		// New instances on every initialize, so after setLayout the separator Dots carry the new
		// offsets.
		separatorTopDot = new Dot(separatorX, separatorTopY);
		separatorBottomDot = new Dot(separatorX, separatorBottomY);
	}

	/**
	 * The format is stored before setTime, so the old digits compared in changeDigits are already
	 * read in the new format.
	 */
	public void setFormatAndTime(ClockFormat format, long timeMs) {

		this.format = format;
		this.setTime(timeMs);
	}

	public void setTime(long timeMs) {

		// The old digits are read from the Calendar before it moves; changeDigits compares them
		// with the new ones.
		if (!animating) {
			int oldHourTens = getHourTens();
			int oldHourUnits = getHourUnits();

			int oldMinuteTens = getMinuteTens();
			int oldMinuteUnits = getMinuteUnits();

			calendar.setTimeInMillis(timeMs);
			date.setTime(timeMs);

			changeDigits(oldHourTens, oldHourUnits, oldMinuteTens, oldMinuteUnits);

		} else {
			// While an animation runs, each setTime call advances exactly one step, so the
			// caller's update rate sets the animation speed. Digit changes during this time are
			// not queued.
			calendar.setTimeInMillis(timeMs);
			date.setTime(timeMs);

			updateDotAnimation();
		}

		// Runs in both branches, so the formatted text follows every time update even
		// mid-animation.
		updateTimeText();
	}

	public void setWearBatteryProgress(float progress) {

		// Example: progress 0.456 gives Math.round(45.6) = 46, shown as "W:46%".
		wearBatteryPercent = Math.round(progress * 100f);
		wearBatteryDots.clear();

		int numDots = 0;

		switch (style) {

		case CIRCLE:
			// The zone has 26 − 6 + 1 = 21 rows. Example: progress 0.5 gives Math.round(10.5) = 11
			// dots, path entries 0–10; entry 10 of the circle path is (0,10), i.e. absolute column
			// 1, row p+16.
			numDots = Math.round((wearCircleEndY - wearCircleStartY + 1) * progress);
			break;

		case LINE:
			numDots = Math.round((wearLineEndY - wearLineStartY + 1) * progress);
			break;

		case NONE:
			numDots = 0;
			break;
		}

		// Progress is expected in 0..1: above 1, numDots exceeds 21 and path.get throws
		// IndexOutOfBoundsException; zero or negative progress leaves the list empty.
		for (int ndx = 0; ndx < numDots; ndx++) {

			switch (style) {

			case CIRCLE:
				// Path dots hold coordinates relative to the zone origin. The wear paths start at
				// row 20 and fill upward; the mobile paths start at row 0 and fill downward.
				wearBatteryDots.add(wearCirclePath.get(ndx));
				break;

			case LINE:
				wearBatteryDots.add(wearLinePath.get(ndx));
				break;

			case NONE:
				wearBatteryDots.clear();
				break;
			}
		}
		
		// The gauge only becomes visible through a rebuild; during a digit animation the new level
		// appears at the first rebuild after it ends.
		if (!animating) {
			updateDotAnimation();
		}
	}

	public void setMobileBatteryProgress(float progress) {

		// Same computation as the wear gauge, on the mobile zone and paths, which fill downward
		// from row 0.
		mobileBatteryPercent = Math.round(progress * 100f);
		mobileBatteryDots.clear();

		int numDots = 0;

		switch (style) {

		case CIRCLE:
			numDots = Math.round((mobileCircleEndY - mobileCircleStartY + 1) * progress);
			break;

		case LINE:
			numDots = Math.round((mobileLineEndY - mobileLineStartY + 1) * progress);
			break;

		case NONE:
			numDots = 0;
			break;
		}

		for (int ndx = 0; ndx < numDots; ndx++) {

			switch (style) {

			case CIRCLE:
				mobileBatteryDots.add(mobileCirclePath.get(ndx));
				break;

			case LINE:
				mobileBatteryDots.add(mobileLinePath.get(ndx));
				break;

			case NONE:
				mobileBatteryDots.clear();
				break;
			}
		}
		
		if (!animating) {
			updateDotAnimation();
		}
	}

	/**
	 * onAnimationStart receives updateIntervalMs; onAnimationEnd is called from the step that
	 * empties the last queue.
	 */
	public interface DotsGridListener {

		void onAnimationStart(long animationDurationMs);

		void onAnimationEnd();
	}

	/**
	 * Example: hour units going from 1 to 2. Digit 1 lights 7 of 28 cells, so 21 enter cells;
	 * digit 2 lights 16, so 12 exit cells. The animation first lights all 21 cells to fill the
	 * block, then turns off 12, which takes 33 steps for that digit. Digits animate in parallel,
	 * so the longest queue pair sets the total length.
	 */
	private void changeDigits(int oldHourTens, int oldHourUnits, int oldMinuteTens, int oldMinuteUnits) {

		boolean startAnimation = false;

		// enter dots are the unlit cells of the old digit, exit dots the unlit cells of the new one
		if (oldHourTens != getHourTens()) {
			hourTensEnterDots = getDigitDots(oldHourTens, false, hourTensStartX, digitStartY);
			hourTensExitDots = getDigitDots(getHourTens(), false, hourTensStartX, digitStartY);

			// Shuffling gives each step a random cell. With animation disabled the queues stay
			// filled in column-major order but are not consumed, because the update below does a
			// full rebuild.
			if (!animationDisabled) {
				Collections.shuffle(hourTensEnterDots);
				Collections.shuffle(hourTensExitDots);
			}
			startAnimation = true;
		}

		if (oldHourUnits != getHourUnits()) {
			hourUnitsEnterDots = getDigitDots(oldHourUnits, false, hourUnitsStartX, digitStartY);
			hourUnitsExitDots = getDigitDots(getHourUnits(), false, hourUnitsStartX, digitStartY);

			if (!animationDisabled) {
				Collections.shuffle(hourUnitsEnterDots);
				Collections.shuffle(hourUnitsExitDots);
			}
			startAnimation = true;
		}

		if (oldMinuteTens != getMinuteTens()) {
			minuteTensEnterDots = getDigitDots(oldMinuteTens, false, minuteTensStartX, digitStartY);
			minuteTensExitDots = getDigitDots(getMinuteTens(), false, minuteTensStartX, digitStartY);

			if (!animationDisabled) {
				Collections.shuffle(minuteTensEnterDots);
				Collections.shuffle(minuteTensExitDots);
			}
			startAnimation = true;
		}

		if (oldMinuteUnits != getMinuteUnits()) {
			minuteUnitsEnterDots = getDigitDots(oldMinuteUnits, false, minuteUnitsStartX, digitStartY);
			minuteUnitsExitDots = getDigitDots(getMinuteUnits(), false, minuteUnitsStartX, digitStartY);

			if (!animationDisabled) {
				Collections.shuffle(minuteUnitsEnterDots);
				Collections.shuffle(minuteUnitsExitDots);
			}
			startAnimation = true;
		}

		// Disabled animation forces a plain rebuild even when digits changed.
		animating = !animationDisabled && startAnimation;

		// When animating, this runs the first animation step; otherwise it rebuilds every list
		// from the current time.
		updateDotAnimation();

		if (animating) {
			Logger.logDebug("DotsGridUtils", "number change animation starts");
			// The listener hears about the start only after the first step has already run.
			listener.onAnimationStart(updateIntervalMs);
		}
	}

	/**
	 * setSize refreshes dotSize and the text layout but not these arrays, so this must be called
	 * after a size change. Each cell's center is offset by half a dot from its top-left corner.
	 */
	public void computeDotPositions() {

		int nbPixels = layout.getPixelsNumber(context);
		float halfDotSize = dotSize / 2;

		for (int ndx = 0; ndx < nbPixels; ndx++) {

			for (int ndy = 0; ndy < nbPixels; ndy++) {

				// X depends only on the column and Y only on the row, so each row of dotX repeats
				// the same values.
				dotX[ndx][ndy] = computeCoordinate(ndx);
				dotY[ndx][ndy] = computeCoordinate(ndy);
				dotCenterX[ndx][ndy] = dotX[ndx][ndy] + halfDotSize;
				dotCenterY[ndx][ndy] = dotY[ndx][ndy] + halfDotSize;
			}
		}
	}

	/**
	 * Two modes: with no animation running, every cell is reclassified and both lists are rebuilt
	 * from scratch; during an animation, each call moves at most one cell per digit between the
	 * lists.
	 */
	private void updateDotAnimation() {

		int nbPixels = layout.getPixelsNumber(context);

		// reinit dot indexes
		if (!animating) {

			onDots.clear();
			offDots.clear();

			hourTensDots.clear();
			hourUnitsDots.clear();
			minuteTensDots.clear();
			minuteUnitsDots.clear();

			for (int ndx = 0; ndx < nbPixels; ndx++) {

				for (int ndy = 0; ndy < nbPixels; ndy++) {

					// Every cell of the n×n grid is visited, so the rebuild costs n² getDotType
					// calls, each scanning the battery lists.
					DigitKind digitKind = getDotType(ndx, ndy);
					switch (digitKind) {

					case TENTH_HOUR:
						hourTensDots.add(new Dot(ndx, ndy));
						break;

					case UNIT_HOUR:
						hourUnitsDots.add(new Dot(ndx, ndy));
						break;

					case TENTH_MINUTE:
						minuteTensDots.add(new Dot(ndx, ndy));
						break;

					case UNIT_MINUTE:
						minuteUnitsDots.add(new Dot(ndx, ndy));
						break;

					// SEPARATOR is only returned for the two separator cells, so exactly one of
					// these branches applies.
					case SEPARATOR:
						if (ndy == separatorTopY) {
							onDots.add(separatorTopDot);
						} else if (ndy == separatorBottomY) {
							onDots.add(separatorBottomDot);
						}
						break;

					case WEAR_BATTERY_LEVEL:

						// In animated mode every lit gauge cell is on; with animation disabled,
						// the wearBatteryEnabled flag decides between on and off.
						if (!animationDisabled) {
							onDots.add(new Dot(ndx, ndy));
						} else {
							if (wearBatteryEnabled) {
								onDots.add(new Dot(ndx, ndy));
							} else {
								offDots.add(new Dot(ndx, ndy));
							}
						}
						break;

					case MOBILE_BATTERY_LEVEL:

						if (!animationDisabled) {
							onDots.add(new Dot(ndx, ndy));
						} else {
							if (wearBatteryEnabled) {
								onDots.add(new Dot(ndx, ndy));
							} else {
								offDots.add(new Dot(ndx, ndy));
							}
						}
						break;

					case NOT_A_BRIGHT_DIGIT:

						if (!animationDisabled) {
							// A hidden separator cell gets its shared instance too, for
							// toggleSeparator to move back.
							offDots.add(!isSeparatorCell(ndx, ndy) ? new Dot(ndx, ndy)
									: ndy == separatorTopY ? separatorTopDot : separatorBottomDot);
						} else {
							// With animation disabled, background cells are listed as off only
							// when wearBatteryEnabled is set; otherwise they are in neither list.
							if (wearBatteryEnabled) {
								offDots.add(new Dot(ndx, ndy));
							}
						}
						break;

					default:
						break;
					}
				}
			}

			// Digits are appended after the scan, so onDots holds separator and battery cells
			// first, then hour tens, hour units, minute tens and minute units.
			onDots.addAll(hourTensDots);
			onDots.addAll(hourUnitsDots);

			onDots.addAll(minuteTensDots);
			onDots.addAll(minuteUnitsDots);

		} else {

			// enter activation
			if (hourTensEnterDots.size() > 0) {
				// Each queue is drained from the front; exit cells of a digit only start once all
				// its enter cells are on.
				Dot dot = hourTensEnterDots.remove(0);
				onDots.add(dot);
			} else {
				if (hourTensExitDots.size() > 0) {

					Dot dot = hourTensExitDots.remove(0);
					// Exit Dots are fresh objects from getDigitDots, so they are matched by
					// coordinates rather than identity. After the enter phase, all 28 cells of the
					// block are in onDots, provided onDots was last rebuilt for the old digit.
					int index = IndexUtils.indexOfItem(onDots, dot.column, dot.row);
					onDots.remove(index);
					offDots.add(dot);
				}
			}

			if (hourUnitsEnterDots.size() > 0) {
				Dot dot = hourUnitsEnterDots.remove(0);
				onDots.add(dot);
			} else {
				if (hourUnitsExitDots.size() > 0) {

					Dot dot = hourUnitsExitDots.remove(0);
					int index = IndexUtils.indexOfItem(onDots, dot.column, dot.row);
					onDots.remove(index);
					offDots.add(dot);
				}
			}

			if (minuteTensEnterDots.size() > 0) {
				Dot dot = minuteTensEnterDots.remove(0);
				onDots.add(dot);
			} else {
				if (minuteTensExitDots.size() > 0) {

					Dot dot = minuteTensExitDots.remove(0);
					int index = IndexUtils.indexOfItem(onDots, dot.column, dot.row);
					onDots.remove(index);
					offDots.add(dot);
				}
			}

			if (minuteUnitsEnterDots.size() > 0) {
				Dot dot = minuteUnitsEnterDots.remove(0);
				onDots.add(dot);
			} else {
				if (minuteUnitsExitDots.size() > 0) {

					Dot dot = minuteUnitsExitDots.remove(0);
					int index = IndexUtils.indexOfItem(onDots, dot.column, dot.row);
					onDots.remove(index);
					offDots.add(dot);
				}
			}

			// check end of animation
			if (hourTensEnterDots.isEmpty() && hourUnitsEnterDots.isEmpty() && minuteTensEnterDots.isEmpty() && minuteUnitsEnterDots.isEmpty()
					&& hourTensExitDots.isEmpty() && hourUnitsExitDots.isEmpty() && minuteTensExitDots.isEmpty() && minuteUnitsExitDots.isEmpty()) {

				Logger.logDebug("DotsGridUtils", "number change animation ends");
				// Only the flag is reset here; the per-digit lists and onDots keep their animated
				// state until the next rebuild.
				listener.onAnimationEnd();
				animating = false;
			}
		}
	}

	/**
	 * With u = size / (1 + n + n·spacing), a dot starts at u·(1 + index·(1 + spacing)). Example:
	 * size 410, n 10, spacing 3 gives u = 10; index 0 starts at 10 and index 1 at 50, with a step
	 * of 40.
	 */
	private float computeCoordinate(int index) {

		int nbPixels = layout.getPixelsNumber(context);
		return size * (1f + index * (1 + spacing)) / (1f + nbPixels + spacing * nbPixels);
	}

	private void computeDotSize() {

		int nbPixels = layout.getPixelsNumber(context);
		// dotSize is 2u, so with the numbers above dots are 20 wide with 20-pixel gaps, and the
		// last one (index 9) spans 370..390.
		dotSize = 2f * size / (1f + nbPixels + spacing * nbPixels);
	}

	/**
	 * Zones are tested in a fixed priority: digits, separator, wear gauge, mobile gauge. Any cell
	 * outside them, or unlit inside them, is NOT_A_BRIGHT_DIGIT.
	 */
	private DigitKind getDotType(int column, int row) {

		DigitKind digitType = DigitKind.NOT_A_BRIGHT_DIGIT;

		if (isInHourTensArea(column, row)) {

			if (isDigitCellOn(getHourTens(), column, row, hourTensStartX, digitStartY)) {
				digitType = DigitKind.TENTH_HOUR;
			} else {
				digitType = DigitKind.NOT_A_BRIGHT_DIGIT;
			}
		} else if (isInHourUnitsArea(column, row)) {
			if (isDigitCellOn(getHourUnits(), column, row, hourUnitsStartX, digitStartY)) {
				digitType = DigitKind.UNIT_HOUR;
			} else {
				digitType = DigitKind.NOT_A_BRIGHT_DIGIT;
			}
		} else if (isInMinuteTensArea(column, row)) {
			if (isDigitCellOn(getMinuteTens(), column, row, minuteTensStartX, digitStartY)) {
				digitType = DigitKind.TENTH_MINUTE;
			} else {
				digitType = DigitKind.NOT_A_BRIGHT_DIGIT;
			}
		} else if (isInMinuteUnitsArea(column, row)) {
			if (isDigitCellOn(getMinuteUnits(), column, row, minuteUnitsStartX, digitStartY)) {
				digitType = DigitKind.UNIT_MINUTE;
			} else {
				digitType = DigitKind.NOT_A_BRIGHT_DIGIT;
			}
		} else if (isSeparatorCell(column, row) && isSeparatorShown()) {
			digitType = DigitKind.SEPARATOR;
		} else if (isInWearBatteryArea(column, row)) {

			// The style NONE never reaches this switch, because isInWearBatteryArea returns false
			// for it.
			switch (style) {

			case CIRCLE:

				if (isBatteryCellOn(DigitKind.WEAR_BATTERY_LEVEL, column, row, wearCircleStartX, wearCircleStartY)) {
					digitType = DigitKind.WEAR_BATTERY_LEVEL;
				} else {
					digitType = DigitKind.NOT_A_BRIGHT_DIGIT;
				}
				break;

			case LINE:

				if (isBatteryCellOn(DigitKind.WEAR_BATTERY_LEVEL, column, row, wearLineStartX, wearLineStartY)) {
					digitType = DigitKind.WEAR_BATTERY_LEVEL;
				} else {
					digitType = DigitKind.NOT_A_BRIGHT_DIGIT;
				}
				break;
			}
		} else if (isInMobileBatteryArea(column, row)) {
			
			switch (style) {
			
			case CIRCLE:
				
				if (isBatteryCellOn(DigitKind.MOBILE_BATTERY_LEVEL, column, row, mobileCircleStartX, mobileCircleStartY)) {
					digitType = DigitKind.MOBILE_BATTERY_LEVEL;
				} else {
					digitType = DigitKind.NOT_A_BRIGHT_DIGIT;
				}
				break;
			
			case LINE:
				
				if (isBatteryCellOn(DigitKind.MOBILE_BATTERY_LEVEL, column, row, mobileLineStartX, mobileLineStartY)) {
					digitType = DigitKind.MOBILE_BATTERY_LEVEL;
				} else {
					digitType = DigitKind.NOT_A_BRIGHT_DIGIT;
				}
				break;
			}
		}
		
		return digitType;
	}

	/**
	 * Flips both separator dots between the lists directly, without a rebuild, and flips
	 * separatorOn so that the next rebuild through getDotType agrees. This relies on onDots and
	 * offDots holding the same instances that updateDotAnimation added.
	 */
	public void toggleSeparator() {

		if (onDots.contains(separatorTopDot)) {
			onDots.remove(separatorTopDot);
			offDots.add(separatorTopDot);
		} else {
			offDots.remove(separatorTopDot);
			onDots.add(separatorTopDot);
		}

		if (onDots.contains(separatorBottomDot)) {
			onDots.remove(separatorBottomDot);
			offDots.add(separatorBottomDot);
		} else {
			offDots.remove(separatorBottomDot);
			onDots.add(separatorBottomDot);
		}

		separatorOn = !separatorOn;
	}

	private boolean isSeparatorShown() {

		// In rebuilds the separator stays lit while the blink flag is on, and also whenever
		// animation is disabled or either battery display is enabled. The flag only matters when
		// none of those hold.
		return separatorOn || animationDisabled || wearBatteryEnabled || mobileBatteryEnabled;
	}

	/**
	 * textPaint and batteryPaint must already exist through initTextPaint and initBatteryPaint, or
	 * this throws NullPointerException. The typeface is chosen by the DotStyle ordinal, so
	 * reordering DotStyle changes which typeface is returned.
	 */
	public void setShape(DotStyle shape) {

		this.shape = shape;
		Typeface typeface = TypefaceCache.getTypeface(context, this.shape.ordinal());
		textPaint.setTypeface(typeface);
		batteryPaint.setTypeface(typeface);

		updateHourLayout();
		updateBatteryLayout();
	}

	/**
	 * Both gauges are recomputed because their dot counts and paths depend on the style.
	 */
	public void setStyle(BatteryStyle style, float wearBatteryLevel, float mobileBatteryLevel) {

		this.style = style;

		setWearBatteryProgress(wearBatteryLevel);
		setMobileBatteryProgress(mobileBatteryLevel);
	}

	/**
	 * Stored only; it takes effect at the next rebuild and in isSeparatorShown.
	 */
	public void setWearBatteryEnabled(boolean wearBatteryEnabled) {

		this.wearBatteryEnabled = wearBatteryEnabled;
	}

	public void setMobileBatteryEnabled(boolean mobileBatteryEnabled) {

		this.mobileBatteryEnabled = mobileBatteryEnabled;
	}

	/**
	 * The digits follow the new zone from the next setTime, which compares and rebuilds; date is
	 * not affected by this call.
	 */
	public void setTimeZone(TimeZone timeZone) {

		calendar.setTimeZone(timeZone);
	}

	public void setAmbientMode(boolean ambientMode) {

		this.ambientMode = ambientMode;
		updateAnimationDisabled();
	}

	public void setLeavingAmbient(boolean leavingAmbient) {

		this.leavingAmbient = leavingAmbient;
		updateAnimationDisabled();
	}

	/**
	 * Digit animation is off while ambient and while leaving ambient. The rebuilds made meanwhile
	 * leave the enter and exit lists that changeDigits filled; they go when animation comes back
	 * on, so the next animation plays only its own. Lists of an animation still running stay.
	 */
	private void updateAnimationDisabled() {

		boolean wasDisabled = animationDisabled;
		// Example: entering ambient sets true; clearing ambientMode while leavingAmbient is still
		// true keeps it true until setLeavingAmbient(false).
		animationDisabled = ambientMode || leavingAmbient;

		if (wasDisabled && !animationDisabled && !animating) {
			hourTensEnterDots.clear();
			hourUnitsEnterDots.clear();
			minuteTensEnterDots.clear();
			minuteUnitsEnterDots.clear();
			hourTensExitDots.clear();
			hourUnitsExitDots.clear();
			minuteTensExitDots.clear();
			minuteUnitsExitDots.clear();
		}
	}

	/**
	 * The stored float is compared against an int argument. Dot coordinates are left unchanged, so
	 * computeDotPositions must follow.
	 */
	public void setSize(int size) {

		if (this.size != size) {
			this.size = size;

			computeDotSize();
			updateHourLayout();
			updateBatteryLayout();
		}
	}

	/**
	 * The Dot instances and the arrays are rebuilt for the new grid, then filled and reclassified
	 * in the same call. initialized stays false throughout initialize.
	 */
	public void setLayout(MatrixDensity layout) {

		if (this.layout != layout) {

			initialized = false;

			this.layout = layout;

			initialize();

			computeDotPositions();
			updateDotAnimation();
		}
	}

	/**
	 * The text is updated before the layout because updateHourLayout measures timeText.
	 */
	public void refresh() {

		updateTimeText();
		updateHourLayout();
		updateBatteryLayout();
	}

	/**
	 * ABOVE_CLOCK swaps the defaults, moving the time text up (−8 scale) and the battery text down
	 * (+9). Any other value only re-runs the layouts.
	 */
	public void setNumbersPosition(DatePosition numbersPosition) {

		switch (numbersPosition) {

		case ABOVE_CLOCK:

			hourYOffsetScale = -8;
			hourYOffsetScaleRound = -8;
			batteryYOffsetScale = 9;
			batteryYOffsetScaleRound = 9;
			break;

		case BELOW_CLOCK:

			hourYOffsetScale = 9;
			hourYOffsetScaleRound = 9;
			batteryYOffsetScale = -8;
			batteryYOffsetScaleRound = -8;
			break;
		}

		updateHourLayout();
		updateBatteryLayout();
	}

	public boolean isInitialized() {

		return initialized;
	}

	public boolean isAnimating() {

		return animating;
	}

	public float getDotSize() {

		return dotSize;
	}

	public float getDotX(int column, int row) {
		float dotX_ColumnRow;
		// Indexes at or beyond the grid size return 0 rather than throwing; the other three
		// getters follow the same rule.
		if (column < this.dotX.length && row < this.dotCenterX.length) {
			dotX_ColumnRow = this.dotX[column][row];
		} else {
			dotX_ColumnRow = 0;
		}

		return dotX_ColumnRow;
	}

	public float getDotY(int column, int row) {
		float dotY_ColumnRow;
		if (column < this.dotY.length && row < this.dotY.length) {
			dotY_ColumnRow = this.dotY[column][row];
		} else {
			dotY_ColumnRow = 0;
		}

		return dotY_ColumnRow;
	}

	public float getCenterX(int column, int row) {
		float centerX_ColumnRow;
		if (column < this.dotCenterX.length && row < this.dotCenterX.length) {

			centerX_ColumnRow = this.dotCenterX[column][row];
		} else {
			centerX_ColumnRow = 0;
		}

		return centerX_ColumnRow;
	}

	public float getCenterY(int column, int row) {
		float centerY_ColumnRow;
		if (column < this.dotCenterY.length && row < this.dotCenterY.length) {

			centerY_ColumnRow = this.dotCenterY[column][row];
		} else {
			centerY_ColumnRow = 0;
		}

		return centerY_ColumnRow;
	}

	/**
	 * Both getters return the live lists that later updates keep changing.
	 */
	public ArrayList<Dot> getOffDots() {

		return offDots;
	}

	public ArrayList<Dot> getOnDots() {

		return onDots;
	}

	public String getTimeText() {

		return timeText;
	}

	public float getTextX() {

		return textX;
	}

	public float getTextY() {

		return textY;
	}

	public Paint getTextPaint() {

		return textPaint;
	}

	public String getWearBatteryText() {

		// Formats with the default locale, so the digits follow its number format.
		return String.format(Locale.getDefault(), "W:%d%%", wearBatteryPercent);
	}

	public float getWearBatteryX() {

		return wearBatteryX;
	}

	public float getWearBatteryY() {

		return wearBatteryY;
	}

	public Paint getBatteryPaint() {

		return batteryPaint;
	}

	public String getMobileBatteryText() {

		return String.format(Locale.getDefault(), "M:%d%%", mobileBatteryPercent);
	}

	public float getMobileBatteryX() {

		return mobileBatteryX;
	}

	public float getMobileBatteryY() {

		return mobileBatteryY;
	}

	/**
	 * In 12-hour mode Calendar.HOUR runs 0..11; 0 (noon or midnight) shows as 12, 10 and 11 give
	 * tens 1, and 1–9 give tens 0. An unlisted format behaves as 24-hour.
	 */
	private int getHourTens() {

		int result;
		switch (format) {

		case FORMAT_12_HOURS:
			result = calendar.get(Calendar.HOUR) == 0 ? 1 : calendar.get(Calendar.HOUR) / 10;
			break;

		case FORMAT_24_HOURS:
			result = calendar.get(Calendar.HOUR_OF_DAY) / 10;
			break;

		default:
			result = calendar.get(Calendar.HOUR_OF_DAY) / 10;
			break;
		}

		return result;
	}

	/**
	 * Equivalent to hour % 10 for the ranges involved: 23 gives 3, and in 12-hour mode HOUR 11
	 * gives 1 while HOUR 0 gives 2 to complete "12". An unlisted format returns 0.
	 */
	private int getHourUnits() {

		int value = 0;
		switch (format) {

		case FORMAT_12_HOURS:
			if (calendar.get(Calendar.HOUR) == 0) {
				return 2;
			} else {
				value = calendar.get(Calendar.HOUR);

				if (value >= 20) {
					value = value - 20;
				} else if (value >= 10) {
					value = value - 10;
				} else {
					value = value - 0;
				}
			}
			break;

		case FORMAT_24_HOURS:

			value = calendar.get(Calendar.HOUR_OF_DAY);
			if (value >= 20) {
				value = value - 20;
			} else if (value >= 10) {
				value = value - 10;
			} else {
				value = value - 0;
			}
			break;

		default:
			break;
		}

		return value;
	}

	private int getMinuteTens() {

		return calendar.get(Calendar.MINUTE) / 10;
	}

	/**
	 * Equivalent to minute % 10; example: 47 gives 7.
	 */
	private int getMinuteUnits() {

		int result = 0;

		int minute = calendar.get(Calendar.MINUTE);

		if (minute >= 50) {
			result = minute - 50;
		} else if (minute >= 40) {
			result = minute - 40;
		} else if (minute >= 30) {
			result = minute - 30;
		} else if (minute >= 20) {
			result = minute - 20;
		} else if (minute >= 10) {
			result = minute - 10;
		} else {
			result = minute - 0;
		}

		return result;
	}

	/**
	 * Bounds are inclusive: 4 columns by 7 rows, matching the pattern arrays.
	 */
	private boolean isInHourTensArea(int column, int row) {

		return column >= hourTensStartX && column <= hourTensEndX && row >= digitStartY && row <= digitEndY;
	}

	private boolean isInHourUnitsArea(int column, int row) {

		return column >= hourUnitsStartX && column <= hourUnitsEndX && row >= digitStartY && row <= digitEndY;
	}

	private boolean isInMinuteTensArea(int column, int row) {

		return column >= minuteTensStartX && column <= minuteTensEndX && row >= digitStartY && row <= digitEndY;
	}

	private boolean isInMinuteUnitsArea(int column, int row) {

		return column >= minuteUnitsStartX && column <= minuteUnitsEndX && row >= digitStartY && row <= digitEndY;
	}

	private boolean isSeparatorCell(int column, int row) {

		return (column == separatorX && row == separatorTopY) || (column == separatorX && row == separatorBottomY);
	}

	/**
	 * The offsets turn grid coordinates into pattern indexes 0..3 and 0..6; callers only pass
	 * cells inside the digit's zone. A digit outside 0..9 gives false.
	 */
	private boolean isDigitCellOn(int digit, int column, int row, int digitXStart, int digitYStart) {

		boolean result = false;

		switch (digit) {
		case 0:
			result = digitPattern0[column - digitXStart][row - digitYStart];
			break;

		case 1:
			result = digitPattern1[column - digitXStart][row - digitYStart];
			break;

		case 2:
			result = digitPattern2[column - digitXStart][row - digitYStart];
			break;

		case 3:
			result = digitPattern3[column - digitXStart][row - digitYStart];
			break;

		case 4:
			result = digitPattern4[column - digitXStart][row - digitYStart];
			break;

		case 5:
			result = digitPattern5[column - digitXStart][row - digitYStart];
			break;

		case 6:
			result = digitPattern6[column - digitXStart][row - digitYStart];
			break;

		case 7:
			result = digitPattern7[column - digitXStart][row - digitYStart];
			break;

		case 8:
			result = digitPattern8[column - digitXStart][row - digitYStart];
			break;

		case 9:
			result = digitPattern9[column - digitXStart][row - digitYStart];
			break;
		}

		return result;
	}

	/**
	 * Returns the cells whose pattern value equals on, in absolute coordinates, listed column by
	 * column. A digit outside 0..9 gives an empty list.
	 */
	private ArrayList<Dot> getDigitDots(int digit, boolean on, int digitXStart, int digitYStart) {

		ArrayList<Dot> result = new ArrayList<Dot>();
		boolean[][] digitPattern = null;

		switch (digit) {
		case 0:
			digitPattern = digitPattern0;
			break;

		case 1:
			digitPattern = digitPattern1;
			break;

		case 2:
			digitPattern = digitPattern2;
			break;

		case 3:
			digitPattern = digitPattern3;
			break;

		case 4:
			digitPattern = digitPattern4;
			break;

		case 5:
			digitPattern = digitPattern5;
			break;

		case 6:
			digitPattern = digitPattern6;
			break;

		case 7:
			digitPattern = digitPattern7;
			break;

		case 8:
			digitPattern = digitPattern8;
			break;

		case 9:
			digitPattern = digitPattern9;
			break;
		}

		if (digitPattern != null) {

			for (int column = 0; column < 4; column++) {

				for (int row = 0; row < 7; row++) {

					if (digitPattern[column][row] == on) {
						result.add(new Dot(column + digitXStart, row + digitYStart));
					}
				}
			}
		}

		return result;
	}

	/**
	 * Patterns are indexed [column][row] with row 0 at the top, so row 0 is the top bar and row 6
	 * the bottom bar. This one lights 18 of 28 cells.
	 */
	private boolean[][] buildDigit0Pattern() {

		boolean[][] result = new boolean[4][7];

		result[0][0] = true;
		result[1][0] = true;
		result[2][0] = true;
		result[3][0] = true;

		result[0][1] = true;
		result[0][2] = true;
		result[0][3] = true;
		result[0][4] = true;
		result[0][5] = true;
		result[0][6] = true;

		result[3][1] = true;
		result[3][2] = true;
		result[3][3] = true;
		result[3][4] = true;
		result[3][5] = true;
		result[3][6] = true;

		result[1][6] = true;
		result[2][6] = true;

		return result;
	}

	/**
	 * A single full column at index 2: 7 cells lit, 21 unlit.
	 */
	private boolean[][] buildDigit1Pattern() {

		boolean[][] result = new boolean[4][7];

		result[2][0] = true;

		result[2][1] = true;
		result[2][2] = true;
		result[2][3] = true;
		result[2][4] = true;
		result[2][5] = true;
		result[2][6] = true;

		return result;
	}

	/**
	 * 16 cells lit: the top bar, the upper right side, the middle bar, the lower left side and the
	 * bottom bar.
	 */
	private boolean[][] buildDigit2Pattern() {

		boolean[][] result = new boolean[4][7];

		result[0][0] = true;
		result[1][0] = true;
		result[2][0] = true;
		result[3][0] = true;

		result[3][1] = true;
		result[3][2] = true;
		result[3][3] = true;

		result[2][3] = true;
		result[1][3] = true;
		result[0][3] = true;

		result[0][4] = true;
		result[0][5] = true;

		result[0][6] = true;
		result[1][6] = true;
		result[2][6] = true;
		result[3][6] = true;

		return result;
	}

	private boolean[][] buildDigit3Pattern() {

		boolean[][] result = new boolean[4][7];

		result[0][0] = true;
		result[1][0] = true;
		result[2][0] = true;
		result[3][0] = true;

		result[3][1] = true;
		result[3][2] = true;
		result[3][3] = true;
		result[3][4] = true;
		result[3][5] = true;
		result[3][6] = true;

		result[2][3] = true;
		result[1][3] = true;

		result[0][6] = true;
		result[1][6] = true;
		result[2][6] = true;
		result[3][6] = true;

		return result;
	}

	/**
	 * Open at the top: left column down to the middle bar, plus the full right column.
	 */
	private boolean[][] buildDigit4Pattern() {

		boolean[][] result = new boolean[4][7];

		result[0][0] = true;
		result[0][1] = true;
		result[0][2] = true;
		result[0][3] = true;

		result[1][3] = true;
		result[2][3] = true;

		result[3][0] = true;
		result[3][1] = true;
		result[3][2] = true;
		result[3][3] = true;
		result[3][4] = true;
		result[3][5] = true;
		result[3][6] = true;

		return result;
	}

	private boolean[][] buildDigit5Pattern() {

		boolean[][] result = new boolean[4][7];

		result[0][0] = true;
		result[1][0] = true;
		result[2][0] = true;
		result[3][0] = true;

		result[0][1] = true;
		result[0][2] = true;
		result[0][3] = true;
		result[1][3] = true;
		result[2][3] = true;
		result[3][3] = true;

		result[3][4] = true;
		result[3][5] = true;
		result[3][6] = true;

		result[0][6] = true;
		result[1][6] = true;
		result[2][6] = true;

		return result;
	}

	private boolean[][] buildDigit6Pattern() {

		boolean[][] result = new boolean[4][7];

		result[3][0] = true;
		result[2][0] = true;
		result[1][0] = true;
		result[0][0] = true;

		result[0][1] = true;
		result[0][2] = true;
		result[0][3] = true;
		result[0][4] = true;
		result[0][5] = true;
		result[0][6] = true;

		result[1][6] = true;
		result[2][6] = true;
		result[3][6] = true;

		result[3][5] = true;
		result[3][4] = true;
		result[3][3] = true;

		result[2][3] = true;
		result[1][3] = true;

		return result;
	}

	private boolean[][] buildDigit7Pattern() {

		boolean[][] result = new boolean[4][7];

		result[0][0] = true;
		result[1][0] = true;
		result[2][0] = true;
		result[3][0] = true;

		result[3][1] = true;
		result[3][2] = true;
		result[3][3] = true;
		result[3][4] = true;
		result[3][5] = true;
		result[3][6] = true;

		return result;
	}

	/**
	 * Digit 0's frame plus the two middle cells: 20 cells lit.
	 */
	private boolean[][] buildDigit8Pattern() {

		boolean[][] result = new boolean[4][7];

		result[0][0] = true;
		result[1][0] = true;
		result[2][0] = true;
		result[3][0] = true;

		result[0][1] = true;
		result[0][2] = true;
		result[0][3] = true;
		result[0][4] = true;
		result[0][5] = true;
		result[0][6] = true;

		result[3][1] = true;
		result[3][2] = true;
		result[3][3] = true;
		result[3][4] = true;
		result[3][5] = true;
		result[3][6] = true;

		result[1][6] = true;
		result[2][6] = true;

		result[1][3] = true;
		result[2][3] = true;

		return result;
	}

	/**
	 * Like 8 without the lower left side: cells [0][4] and [0][5] stay dark.
	 */
	private boolean[][] buildDigit9Pattern() {

		boolean[][] result = new boolean[4][7];

		result[0][0] = true;
		result[1][0] = true;
		result[2][0] = true;
		result[3][0] = true;

		result[0][1] = true;
		result[0][2] = true;
		result[0][3] = true;
		result[0][6] = true;

		result[3][1] = true;
		result[3][2] = true;
		result[3][3] = true;
		result[3][4] = true;
		result[3][5] = true;
		result[3][6] = true;

		result[1][6] = true;
		result[2][6] = true;

		result[1][3] = true;
		result[2][3] = true;

		return result;
	}

	/**
	 * Only the zone of the current style counts; NONE has no zone, so no cell is ever a wear gauge
	 * cell.
	 */
	private boolean isInWearBatteryArea(int column, int row) {

		boolean inside = true;
		switch (style) {

		case CIRCLE:
			if (column < wearCircleStartX || column > wearCircleEndX || row < wearCircleStartY || row > wearCircleEndY) {
				inside = false;
			}
			break;

		case LINE:
			if (column < wearLineStartX || column > wearLineEndX || row < wearLineStartY || row > wearLineEndY) {
				inside = false;
			}
			break;

		default:
			inside = false;
			break;
		}

		return inside;
	}

	private boolean isInMobileBatteryArea(int column, int row) {
		
		boolean inside = true;
		switch (style) {
		
		case CIRCLE:
			if (column < mobileCircleStartX || column > mobileCircleEndX || row < mobileCircleStartY || row > mobileCircleEndY) {
				inside = false;
			}
			break;
		
		case LINE:
			if (column < mobileLineStartX || column > mobileLineEndX || row < mobileLineStartY || row > mobileLineEndY) {
				inside = false;
			}
			break;
		
		default:
			inside = false;
			break;
		}
		
		return inside;
	}
	
	/**
	 * Linear scan; a cell is lit when a stored relative Dot plus the zone origin gives its
	 * coordinates. Example: path Dot (4,20) with origin (1, p+6) lights column 5, row p+26.
	 */
	private boolean isBatteryCellOn(DigitKind battery, int column, int row, int xOffset, int yOffset) {

		switch (battery) {

		case WEAR_BATTERY_LEVEL:
			for (Dot dot : wearBatteryDots) {

				if (dot.column == column - xOffset && dot.row == row - yOffset) {
					return true;
				}
			}

			break;

		case MOBILE_BATTERY_LEVEL:
			for (Dot dot : mobileBatteryDots) {
				
				if (dot.column == column - xOffset && dot.row == row - yOffset) {
					return true;
				}
			}
			
			break;

		default:
			break;
		}

		return false;
	}

	/**
	 * Starts at the zone's bottom right, curves out to column 0 around rows 7–13, and ends at the
	 * top right, so the wear gauge fills bottom to top along an arc.
	 */
	private ArrayList<Dot> buildWearCirclePath() {

		ArrayList<Dot> path = new ArrayList<>();

		path.add(new Dot(4, 20));
		path.add(new Dot(3, 19));
		path.add(new Dot(2, 18));
		path.add(new Dot(2, 17));
		path.add(new Dot(1, 16));
		path.add(new Dot(1, 15));
		path.add(new Dot(1, 14));
		path.add(new Dot(0, 13));
		path.add(new Dot(0, 12));
		path.add(new Dot(0, 11));
		path.add(new Dot(0, 10));
		path.add(new Dot(0, 9));
		path.add(new Dot(0, 8));
		path.add(new Dot(0, 7));
		path.add(new Dot(1, 6));
		path.add(new Dot(1, 5));
		path.add(new Dot(1, 4));
		path.add(new Dot(2, 3));
		path.add(new Dot(2, 2));
		path.add(new Dot(3, 1));
		path.add(new Dot(4, 0));

		return path;
	}

	/**
	 * Mirror of the wear arc: it runs from the zone's top left, bulges to column 4, and ends at
	 * the bottom left.
	 */
	private ArrayList<Dot> buildMobileCirclePath() {

		ArrayList<Dot> path = new ArrayList<>();

		path.add(new Dot(0, 0));
		path.add(new Dot(1, 1));
		path.add(new Dot(2, 2));
		path.add(new Dot(2, 3));
		path.add(new Dot(3, 4));
		path.add(new Dot(3, 5));
		path.add(new Dot(3, 6));
		path.add(new Dot(4, 7));
		path.add(new Dot(4, 8));
		path.add(new Dot(4, 9));
		path.add(new Dot(4, 10));
		path.add(new Dot(4, 11));
		path.add(new Dot(4, 12));
		path.add(new Dot(4, 13));
		path.add(new Dot(3, 14));
		path.add(new Dot(3, 15));
		path.add(new Dot(3, 16));
		path.add(new Dot(2, 17));
		path.add(new Dot(2, 18));
		path.add(new Dot(1, 19));
		path.add(new Dot(0, 20));

		return path;
	}

	/**
	 * A straight column from relative row 20 up to row 0.
	 */
	private ArrayList<Dot> buildWearLinePath() {

		ArrayList<Dot> path = new ArrayList<>();

		path.add(new Dot(0, 20));
		path.add(new Dot(0, 19));
		path.add(new Dot(0, 18));
		path.add(new Dot(0, 17));
		path.add(new Dot(0, 16));
		path.add(new Dot(0, 15));
		path.add(new Dot(0, 14));
		path.add(new Dot(0, 13));
		path.add(new Dot(0, 12));
		path.add(new Dot(0, 11));
		path.add(new Dot(0, 10));
		path.add(new Dot(0, 9));
		path.add(new Dot(0, 8));
		path.add(new Dot(0, 7));
		path.add(new Dot(0, 6));
		path.add(new Dot(0, 5));
		path.add(new Dot(0, 4));
		path.add(new Dot(0, 3));
		path.add(new Dot(0, 2));
		path.add(new Dot(0, 1));
		path.add(new Dot(0, 0));

		return path;
	}

	private ArrayList<Dot> buildMobileLinePath() {

		ArrayList<Dot> path = new ArrayList<>();

		path.add(new Dot(0, 0));
		path.add(new Dot(0, 1));
		path.add(new Dot(0, 2));
		path.add(new Dot(0, 3));
		path.add(new Dot(0, 4));
		path.add(new Dot(0, 5));
		path.add(new Dot(0, 6));
		path.add(new Dot(0, 7));
		path.add(new Dot(0, 8));
		path.add(new Dot(0, 9));
		path.add(new Dot(0, 10));
		path.add(new Dot(0, 11));
		path.add(new Dot(0, 12));
		path.add(new Dot(0, 13));
		path.add(new Dot(0, 14));
		path.add(new Dot(0, 15));
		path.add(new Dot(0, 16));
		path.add(new Dot(0, 17));
		path.add(new Dot(0, 18));
		path.add(new Dot(0, 19));
		path.add(new Dot(0, 20));

		return path;
	}

	/**
	 * Uses the textSize last computed by updateHourLayout. Positions stay at the unmeasured
	 * fallback until a later refresh, setSize, setShape, setNumbersPosition or setLayout measures
	 * with this paint.
	 */
	public void initTextPaint(int blurRadius) {

		textPaint = new Paint();
		textPaint.setColor(ContextCompat.getColor(context, R.color.config_default_bright_color));
		textPaint.setTypeface(TypefaceCache.getTypeface(context, TypefaceCache.TypefaceType.TYPE_FACE_SQUARE.ordinal()));
		textPaint.setTextSize(textSize);
		textPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
		textPaint.setAntiAlias(true);
	}

	/**
	 * The result depends on date, which setTime keeps in step with the Calendar.
	 */
	private void updateTimeText() {

		timeText = DateFormatter.format(date);
	}

	/**
	 * Centers the text in a size×size square. Example: size 400, width 120, descent − ascent 40,
	 * ascent −30 gives textX = 140, top = 180, and textY = yOffset + 210 (the baseline).
	 */
	private void updateHourLayout() {

		// computeHourTextSize also sets the paint's text size, so the measurements below use the
		// new size.
		textSize = computeHourTextSize();
		float yOffset = computeHourYOffset();

		if (textPaint != null) {

			RectF originalTextRect = new RectF(0f, 0f, size, size);
			RectF measuredRect = new RectF(originalTextRect);
			measuredRect.right = textPaint.measureText(timeText, 0, timeText.length());
			measuredRect.bottom = textPaint.descent() - textPaint.ascent();
			measuredRect.left += (originalTextRect.width() - measuredRect.right) / 2.0f;
			measuredRect.top += (originalTextRect.height() - measuredRect.bottom) / 2.0f;

			textX = measuredRect.left;
			textY = yOffset + (measuredRect.top - textPaint.ascent());

		} else {

			textX = size / 2;
			textY = yOffset + size / 2;
		}
	}

	/**
	 * Example with dotSize 20 and spacing 3: SQUARE gives 3·20 + 3·3 = 69, CIRCLE gives 3·20 − 1·3
	 * = 57. Any other shape leaves 1.
	 */
	private float computeHourTextSize() {

		float hourTextPxSize = 1;
		switch (shape) {

		case SQUARE:
			hourTextPxSize = hourTextScale * dotSize + (hourTextScale - 0) * spacing;
			break;

		case CIRCLE:
			hourTextPxSize = hourTextScaleRound * dotSize + (hourTextScaleRound - 4) * spacing;
			break;

		default:
			break;
		}

		if (textPaint != null) {
			textPaint.setTextSize(hourTextPxSize);
		}

		return hourTextPxSize;
	}

	/**
	 * Example with dotSize 20 and spacing 3 at scale 9: SQUARE gives 180 + 18 = 198, CIRCLE gives
	 * 180 + 21 = 201.
	 */
	private float computeHourYOffset() {

		float offset = 1;
		switch (shape) {

		case SQUARE:
			offset = hourYOffsetScale * dotSize + (hourYOffsetScale - 3) * spacing;
			break;

		case CIRCLE:
			offset = hourYOffsetScaleRound * dotSize + (hourYOffsetScaleRound - 2) * spacing;
			break;

		default:
			break;
		}

		return offset;
	}

	/**
	 * Same setup as initTextPaint, sized from batteryTextSize.
	 */
	public void initBatteryPaint(int blurRadius) {

		batteryPaint = new Paint();
		batteryPaint.setColor(ContextCompat.getColor(context, R.color.config_default_bright_color));
		batteryPaint.setTypeface(TypefaceCache.getTypeface(context, TypefaceCache.TypefaceType.TYPE_FACE_SQUARE.ordinal()));
		batteryPaint.setTextSize(batteryTextSize);
		batteryPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
		batteryPaint.setAntiAlias(true);
	}

	/**
	 * Each battery text is centered like the time text, then the wear text is shifted left and the
	 * mobile text right by the same xOffset, and both vertically by yOffset. The percent strings
	 * are measured as they are now, so later battery changes only move them at the next layout.
	 */
	private void updateBatteryLayout() {

		batteryTextSize = computeBatteryTextSize();
		float xOffset = computeBatteryXOffset();
		float yOffset = computeBatteryYOffset();

		if (batteryPaint != null) {

			RectF originalBatteryRect = new RectF(0f, 0f, size, size);

			RectF wearMeasuredRect = new RectF(originalBatteryRect);
			wearMeasuredRect.right = batteryPaint.measureText(getWearBatteryText(), 0, getWearBatteryText().length());
			wearMeasuredRect.bottom = batteryPaint.descent() - batteryPaint.ascent();
			wearMeasuredRect.left += (originalBatteryRect.width() - wearMeasuredRect.right) / 2.0f;
			wearMeasuredRect.top += (originalBatteryRect.height() - wearMeasuredRect.bottom) / 2.0f;
			wearBatteryX = wearMeasuredRect.left - xOffset;
            wearBatteryY = wearMeasuredRect.top - batteryPaint.ascent() + yOffset;

            RectF mobileMeasuredRect = new RectF(originalBatteryRect);
			mobileMeasuredRect.right = batteryPaint.measureText(getMobileBatteryText(), 0, getMobileBatteryText().length());
			mobileMeasuredRect.bottom = batteryPaint.descent() - batteryPaint.ascent();
			mobileMeasuredRect.left += (originalBatteryRect.width() - mobileMeasuredRect.right) / 2.0f;
			mobileMeasuredRect.top += (originalBatteryRect.height() - mobileMeasuredRect.bottom) / 2.0f;
			mobileBatteryX = mobileMeasuredRect.left + xOffset;
            mobileBatteryY = mobileMeasuredRect.top - batteryPaint.ascent() + yOffset;

		} else {

			wearBatteryX = size / 2 - xOffset;
			wearBatteryY = size / 2 + yOffset;
			mobileBatteryX = size / 2 + xOffset;
			mobileBatteryY = size / 2 + yOffset;
		}
	}

	/**
	 * The same formula as the hour text size, using the battery scales.
	 */
	private float computeBatteryTextSize() {

		float batteryTextPxSize = 1;
		switch (shape) {

		case SQUARE:
			batteryTextPxSize = batteryTextScale * dotSize + (batteryTextScale - 0) * spacing;
			break;

		case CIRCLE:
			batteryTextPxSize = batteryTextScaleRound * dotSize + (batteryTextScaleRound - 4) * spacing;
			break;

		default:
			break;
		}

		if (batteryPaint != null) {
			batteryPaint.setTextSize(batteryTextPxSize);
		}

		return batteryTextPxSize;
	}

	/**
	 * Example with dotSize 20 and spacing 3 at the default scale −8: SQUARE gives −160 − 33 =
	 * −193, which places the battery text above center.
	 */
	private float computeBatteryYOffset() {

		float offset = 1;
		switch (shape) {

		case SQUARE:
			offset = batteryYOffsetScale * dotSize + (batteryYOffsetScale - 3) * spacing;
			break;

		case CIRCLE:
			offset = batteryYOffsetScaleRound * dotSize + (batteryYOffsetScaleRound - 2) * spacing;
			break;

		default:
			break;
		}

		return offset;
	}

	/**
	 * Example with dotSize 20 and spacing 3 at scale 7: SQUARE gives 140 + 12 = 152 and CIRCLE
	 * gives 140 + 15 = 155.
	 */
	private float computeBatteryXOffset() {

		float xOffset = 1;
		switch (shape) {

		case SQUARE:
			xOffset = batteryXOffsetScale * dotSize + (batteryXOffsetScale - 3) * spacing;
			break;

		case CIRCLE:
			xOffset = batteryXOffsetScaleRound * dotSize + (batteryXOffsetScaleRound - 2) * spacing;
			break;

		default:
			break;
		}

		return xOffset;
	}
}
