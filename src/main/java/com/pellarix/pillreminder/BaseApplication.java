/*
 * Keeps a single instance, stored in sInstance once onCreate runs, through which views, screens
 * and the REST client reach shared state without a Context of their own. onCreate loads the
 * spinner lists from string arrays and the four fonts from assets up front, so the getters later
 * hand out the same objects each time. The analytics tracker and the reminder id arrays are made
 * only when first asked for. The landing-screen dates and missed doses are mutable collections
 * that callers fill and read through their getters, so every screen sees the same entries.
 * getLeftMarginFor combines the display size with a measured slot width and also caches its answer
 * in one of three static fields.
 */
package com.pellarix.pillreminder;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;
import com.pellarix.pillreminder.models.LandingScreenDateModel;
import com.pellarix.pillreminder.models.SpinnerModels;
import com.pellarix.pillreminder.utils.ReminderIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The application: Sugar's database, the landing-screen data and missed doses shared by the
 * screens and receivers, the spinner models, fonts, display sizes and the analytics tracker.
 */
public class BaseApplication extends SugarApp {

    /**
     * Horizontal space of a reminder card that its dose rows can't use: card margins and padding
     * on both sides, in dp (see layout_reminder_progress_list).
     */
    private static final int CARD_INSET_DP = 40;

    /**
     * Null until onCreate runs; getInstance returns null before then, and
     * getBaseApplicationContext throws a NullPointerException.
     */
    private static BaseApplication sInstance = null;
    public static boolean sIsAppInForeground = false;
    /**
     * Left margins between the dose slots of a row holding four, five and six doses; 0 until
     * getLeftMarginFor has worked them out from a measured slot width.
     */
    public static int marginForTwo = 0;
    public static int marginForThree = 0;
    public static int marginForFour = 0;

    /**
     * Never replaced, so a list obtained from getLandingScreenDateModelArrayList sees all later
     * changes.
     */
    private ArrayList<LandingScreenDateModel> landingScreenDateModelArrayList = new ArrayList<>();
    /**
     * A LinkedHashMap, so medicines come back in the order they were first put in.
     */
    private HashMap<String, ArrayList<String>> missedDosesData = new LinkedHashMap<>();

    private ArrayList<SpinnerModels> spinnerModelsDaysValues;
    private ArrayList<SpinnerModels> spinnerModelsDaysTypes;
    private ArrayList<SpinnerModels> spinnerModelsHourValues;
    private ArrayList<SpinnerModels> spinnerModelsDosageTypes;
    private ArrayList<SpinnerModels> spinnerModelsDosageValues;
    private ArrayList<SpinnerModels> spinnerModelsFrequencyValues;
    private ArrayList<SpinnerModels> spinnerModelsFrequencyTypes;

    private Typeface typefaceRobotoRegular;
    private Typeface typefaceRobotoMedium;
    private Typeface typefaceRobotoLight;
    private Typeface typefaceBariolRegular;

    private int[] reminderTextViewIds;
    private int[] reminderImageViewIds;
    private int[] reminderRelativeLayouts;

    private Tracker tracker = null;

    @Override
    public void onCreate() {
        // Sugar's own setup runs first, so its database is ready before anything else here runs.
        super.onCreate();
        sInstance = this;

        spinnerModelsDaysValues = createSpinnerModels(R.array.days_values_array);
        spinnerModelsDaysTypes = createSpinnerModels(R.array.days_array);
        spinnerModelsHourValues = createSpinnerModels(R.array.hours_values_array);
        spinnerModelsDosageTypes = createSpinnerModels(R.array.dosage_types_array);
        spinnerModelsDosageValues = createSpinnerModels(R.array.dosage_types_values_array);
        // Built from the same array as the day values but as a separate list, so marking an entry
        // activated in one spinner leaves the other untouched.
        spinnerModelsFrequencyValues = createSpinnerModels(R.array.days_values_array);
        spinnerModelsFrequencyTypes = createSpinnerModels(R.array.frequency_array);

        // Each font is read once here; a missing asset makes createFromAsset throw and the app
        // fails to start.
        typefaceRobotoRegular = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        typefaceRobotoMedium = Typeface.createFromAsset(getAssets(), "roboto_medium.ttf");
        typefaceRobotoLight = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        typefaceBariolRegular = Typeface.createFromAsset(getAssets(), "bariol_regular.otf");
    }

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public static Context getBaseApplicationContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * One SpinnerModels per string, in the array's order, each starting not activated; an empty
     * array gives an empty list.
     */
    private ArrayList<SpinnerModels> createSpinnerModels(int arrayId) {
        ArrayList<SpinnerModels> models = new ArrayList<>();
        for (String text : getResources().getStringArray(arrayId)) {
            models.add(new SpinnerModels(text));
        }
        return models;
    }

