/*
 * Lists missed doses grouped by medicine, built from the map returned by getMissedDosesData. Its
 * keys are medicine names and its values are lists of "date;time" strings. onCreate clears all
 * state, then createMissedData fills a full list and a collapsed list. The collapsed list keeps at
 * most three rows per medicine plus one "N more" row, and the static position lists record where
 * each medicine's rows sit in it. initUi shows the collapsed list through MissedDosesAdapter, or a
 * no-data message when there are no entries at all.
 */
package com.pellarix.pillreminder.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.adapters.MissedDosesAdapter;
import com.pellarix.pillreminder.models.MissedDosesModel;
import com.pellarix.pillreminder.utils.Utility;
import com.pellarix.pillreminder.widget.TextViewFont;
import com.pellarix.pillreminder.widget.TypefaceSpan;

import java.util.ArrayList;

import timber.log.Timber;

public class MissedMedicineActivity extends ActionBarActivity {

    /**
     * Index in missedDosesModelsMore of each medicine's first row, one entry per medicine that has
     * entries.
     */
    public static ArrayList<Integer> startPosition = new ArrayList<>();
    public static ArrayList<Integer> endPosition = new ArrayList<>();
    /**
     * For each medicine, the collapsed-list index of its "N more" row, or -1 when it has three
     * entries or fewer.
     */
    public static ArrayList<Integer> expandPosition = new ArrayList<>();
    private BaseApplication baseApplication;
    private ListView listView = null;
    private TextViewFont textViewFontNoData = null;
    private MissedDosesAdapter missedDosesAdapter = null;
    /**
     * Every missed dose, one model per entry; used only to choose between the list and the no-data
     * view.
     */
    private ArrayList<MissedDosesModel> missedDosesModels = new ArrayList<>();
    /**
     * Rows handed to the adapter: up to three dose rows per medicine, then a summary row if more
     * exist.
     */
    private ArrayList<MissedDosesModel> missedDosesModelsMore = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedData) {

        super.onCreate(savedData);

        baseApplication = BaseApplication.getInstance();

        // The position lists are static and outlive this instance, so they are emptied here before
        // createMissedData refills them.
        startPosition.clear();
        endPosition.clear();
        expandPosition.clear();
        missedDosesModels.clear();
        missedDosesModelsMore.clear();

        Utility.sendScreenToAnalytics(getResources().getString(R.string.missedMedicineActivity));

        createMissedData();

        setUpActionBar();
        initUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStop(this);
    }

    @Override
    public void onStart() {
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStart(this);
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow behaves like Back, and the item is still passed on to the
                // superclass.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpActionBarTitle(final ActionBar actionBar) {
        SpannableString actionBarTitle = new SpannableString(getResources().getString(R.string.title_activity_missed_medicine));
        actionBarTitle.setSpan(new TypefaceSpan(this, "bariol_regular.otf"), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(actionBarTitle);
    }

    /**
     * This method is for custom ActionBar settings
     */
    private void setUpActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setDisplayShowTitleEnabled(true);

        // The Up-navigation settings are applied only from API 11 on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        }

        setUpActionBarTitle(ab);
    }

    private void createMissedData() {

        int medicineLength = 0;
        int missedDosesLength = 0;
        ArrayList<String> list;
        for (String key : baseApplication.getMissedDosesData().keySet()) {
            list = (ArrayList<String>) baseApplication.getMissedDosesData().get(key);

            for (int j = 0; j < list.size(); j++) {
                // Splits on the first ';': the text before it is the date and the rest is the
                // time. An entry without ';' makes indexOf return -1, and substring then throws.
                String date = list.get(j).substring(0, list.get(j).indexOf(";"));
                String time = list.get(j).substring(list.get(j).indexOf(";") + 1);
                Timber.d("medicine name  is %s", key);
                Timber.d("before parsing data is %s", list.get(j));
                Timber.d("date is %s", date);
                Timber.d("time is %s", time);
                MissedDosesModel missedDosesModel = new MissedDosesModel(key, date, time, true);

                // A medicine's first entry opens a group. expandPosition gets a -1 placeholder and
                // startPosition gets the current size of the collapsed list.
                if (j == 0) {
                    expandPosition.add(-1);
                    if (missedDosesLength == 0) {
                        startPosition.add(0);
                    } else {
                        startPosition.add(missedDosesModelsMore.size());
                    }
                    missedDosesModel.setFirst(true);
                } else {
                    missedDosesModel.setFirst(false);
                }
                // The fourth entry marks the index where the summary row will land, because no
                // more dose rows are added from here on.
                if (j == 3) {
                    expandPosition.set(medicineLength, missedDosesModelsMore.size());
                }
                missedDosesModels.add(missedDosesModel);
                missedDosesLength++;
                if (j < 3) {
                    missedDosesModelsMore.add(missedDosesModel);
                }
                // Example: medicine A with 5 entries, then B with 2. A adds rows 0-2, sets
                // expandPosition[0] to 3 at j=3, and at j=4 adds "2 more" as row 3. B starts at
                // row 4, so startPosition is [0,4] and expandPosition is [3,-1].
                if (j >= 3 && j == list.size() - 1) {
                    missedDosesModel = new MissedDosesModel(key, (list.size() - 3) + " more ", false);
                    missedDosesModelsMore.add(missedDosesModel);
                }
            }
            medicineLength++;
        }
    }


    private void initUi() {
        setContentView(R.layout.activity_missed_doses);
        textViewFontNoData = (TextViewFont) findViewById(R.id.txt_no_missed_doeses);
        listView = (ListView) findViewById(R.id.listview_missed_doses);

        // Checks the full list, which is empty exactly when the collapsed list is.
        if (missedDosesModels.size() == 0) {
            changeViewVisibilityForNoData();
        } else {
            missedDosesAdapter = new MissedDosesAdapter(getApplicationContext(), missedDosesModelsMore);
            listView.setAdapter(missedDosesAdapter);
            changeViewVisibilityForData();
        }
    }

    private void changeViewVisibilityForData() {
        textViewFontNoData.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void changeViewVisibilityForNoData() {
        textViewFontNoData.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
}
