/*
 * Confirmation screen for a medicine reminder that has been built on an earlier screen. It reads
 * the reminder and its detail rows from the launching intent, shows name, dosage, duration and
 * optional frequency, and waits for one of two buttons. Either button starts a background save
 * that updates an existing reminder when editing or inserts a new one, then writes every detail
 * row under that reminder's id in one transaction. After the save it starts the notification
 * service, forwards the entry to the analytics service, closes itself and opens either the search
 * screen or the landing screen.
 */
package com.pellarix.pillreminder.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.models.ReminderDetailModel;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.service.AddDataInGA;
import com.pellarix.pillreminder.service.AddNotificationService;
import com.pellarix.pillreminder.utils.Utility;
import com.pellarix.pillreminder.widget.TextViewFont;
import com.orm.SugarTransactionHelper;

import java.util.ArrayList;

import timber.log.Timber;

public class ReminderAddedActivity extends ActionBarActivity {

    /**
     * Intent extra keys. The launching screen must use the same strings, and startGaService reuses
     * several of them for the analytics service. ADD_MORE and LIFE_TIME are only written by this
     * screen, never read.
     */
    private static final String ADD_MORE = "add_more";
    private static final String NAME = "name";
    private static final String DOSAGE = "dosage";
    private static final String DURATION = "duration";
    private static final String FREQUENCY_DESCRIPTION = "frequency_description";
    private static final String FREQUENCY = "frequency";
    private static final String FORMATTED_TIME = "formatted_time";
    private static final String DAY_TIME_TYPE = "day_time_type";
    private static final String LIFE_TIME = "lifetime";
    private static final String REMINDER_LIST_MODEL = "reminder_list_model";
    private static final String REMINDER_DETAILS_MODEL = "reminder_details_model";
    private static final String REMINDER_DETAILS_MODEL_OLD_DATA = "reminder_details_model_old_data";
    private static final String REMINDER_ID = "reminderId";

    /**
     * Extra key for the editing flag, kept beside the static keys though it is an instance field.
     */
    private final String EDITING = "editing";

    private String mFrequency = null;
    private String mMedicineName = null;

    private TextViewFont textViewMedicineName = null;
    private TextViewFont textViewFrequencyValue = null;
    private TextViewFont textViewFrequencyTitle = null;
    private TextViewFont textViewDurationValue = null;
    private TextViewFont textViewDosageValue = null;
    private TextViewFont textViewTitle = null;
    private TextViewFont textViewDurationTitle = null;
    private TextViewFont textViewDosageTitle = null;

    private ImageView imageViewDone = null;
    private ImageView imageViewMore = null;

    private String mDosage = null;
    private String mDuration = null;

    private BaseApplication baseApplication = null;
    private boolean isThisEditing = false;
    private long mReminderId = 0;
    private boolean mIsLifetime = false;
    /**
     * The initial values of these fields are replaced in getIntentValues by whatever the intent
     * carries.
     */
    private ReminderListModel reminderListModelSingle = new ReminderListModel();
    private ArrayList<ReminderDetailModel> reminderDetailModels = new ArrayList<>();
    private ArrayList<ReminderDetailModel> reminderDetailModelsOldData = new ArrayList<>();
    private ArrayList<Integer> timeTypeForGA = new ArrayList<>();
    private ArrayList<String> formattedTimeForGA = new ArrayList<>();
    /**
     * Id of the reminder row that detail rows are attached to. saveData sets it before the
     * transaction callback reads it.
     */
    long reminderId = 0;