    /**
     * Spreads count + 2 slots of slotWidth pixels evenly over a card's row: the gap each chained
     * slot keeps from the one before it. The result is kept in marginForTwo, marginForThree or
     * marginForFour; an unmeasured slot (0) gives 0.
     */
    public static int getLeftMarginFor(int count, int slotWidth) {
        // Returns before anything is cached, so the static margin keeps its earlier value.
        if (slotWidth <= 0) {
            return 0;
        }
        BaseApplication application = getInstance();
        // Worked example: a 1080 px display at density 3.0 loses 40 dp = 120 px, leaving a row of
        // 960 px.
        int rowWidth = application.getDisplayWidth() - (int) (CARD_INSET_DP * application.getDisplayDensityPixel());
        // With count 2 and 150 px slots, four slots take 600 px and the 360 px left is split into
        // three gaps of 120 px; count 3 gives (960 - 750) / 4 = 52, the half pixel dropped by
        // integer division. Slots wider than the row give 0, never a negative margin.
        int margin = Math.max(0, (rowWidth - (count + 2) * slotWidth) / (count + 1));
        // Any count other than 2 or 3 is stored in marginForFour.
        if (count == 2) {
            marginForTwo = margin;
        } else if (count == 3) {
            marginForThree = margin;
        } else {
            marginForFour = margin;
        }
        return margin;
    }

    public ArrayList<LandingScreenDateModel> getLandingScreenDateModelArrayList() {
        return landingScreenDateModelArrayList;
    }

    /**
     * Medicine name to its missed doses, each "dd-MM-yyyy;time".
     */
    public HashMap<String, ArrayList<String>> getMissedDosesData() {
        return missedDosesData;
    }

    public ArrayList<SpinnerModels> getSpinnerModelsDaysValues() {
        return spinnerModelsDaysValues;
    }

    public ArrayList<SpinnerModels> getSpinnerModelsDaysTypes() {
        return spinnerModelsDaysTypes;
    }

    public ArrayList<SpinnerModels> getSpinnerModelsHourValues() {
        return spinnerModelsHourValues;
    }

    public ArrayList<SpinnerModels> getSpinnerModelsDosageTypes() {
        return spinnerModelsDosageTypes;
    }

    public ArrayList<SpinnerModels> getSpinnerModelsDosageValues() {
        return spinnerModelsDosageValues;
    }

    public ArrayList<SpinnerModels> getSpinnerModelsFrequencyValues() {
        return spinnerModelsFrequencyValues;
    }

    public ArrayList<SpinnerModels> getSpinnerModelsFrequencyTypes() {
        return spinnerModelsFrequencyTypes;
    }

    public Typeface getTypefaceRobotoRegular() {
        return typefaceRobotoRegular;
    }

    public Typeface getTypefaceRobotoMedium() {
        return typefaceRobotoMedium;
    }

    public Typeface getTypefaceRobotoLight() {
        return typefaceRobotoLight;
    }

    public Typeface getTypefaceBariolRegular() {
        return typefaceBariolRegular;
    }

    public int getDisplayWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public float getDisplayDensityPixel() {
        return getResources().getDisplayMetrics().density;
    }

    public int getDisplayDensityDpi() {
        return getResources().getDisplayMetrics().densityDpi;
    }

    public int getStatusBarHeight() {
        // Looks up the platform's own status_bar_height dimension by name; if the platform doesn't
        // define it, the id is 0 and the height is taken as 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Only KitKat gets the translucent status bar with its tint (Utility.setTranslucentStatus).
     */
    public boolean isOnKitKat() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    /**
     * Synchronized so that two threads asking at once still share one tracker, created on the
     * first call rather than in onCreate.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }

    /**
     * Each of the three reminder id arrays stays null until its setter has been called, so the
     * matching getter returns null before that.
     */
    public void setReminderTextViewIds() {
        reminderTextViewIds = ReminderIds.initReminderTextIds();
    }

    public void setReminderImageViewIds() {
        reminderImageViewIds = ReminderIds.initReminderImageIds();
    }

    public void setReminderRelativeLayouts() {
        reminderRelativeLayouts = ReminderIds.initRelativeReminderIds();
    }

    public int[] getReminderTextViewIds() {
        return reminderTextViewIds;
    }

    public int[] getReminderImageViewIds() {
        return reminderImageViewIds;
    }

    public int[] getReminderRelativeLayouts() {
        return reminderRelativeLayouts;
    }
}