    // this is for the analytics tracking
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStop(this);
    }

    /**
     * The analytics start is reported in onStart, paired with the stop in onStop.
     */
    @Override
    public void onStart() {
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStart(this);
        super.onStart();
    }

    /**
     * Sends the screen name to analytics before building the views.
     */
    @Override
    public void onCreate(Bundle savedData) {

        super.onCreate(savedData);

        baseApplication = BaseApplication.getInstance();
        Utility.sendScreenToAnalytics(getResources().getString(R.string.reminderAddedActivity));
        initUi();
    }

    /**
     * Only the default behaviour runs, so leaving with back never calls saveData and nothing is
     * stored.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Init ui elements.
     */
    private void initUi() {
        setContentView(R.layout.activity_reminder_added);

        Utility.setTranslucentStatus(true, this, R.color.splash_primary_dark);

        textViewTitle = (TextViewFont) findViewById(R.id.txt_reminder_added_title);
        textViewMedicineName = (TextViewFont) findViewById(R.id.txt_reminder_added_medicine_name);
        textViewFrequencyTitle = (TextViewFont) findViewById(R.id.txt_reminder_added_frequency_title);
        textViewFrequencyValue = (TextViewFont) findViewById(R.id.txt_reminder_added_frequency_value);
        textViewDurationTitle = (TextViewFont) findViewById(R.id.txt_reminder_added_duration_title);
        textViewDurationValue = (TextViewFont) findViewById(R.id.txt_reminder_added_duration_value);
        textViewDosageTitle = (TextViewFont) findViewById(R.id.txt_reminder_added_dosage_type);
        textViewDosageValue = (TextViewFont) findViewById(R.id.txt_reminder_added_dosage_value);

        imageViewDone = (ImageView) findViewById(R.id.img_reminder_added_done);
        imageViewMore = (ImageView) findViewById(R.id.img_reminder_added_more);

        // Must run before the listeners are set, so every field that a save reads is filled before
        // a tap can start one.
        getIntentValues();
        imageViewDone.setOnClickListener(new HandleOnClickListener(R.id.img_reminder_added_done));
        imageViewMore.setOnClickListener(new HandleOnClickListener(R.id.img_reminder_added_more));

    }

    /**
     * Gets intent values.
     */
    private void getIntentValues() {

        Intent intent = getIntent();
        mMedicineName = intent.getStringExtra(NAME);
        mDosage = intent.getStringExtra(DOSAGE);
        mDuration = intent.getStringExtra(DURATION);

        formattedTimeForGA = intent.getStringArrayListExtra(FORMATTED_TIME);
        timeTypeForGA = intent.getIntegerArrayListExtra(DAY_TIME_TYPE);

        // The description is read only when the boolean FREQUENCY extra is true; otherwise
        // mFrequency stays null and initializeViews hides the frequency row.
        if (intent.getBooleanExtra(FREQUENCY, false)) {
            mFrequency = intent.getStringExtra(FREQUENCY_DESCRIPTION);
        }

        reminderListModelSingle = intent.getParcelableExtra(REMINDER_LIST_MODEL);
        reminderDetailModels = intent.getParcelableArrayListExtra(REMINDER_DETAILS_MODEL);

        // These logs dereference both models, so the intent must carry REMINDER_LIST_MODEL and
        // REMINDER_DETAILS_MODEL or this method throws.
        Timber.d("in reminder added activity, name from reminder list model is %s", "" + reminderListModelSingle.getMedicineName());
        Timber.d("in reminder added activity, size of reminder details model is %s", "" + reminderDetailModels.size());
        Timber.d("in reminder added activity, id from reminder list model is %s", "" + reminderListModelSingle.getId());

        // Editing needs both the flag and a non-empty old-data list. The old list is used only for
        // this size check and is never written.
        if (intent.getBooleanExtra(EDITING, false)) {
            isThisEditing = true;
            reminderDetailModelsOldData = intent.getParcelableArrayListExtra(REMINDER_DETAILS_MODEL_OLD_DATA);
            mReminderId = intent.getLongExtra(REMINDER_ID, 0);

            Timber.d("in reminder added activity, editing is true, old data size was  %s", "" + reminderDetailModelsOldData.size());

            // With no old rows, the screen falls back to inserting a new reminder instead of
            // updating mReminderId.
            if (reminderDetailModelsOldData.size() == 0) {
                isThisEditing = false;
                Timber.d("in reminder added activity, editing was true, but old data size was 0 hence set editing to false");
            }
        } else {
            isThisEditing = false;
        }

        // Kept only so startGaService can pass it on as LIFE_TIME.
        mIsLifetime = reminderListModelSingle.isLifetime();
        initializeViews();
    }

    /**
     * Initialize views.
     */
    private void initializeViews() {
        if (mMedicineName != null) {
            // Names over 20 characters become their first 17 plus three dots, 20 characters in
            // all. A 25-character name shows 17 characters and "...", while a 20-character name is
            // shown whole.
            if (mMedicineName.length() > 20) {
                textViewMedicineName.setText(mMedicineName.substring(0, 17) + "...");
            } else {
                textViewMedicineName.setText("" + mMedicineName);
            }
        }

        textViewDurationValue.setText("" + mDuration);
        textViewDosageValue.setText("" + mDosage);
        // With no frequency description, both the title and the value are removed from the layout.
        if (mFrequency != null) {
            textViewFrequencyValue.setText("" + mFrequency);
        } else {
            textViewFrequencyTitle.setVisibility(View.GONE);
            textViewFrequencyValue.setVisibility(View.GONE);
        }
    }

    /**
     * Save data.
     */
    private void saveData() {

        // Runs on the AsyncTask's background thread. The update or insert of the list row happens
        // outside the transaction below; only the detail rows are grouped.
        if (isThisEditing) {

            reminderId = mReminderId;
            Timber.d("editing reminder id is %s", "" + reminderId);
            // Loads the stored row by the intent's reminder id and copies every field of the
            // incoming model onto it except the id. It also clears the abandoned flag, so an
            // edited reminder is active again.
            ReminderListModel reminderListModelNew = ReminderListModel.findById(ReminderListModel.class, reminderId);

            reminderListModelNew.setMedicineName(mMedicineName);
            reminderListModelNew.setMedicineType(reminderListModelSingle.getMedicineType());
            reminderListModelNew.setTimeType(reminderListModelSingle.getTimeType());
            reminderListModelNew.setDosageType(reminderListModelSingle.getDosageType());
            reminderListModelNew.setQuantity(reminderListModelSingle.getQuantity());
            reminderListModelNew.setStartDate(reminderListModelSingle.getStartDate());
            reminderListModelNew.setEndDate(reminderListModelSingle.getEndDate());
            reminderListModelNew.setLifetime(reminderListModelSingle.isLifetime());
            reminderListModelNew.setFrequencyType(reminderListModelSingle.getFrequencyType());
            reminderListModelNew.setFrequencyValue(reminderListModelSingle.getFrequencyValue());
            reminderListModelNew.setDurationType(reminderListModelSingle.getDurationType());
            reminderListModelNew.setDurationValue(reminderListModelSingle.getDurationValue());
            reminderListModelNew.setMedicineId(reminderListModelSingle.getMedicineId());
            reminderListModelNew.setAbandoned(false);
            reminderListModelNew.setTimings(reminderListModelSingle.getTimings());
            reminderListModelNew.save();
            // Removes every detail row of the edited reminder, so the loop below stores the full
            // new set rather than adding to the old one.
            ReminderDetailModel.deleteAll(ReminderDetailModel.class, "reminder_id = ?", "" + mReminderId);

        } else {
            // Insert path: the id is read only after save, since that is when the row gets one.
            reminderListModelSingle.save();
            reminderId = reminderListModelSingle.getId();
            Timber.d("saving new reminder id is %s", "" + reminderId);
        }

        // Every detail row in the list is stamped with reminderId and saved inside one
        // transaction. An empty list saves nothing and leaves the reminder with no detail rows.
        SugarTransactionHelper.doInTansaction(new SugarTransactionHelper.Callback() {

            @Override
            public void manipulateInTransaction() {

                for (int i = 0; i < reminderDetailModels.size(); i++) {
                    Timber.d("editing reminder saving with id is %s", "" + reminderId);
                    ReminderDetailModel reminderDetailModel = reminderDetailModels.get(i);
                    reminderDetailModel.setReminderId(reminderId);
                    reminderDetailModel.save();
                }
            }

        });

    }

    /**
     * Background save, followed by navigation on the main thread. The id is the tapped button and
     * chooses the screen opened afterwards.
     */
    private class SaveData extends AsyncTask<Void, Void, Void> {

        int id = 0;

        public SaveData(int id) {
            this.id = id;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Measures how long saveData takes, for the debug log only.
            long startTime = System.currentTimeMillis();

            saveData();
            Timber.d(" !!! Time required to execute transaction is %s ", "" + (System.currentTimeMillis() - startTime));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // onPostExecute runs only after doInBackground returns, so the notification service
            // starts once the rows are written.
            startService(new Intent(ReminderAddedActivity.this, AddNotificationService.class));
            finish();

            // Called after finish(), but the activity's fields are still readable, so the
            // analytics intent gets the values read from the launching intent.
            startGaService();

            // The "add more" button opens search with ADD_MORE set; any other id, here only the
            // done button, goes to the landing screen.
            if (id == R.id.img_reminder_added_more) {
                Utility.sendEventToAnalytics("Add More", "Button Click", "Add More", 0);
                Intent openSearch = new Intent(ReminderAddedActivity.this, SearchMedicineActivity.class);
                openSearch.putExtra(ADD_MORE, true);
                ReminderAddedActivity.this.startActivity(openSearch);
            } else {
                Utility.sendEventToAnalytics(getResources().getString(R.string.reminderAddedActivity), "Button Click", "Done", 0);
                Intent openLanding = new Intent(ReminderAddedActivity.this, LandingScreenActivity.class);
                // These flags clear the current task, so the landing screen becomes its root and
                // back does not return to the reminder screens.
                openLanding.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ReminderAddedActivity.this.startActivity(openLanding);
            }
        }
    }

    /**
     * Forwards the reminder's values and the time lists to the analytics service under the same
     * keys this screen read them with.
     */
    private void startGaService() {
        Intent intent = new Intent(ReminderAddedActivity.this, AddDataInGA.class);

        // The full name, not the label, which shortens names longer than 20 characters.
        intent.putExtra(NAME, mMedicineName);
        intent.putExtra(DOSAGE, mDosage);
        intent.putExtra(DURATION, mDuration);
        intent.putExtra(FREQUENCY_DESCRIPTION, mFrequency);
        // Sent as true even when mFrequency is null, so the description extra may be null.
        intent.putExtra(FREQUENCY, true);
        intent.putStringArrayListExtra(FORMATTED_TIME, formattedTimeForGA);
        intent.putIntegerArrayListExtra(DAY_TIME_TYPE, timeTypeForGA);
        // The lifetime flag comes from the list model, not from an intent extra of its own.
        intent.putExtra(LIFE_TIME, mIsLifetime);

        startService(intent);
    }

    /**
     * A tap starts a SaveData task for the button id given at construction and makes both buttons
     * unclickable. Ids other than the two handled cases do nothing.
     */
    private class HandleOnClickListener implements View.OnClickListener {

        /**
         * Button id fixed at construction; onClick switches on it rather than on the clicked
         * view's id.
         */
        private int mId = 0;

        public HandleOnClickListener(int id) {
            mId = id;
        }


        @Override
        public void onClick(View view) {
            // One save per screen: a second tap before the first save ends does nothing.
            imageViewDone.setClickable(false);
            imageViewMore.setClickable(false);
            // Both buttons stay unclickable after a tap and are never re-enabled here, because the
            // activity finishes once the save ends.
            switch (mId) {
                case R.id.img_reminder_added_done:
                    new SaveData(R.id.img_reminder_added_done).execute();
                    break;

                case R.id.img_reminder_added_more:
                    new SaveData(R.id.img_reminder_added_more).execute();
                    break;
            }
        }
    }
}
