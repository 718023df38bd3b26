/*
 * Lets the user search for a medicine by name and pass the chosen or typed name on to the
 * reminder-setting screen. onCreate runs initUi, which loads every stored medicine into
 * mDatabaseList once and wires the list, its footer "Add" row, a text watcher and a key listener.
 * Each non-empty text change calls getMatchingMedicineList, which rebuilds mMatchingList from
 * local rows, using dataVerifier to keep names unique, and asks the server for the shortfall below
 * MIN_RESULT. The server callback appends rows only while the query still equals mSearchingFor.
 * Row clicks, the footer and Enter all end in startSetReminder, which opens SetReminderActivity
 * or, for a name that already has a reminder, an edit dialog.
 */
package com.pellarix.pillreminder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.adapters.SearchMedicineAdapter;
import com.pellarix.pillreminder.models.MedicineModel;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.rest.RestClient;
import com.pellarix.pillreminder.rest.models.MedicineListModel;
import com.pellarix.pillreminder.utils.MedicineType;
import com.pellarix.pillreminder.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * All fields are shared by the UI listeners and the server callback, which read and overwrite each
 * other's values (mMedicineId, mDosageType, reminderId, mSearchingFor) between calls.
 */
public class SearchMedicineActivity extends Activity {
    /**
     * Target row count for a search: when local matches fall short, the server is asked for the
     * difference, e.g. 3 local matches request up to 7 server rows.
     */
    private static final int MIN_RESULT = 10;
    /**
     * Extra keys used only by the edit dialog, which sends 0 for both.
     */
    private static final String NAME_MODEL_POSITION = "name_model_position";
    private static final String DATE_MODEL_POSITION = "date_model_position";
    //Dosage type
    private static final String TABLETS = "Tablet";
    /**
     * Matched case-insensitively in getMedicineType, and also as a case-sensitive substring, so a
     * form such as "Hard Capsule" maps to a capsule.
     */
    private static final String CAPSULES = "Capsule";
    private static final String CREAM = "Cream";
    /**
     * These keys serve two roles: NAME and TYPE are both server query parameters and
     * SetReminderActivity extra keys, though TYPE carries the string "autocomplete" in the request
     * and an int form in the intent.
     */
    private final String NAME = "name";
    private final String TYPE = "type";
    private final String DOSAGE_TYPE = "dosage_type";
    private final String TYPE_VALUE = "autocomplete";
    private final String PAGE_SIZE = "pageSize";
    /**
     * Every request asks for page 0 with 10 rows; the smaller per-search count is applied
     * client-side in the callback.
     */
    private final String PAGE_SIZE_VALUE = "10";
    private final String PAGE_NUMBER = "pageNumber";
    private final String PAGE_NUMBER_VALUE = "0";
    private final String POWER = "power";
    private final String ID = "id";
    private final String ACTION_FINISH = "pill_reminder_finish_search";
    private final String EDITING = "editing";
    private final String REMINDER_ID = "reminderId";
    /**
     * Id of the local medicine record that is sent on as the ID extra (cast to int); set by a
     * click on a local row or by saveMedicine.
     */
    private long mMedicineId = 0;
    /**
     * Query of the most recent search; the server callback compares its own query against it to
     * discard responses to older text.
     */
    private String mSearchingFor = null;
    //Declaring variables
    private ImageView imageViewBack = null;
    private ImageView imageViewCross = null;
    private ProgressBar progressBar = null;
    private EditText editTextSearchText = null;
    private ListView listView = null;
    private TextView textViewDivider = null;
    private TextView textViewAdd = null;
    private RelativeLayout relativeLayoutTop = null;

    //Model declaration
    private ArrayList<MedicineModel> mMedicineModel = null;
    /**
     * Backs the adapter by reference, so the code mutates this list in place and then calls
     * notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<MedicineModel> mMatchingList = new ArrayList<MedicineModel>();
    /**
     * In-memory copy of the stored medicines, loaded once in fetchDB and extended by saveMedicine
     * so newly added names match later searches without a reload.
     */
    private ArrayList<MedicineModel> mDatabaseList = new ArrayList<MedicineModel>();
    /**
     * Names already placed in mMatchingList for the current query, keyed by exact, case-sensitive
     * name; local rows go in first, so a server row with the same name is dropped.
     */
    private HashMap<String, MedicineModel> dataVerifier = new HashMap<String, MedicineModel>();
    private SearchMedicineAdapter searchMedicineAdapter = null;

    //Baseapplication and Helper variables
    private BaseApplication baseApplication = null;
    /**
     * Set when the activity object is created; startSetReminder reports the seconds elapsed since
     * then.
     */
    private long startTime = System.currentTimeMillis();
    //Extra Variables
    private int mNameModelPosition = -1;
    private int mDateModelPosition = -1;
    /**
     * Dosage label sent as DOSAGE_TYPE; written by row clicks, by the footer and Enter paths
     * (TABLETS), and as a side effect of getMedicineType for each server row.
     */
    private String mDosageType = null;
    private boolean isFetchingData = false;
    /**
     * Taken from the ADD_MORE extra (default false) and decides whether back navigation restarts
     * the landing screen.
     */
    private boolean mIsNeedToReload = false;
    /**
     * Id of the existing reminder found by isAlreadyAdded; the edit dialog sends it on.
     */
    private long reminderId = 0;
    private static final String ADD_MORE = "add_more";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initUi, which reads the status bar height and typefaces from it.
        baseApplication = BaseApplication.getInstance();
        Utility.sendScreenToAnalytics(getResources().getString(R.string.searchMedicineActivity));
        //Initialize UI
        initUi();
        mIsNeedToReload = getIntent().getBooleanExtra(ADD_MORE,false);
        Timber.d("need to reload data %s ",mIsNeedToReload);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with reportActivityStart in onStart so analytics sees this screen's visible
        // period.
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStop(this);
    }

    @Override
    public void onStart() {
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStart(this);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When opened with ADD_MORE, back hides the keyboard and starts LandingScreenActivity with
        // NEW_TASK and CLEAR_TASK, so the landing screen becomes the only activity in a fresh
        // task.
        if (mIsNeedToReload){
            Timber.d("on back press starting application again");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTextSearchText.getWindowToken(), 0);
            finish();
            Intent openLanding = new Intent(SearchMedicineActivity.this, LandingScreenActivity.class);
            openLanding.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(openLanding);

        }else{
            Timber.d("on back press no need to start application again");
        }
        // Both calls end this activity in either branch.
        finish();
        super.onBackPressed();
    }

    /**
     * Initialising all the UI elements and setting it's fonts
     */
    private void initUi() {
        //Getting height in pixels for status bar for early kitkat devices
        int statusBarHeight = baseApplication.getStatusBarHeight();
        //Binding to the layout.
        setContentView(R.layout.activity_search_medicine);

        // Makes the status bar translucent, which is why the top layout may need the KitKat margin
        // set in initializeViews.
        Utility.setTranslucentStatus(true, this, R.color.actionbar_primary_dark);
        //Finding all elements by their id's
        initializeViews(statusBarHeight);
        //Fetching data from database
        fetchDB();
        //Setting up adapter
        searchMedicineAdapter = new SearchMedicineAdapter(getApplicationContext(), R.layout.medicine_list, mMatchingList);
        //Attacha footer
        View footer = getLayoutInflater().inflate(R.layout.layout_search_list_footer, null,false);
        // The footer is added before setAdapter further down; older Android versions only accept
        // footers added before an adapter is set.
        listView.addFooterView(footer);
        textViewAdd = (TextView) footer.findViewById(R.id.txt_add_medicine_name);
        // The footer's "Add" text has its own listener, which saves the typed name as a new
        // medicine with form 1.
        textViewAdd.setOnClickListener(new HandleOnClickListener(R.id.txt_add_medicine_name));
        //When activity opens it will not be visible
        textViewAdd.setVisibility(View.GONE);
        // Showing fonts
        setUpFonts();
        // Attaching adapter to the list.
        listView.setAdapter(searchMedicineAdapter);
        //Capture every key pressed for custom search
        captureKeyListener();
        //Attach on click listener to the Search List
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Server rows have no local record yet, so saveMedicine stores one and sets
                // mMedicineId; local rows reuse their stored id.
                if (mMatchingList.get(position).getType() == MedicineType.SERVER) {
                    saveMedicine(mMatchingList.get(position).getName(), mMatchingList.get(position).getpForm());
                } else {
                    mMedicineId = mMatchingList.get(position).getId();
                }
                // The dosage label of the picked row's own form, at position form - 1.
                mDosageType = baseApplication.getSpinnerModelsDosageTypes().get(mMatchingList.get(position).getpForm() - 1).getText();
                Utility.sendEventToAnalytics(getResources().getString(R.string.searchMedicineActivity), "Index clicked", "" + position, 0);
                Utility.sendEventToAnalytics(getResources().getString(R.string.searchMedicineActivity), "Selected", "" + mMatchingList.get(position).getName(), 0);
                Utility.sendEventToAnalytics(getResources().getString(R.string.searchMedicineActivity), "Character count", "" + editTextSearchText.getText().length(), 0);
                // Power is concatenated onto "", so a missing power reaches SetReminderActivity as
                // the text "null".
                startSetReminder(mMatchingList.get(position).getName(), "" + mMatchingList.get(position).getPower(), mMatchingList.get(position).getpForm());
            }
        });

        imageViewCross.setOnClickListener(new HandleOnClickListener(R.id.img_ac_search_med_cross));
        imageViewBack.setOnClickListener(new HandleOnClickListener(R.id.img_ac_search_med_back));
        // The list and divider stay hidden until the user types, and the keyboard is requested for
        // the search field.
        hideUiVisibility();
        editTextSearchText.setFocusable(true);
        editTextSearchText.setEnabled(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextSearchText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void setUpFocusListener() {
        // On gaining focus, any compound drawables around the search field are removed.
        editTextSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editTextSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (!hasFocus && editTextSearchText.getText().length() == 0) {
                }
            }
        });
    }

    /**
     * Method to find all views and assign value to them
     *
     * @param statusBarHeight
     */
    private void initializeViews(int statusBarHeight) {
        relativeLayoutTop = (RelativeLayout) findViewById(R.id.rel_ac_search_med);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_search);
        progressBar.setVisibility(View.INVISIBLE);
        // Only on API 19 exactly, the top layout is pushed down by the status bar height minus 15
        // px, e.g. a 75 px status bar gives a 60 px top margin.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayoutTop.getLayoutParams();
            params.setMargins(0, statusBarHeight - 15, 0, 0);
            relativeLayoutTop.setLayoutParams(params);
        }
        editTextSearchText = (EditText) findViewById(R.id.edt_ac_serch_med);
        editTextSearchText.invalidate();
        listView = (ListView) findViewById(R.id.lv_ac_search_med_list);
        textViewDivider = (TextView) findViewById(R.id.txt_ac_search_med_divider);
        imageViewBack = (ImageView) findViewById(R.id.img_ac_search_med_back);
        imageViewCross = (ImageView) findViewById(R.id.img_ac_search_med_cross);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was shown implicitly.
        imm.hideSoftInputFromWindow(editTextSearchText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Setting up typeface after initializing all views
     */

    private void setUpFonts() {
        textViewDivider.setTypeface(baseApplication.getTypefaceRobotoRegular());
        textViewAdd.setTypeface(baseApplication.getTypefaceRobotoRegular());
        editTextSearchText.setTypeface(baseApplication.getTypefaceRobotoLight());
    }

    /**
     * Hiding UI elements
     */

    private void hideUiVisibility() {
        // INVISIBLE keeps the views' layout space, unlike GONE.
        textViewDivider.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * Showing UI Elements
     */
    private void enableUiVisibility() {
        textViewDivider.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        listView.invalidate();
    }

    /**
     * Class to use store view's id with the clicked by the user
     */
    private class HandleOnClickListener implements View.OnClickListener {
        /**
         * The view id chosen at construction; onClick switches on this stored id, not on
         * v.getId().
         */
        private int id;

        public HandleOnClickListener(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            switch (id) {
                case R.id.img_ac_search_med_back:
                    onBackPressed();
                    break;
                case R.id.img_ac_search_med_cross:
                    // Setting empty text also fires the TextWatcher's empty branch, which clears
                    // the same state.
                    editTextSearchText.setText("");
                    hideUiVisibility();
                    mMatchingList.clear();
                    searchMedicineAdapter.notifyDataSetChanged();
                    imageViewCross.setVisibility(View.INVISIBLE);
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    Timber.d("SearchMedicineActivity  opening keyboard.");
                    // SHOW_FORCED opens the keyboard even though the field may not have focus yet;
                    // requestFocus follows.
                    inputMethodManager.showSoftInput(editTextSearchText, InputMethodManager.SHOW_FORCED);
                    editTextSearchText.requestFocus();
                    break;

                case R.id.txt_add_medicine_name:
                    // A typed name is always stored and sent with form 1 and the TABLETS label,
                    // and with null power, which startSetReminder turns into "null".
                    saveMedicine(editTextSearchText.getText().toString(), 1);
                    mDosageType = TABLETS;
                    startSetReminder(editTextSearchText.getText().toString(), null, 1);
                    Utility.sendEventToAnalytics(getResources().getString(R.string.searchMedicineActivity), "Index clicked", "New", 0);
                    Utility.sendEventToAnalytics(getResources().getString(R.string.searchMedicineActivity), "Selected", "" + editTextSearchText.getText().toString(), 0);
                    Utility.sendEventToAnalytics(getResources().getString(R.string.searchMedicineActivity), "Character count", "" + editTextSearchText.getText().length(), 0);
                    Utility.sendEventToAnalytics(getResources().getString(R.string.searchMedicineActivity), "Index clicked", "New", 0);
                    break;
            }
        }
    }

    /**
     * Watching every key pressed by user
     */
    private void captureKeyListener() {
        editTextSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Resets the colour on every change.
                editTextSearchText.setTextColor(getResources().getColor(R.color.gray_dark));
                // A newline at the changed position, e.g. from a soft keyboard Enter, submits the
                // trimmed text as a new form-1 medicine; mDosageType is not reset here, so it
                // carries whatever last set it, or "null" if nothing did.
                if ((s.toString().substring(start).contains("\n") && editTextSearchText.getText().toString().trim().length() > 0)) {
                    saveMedicine(editTextSearchText.getText().toString().trim(), 1);
                    startSetReminder(editTextSearchText.getText().toString().trim(), "" + null, 1);
                }
                // Every change with non-blank text rebuilds the list, and each rebuild may start
                // its own server request.
                if (editTextSearchText.getText().toString().trim().length() > 0) {
                    String name = editTextSearchText.getText().toString().trim();
                    enableUiVisibility();
                    getMatchingMedicineList("" + name);
                    Timber.d("Search text is %s", name);
                    // Shows the query upper-cased, e.g. "para" gives DRUGS MATCHING "PARA".
                    textViewDivider.setText("DRUGS MATCHING \"" + name.toUpperCase() + "\"");
                    // Footer label with only the first letter capitalised, e.g. "pARA" gives "Add
                    // 'Para'".
                    textViewAdd.setText("Add '" + getFirstCapitalLetterString(name) + "'");
                    editTextSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    // Blank text hides the list and clears both the rows and the duplicate map, so
                    // the next query starts empty.
                    hideUiVisibility();
                    mMatchingList.clear();
                    dataVerifier.clear();
                    imageViewCross.setVisibility(View.INVISIBLE);
                    searchMedicineAdapter.notifyDataSetChanged();
                    textViewDivider.setText("");
                    textViewAdd.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        /**
         * Looking for enter key
         */

        editTextSearchText.setOnKeyListener(new View.OnKeyListener() {
            /* start of onKey */
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events act, so the matching key-up does not submit a second time.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {

                        // Enter and L1 submit the typed text as a new form-1 medicine labelled
                        // TABLETS, and returning true consumes the key so the field does not
                        // handle it.
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_BUTTON_L1:
                            InputMethodManager inputManager = (InputMethodManager) SearchMedicineActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            View view = SearchMedicineActivity.this.getCurrentFocus();
                            if (view != null) {
                                // toggleSoftInput flips the keyboard state, hiding it when it is
                                // shown.
                                inputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                                if (editTextSearchText.getText().toString().trim().length() > 0) {
                                    saveMedicine(editTextSearchText.getText().toString(), 1);
                                    Utility.sendEventToAnalytics(getResources().getString(R.string.searchMedicineActivity), "Index clicked", "New", 0);
                                    Utility.sendEventToAnalytics(getResources().getString(R.string.searchMedicineActivity), "Selected", "" + editTextSearchText.getText().toString(), 0);
                                    Utility.sendEventToAnalytics(getResources().getString(R.string.searchMedicineActivity), "Character count", "" + editTextSearchText.getText().length(), 0);
                                    mDosageType = TABLETS;
                                    startSetReminder(editTextSearchText.getText().toString(), null, 1);
                                }
                            }
                            return true;
                    }
                }
                // All other keys and actions fall through to the field's own handling.
                return false;
            }/* end of onKey */
        });
    }

    /**
     * Fetching data from database
     */

    private void fetchDB() {
        // Loads every stored MedicineModel row; this runs once per activity instance.
        mMedicineModel = (ArrayList<MedicineModel>) MedicineModel.listAll(MedicineModel.class);
        mDatabaseList.addAll(mMedicineModel);
    }

    /**
     * Gets all the matching list from data entered by the user
     * Get data stored in the phone
     * gets autocompleted data  from server
     *
     * @param name
     */

    private void getMatchingMedicineList(String name) {
        // Both collections are reset so the results reflect only the current query.
        mMatchingList.clear();
        dataVerifier.clear();
        // Recorded before any request starts so the callback can tell whether its query is still
        // current.
        mSearchingFor = name;
        textViewAdd.setVisibility(View.GONE);
        if (mDatabaseList.size() > 0) {
            for (int i = 0; i < mDatabaseList.size(); i++) {
                String upperText = "";
                // Builds a variant with only the first letter capitalised, e.g. "para" becomes
                // "Para" and "p" becomes "P".
                if (name.length() > 1) {
                    upperText = name.substring(0, 1).toUpperCase() + name.substring(1);
                } else {
                    upperText = name.toUpperCase();
                }
                // Matching is case-sensitive on both forms, so "para" finds "Paracetamol" through
                // "Para", but "PARA" does not.
                if (mDatabaseList.get(i).getName().contains(name) || mDatabaseList.get(i).getName().contains(upperText)) {
                    MedicineModel medicineModel = new MedicineModel();
                    medicineModel.setName(mDatabaseList.get(i).getName());
                    medicineModel.setId(mDatabaseList.get(i).getId());
                    medicineModel.setType(MedicineType.LOCAL);
                    medicineModel.setpForm(mDatabaseList.get(i).getpForm());
                    // A name stored more than once appears once; the first row wins, so its id is
                    // the one used.
                    if (!dataVerifier.containsKey(medicineModel.getName())) {
                        dataVerifier.put(medicineModel.getName(), medicineModel);
                        mMatchingList.add(medicineModel);
                        Timber.d("Data ", "Added");
                    } else {
                        Timber.d("Data ", "Already exist");
                    }
                }
            }
            // Local matches below MIN_RESULT trigger a server request for the rest, e.g. 4 matches
            // ask for 6; at MIN_RESULT or more, no request is made and the footer appears right
            // away.
            if (mMatchingList.size() < MIN_RESULT) {
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setIndeterminate(true);
                getDataFromServer(name, (MIN_RESULT - mMatchingList.size()));
            } else {
                textViewAdd.setVisibility(View.VISIBLE);
            }
        } else {
            // With an empty database the list is empty here, so the count is the full MIN_RESULT
            // of 10.
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setIndeterminate(true);
            getDataFromServer(name, (MIN_RESULT - mMatchingList.size()));
        }
        // Shows the local rows at once; server rows arrive later with their own notify.
        searchMedicineAdapter.notifyDataSetChanged();
    }

    /**
     * Get data from server
     *
     * @param name
     * @param count
     */
    private void getDataFromServer(final String name, final int count) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(NAME, "" + name);
        data.put(TYPE, TYPE_VALUE);
        data.put(PAGE_SIZE, PAGE_SIZE_VALUE);
        data.put(PAGE_NUMBER, PAGE_NUMBER_VALUE);
        // While the request runs, the progress bar is shown and the clear button and footer are
        // hidden.
        progressBar.setVisibility(View.VISIBLE);
        imageViewCross.setVisibility(View.INVISIBLE);
        textViewAdd.setVisibility(View.GONE);
        // A new client is built per call, so requests from fast typing can be in flight together
        // and finish in any order.
        RestClient client = new RestClient();
        client.getMedicineService().getMedicines(data, new Callback<MedicineListModel>() {
            @Override
            public void success(MedicineListModel medicineModels, Response response) {
                progressBar.setVisibility(View.INVISIBLE);
                imageViewCross.setVisibility(View.VISIBLE);
                if (medicineModels.getResult().size() > 0) {
                    // Discards responses to earlier text, e.g. a response for "pa" that arrives
                    // after "par" was typed.
                    if (name.equals(mSearchingFor)) {
                        // Stops at the response size or at count, whichever comes first; skipped
                        // duplicates still use up the count, so fewer than count rows may be
                        // added.
                        for (int i = 0; i < medicineModels.getResult().size() && i < count; i++) {
                            MedicineModel medicineModel = new MedicineModel();
                            medicineModel.setName(medicineModels.getResult().get(i).getName());
                            medicineModel.setType(MedicineType.SERVER);
                            Timber.d("medicine name is %s ", "" + medicineModels.getResult().get(i).getName());
                            Timber.d("medicine type is %s ", "" + medicineModels.getResult().get(i).getpForm());
                            // A null form falls back to 1, and getMedicineType is never called
                            // with null.
                            if (medicineModels.getResult().get(i).getpForm() != null) {
                                medicineModel.setpForm(getMedicineType(medicineModels.getResult().get(i).getpForm()));
                            } else {
                                medicineModel.setpForm(1);
                            }
                            // Names already listed, from local rows or earlier in this response,
                            // are skipped.
                            if (!dataVerifier.containsKey(medicineModel.getName())) {
                                dataVerifier.put(medicineModel.getName(), medicineModel);
                                mMatchingList.add(medicineModel);
                            }
                        }
                    }
                }
                // Runs even for stale or empty responses; any success leaves the footer "Add" row
                // visible, including when no server rows were added.
                searchMedicineAdapter.notifyDataSetChanged();
                if (mSearchingFor.length() > 0 && mMatchingList.size() > 0) {
                    textViewAdd.setVisibility(View.VISIBLE);
                }
                textViewAdd.setVisibility(View.VISIBLE);
            }

            @Override
            public void failure(RetrofitError error) {
                // Local results stay; the footer is shown so the user can still add the typed
                // name.
                progressBar.setVisibility(View.INVISIBLE);
                imageViewCross.setVisibility(View.VISIBLE);
                textViewAdd.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Maps a server form string to a MedicineType constant; the first matching branch wins,
     * comparisons ignore case except the capsule substring test, and anything unmatched stays
     * TABLET. For example, "hard capsule" matches no branch and becomes TABLET.
     */
    private int getMedicineType(String doseType) {
        // Side effect: each mapped server row overwrites mDosageType with its raw form string
        // until a later click sets it again.
        mDosageType = doseType;
        Timber.d("Medicine type given to  compare is %s ", "" + doseType);
        int medicineType = MedicineType.TABLET;
        if (doseType.equalsIgnoreCase(TABLETS)) {
            Timber.d("Medicine type condition satisfied in Tablet block ");
        } else if (doseType.equalsIgnoreCase(CAPSULES) || doseType.contains(CAPSULES)) {
            Timber.d("Medicine type condition satisfied in Capsule block ");
            medicineType = MedicineType.CAPSULE;
        } else if (doseType.equalsIgnoreCase(INJECTION)||doseType.equalsIgnoreCase("Needle")) {
            Timber.d("Medicine type condition satisfied in Injection block ");
            medicineType = MedicineType.INJECTION;
        } else if (doseType.equalsIgnoreCase(SYRUP)) {
            Timber.d("Medicine type condition satisfied in syrup block ");
            medicineType = MedicineType.SYRUP;
        } else if (doseType.equalsIgnoreCase(DROP)) {
            Timber.d("Medicine type condition satisfied in drop block ");
            medicineType = MedicineType.DROP;
        } else if (doseType.equalsIgnoreCase(LOTION)) {
            Timber.d("Medicine type condition satisfied in lotion block ");
            medicineType = MedicineType.LOTION;
        }else if (doseType.equalsIgnoreCase(SOLUTION)) {
            Timber.d("Medicine type condition satisfied in solution block ");
            medicineType = MedicineType.SOLUTION;
        } else if (doseType.equalsIgnoreCase(GEL)) {
            Timber.d("Medicine type condition satisfied in gel block ");
            medicineType = MedicineType.GEL;
        } else if (doseType.equalsIgnoreCase(SPRAY)) {
            Timber.d("Medicine type condition satisfied in SPRAY block ");
            medicineType = MedicineType.SPRAY;
        } else if (doseType.equalsIgnoreCase(POWDER)) {
            Timber.d("Medicine type condition satisfied in gel POWDER ");
            medicineType = MedicineType.POWDER;
        } else if (doseType.equalsIgnoreCase(CREAM)) {
            Timber.d("Medicine type condition satisfied in CREAM block ");
            medicineType = MedicineType.CREAM;
        } else if (doseType.equalsIgnoreCase(INFUSION)) {
            Timber.d("Medicine type condition satisfied in INFUSION block ");
            medicineType = MedicineType.INFUSION;
        } else if (doseType.equalsIgnoreCase(INHALER)) {
            Timber.d("Medicine type condition satisfied in INHALER block ");
            medicineType = MedicineType.INHALER;
        } else if (doseType.equalsIgnoreCase(SUPPOSITORIES)) {
            Timber.d("Medicine type condition satisfied in SUPPOSITORIES POWDER ");
            medicineType = MedicineType.SUPPOSITORIES;
        } else if (doseType.equalsIgnoreCase(IMPLANTS) || doseType.equalsIgnoreCase(PATCHES)) {
            Timber.d("Medicine type condition satisfied in PATCHES or IMPLANTS block ");
            medicineType = MedicineType.IMPLANTS_OR_PATCHES;
        } else if (doseType.equalsIgnoreCase(BUCCAL)) {
            Timber.d("Medicine type condition satisfied in BUCCAL block ");
            medicineType = MedicineType.BUCCAL;
        }else if(doseType.equalsIgnoreCase(SUSPENSION)){
            Timber.d("Medicine type condition satisfied in SUSPENSION");
            medicineType = MedicineType.SUSPENSION;
        } else {
            Timber.d("Medicine type not available setting tablet as default. ");
        }
        return medicineType;
    }

    /**
     * Analytics category used for the edit event in the dialog.
     */
    private static final String CATEGORY = "Schedule";
    private static final String Diaper = "Diaper";
    private static final String SYRUP = "Syrup";
    private static final String INJECTION = "Injection";
    private static final String DROP = "Drop";
    private static final String LOTION = "Lotion";
    private static final String SOLUTION = "Solution";
    private static final String GEL = "Gel";
    private static final String SPRAY = "Spray";
    private static final String POWDER = "Powder";
    private static final String INFUSION = "Infusion";
    private static final String INHALER = "Inhaler";
    private static final String SUPPOSITORIES = "Suppositories";
    private static final String IMPLANTS = "Implants";
    private static final String PATCHES = "Patches";
    private static final String BUCCAL = "Buccal";
    private static final String SUSPENSION = "Suspension";

    /**
     * Reports seconds since activity creation, e.g. 12,500 ms gives 12 after the integer division,
     * then either opens a new reminder or offers to edit the existing one with that name.
     */
    private void startSetReminder(String name, String power, int medicineType) {
        Timber.d("Search Medicine name is %s ", " " + name);
        Timber.d("Search Medicine type is %s ", " " + medicineType);
        int timeDiff = (int) (System.currentTimeMillis() - startTime) / 1000;
        Utility.sendEventToAnalytics(getResources().getString(R.string.searchMedicineActivity), "Medicine Selection Time", "" + timeDiff, 0);
        // isAlreadyAdded also stores the matching reminder's id in reminderId for the edit dialog.
        if (!isAlreadyAdded(name)) {
            Intent intent = new Intent(SearchMedicineActivity.this, SetReminderActivity.class);
            intent.putExtra(NAME, "" + name);
            // A null power or dosage type becomes the text "null" through the concatenation.
            intent.putExtra(POWER, "" + power);
            intent.putExtra(ID, (int) mMedicineId);
            intent.putExtra(TYPE, medicineType);
            intent.putExtra(DOSAGE_TYPE, "" + mDosageType);
            intent.putExtra(EDITING, false);
            Timber.d(" 1 from Search Medicine editing is %s ", " false");
            startActivity(intent);
            // Finishing keeps the search screen out of the back stack behind SetReminderActivity.
            finish();
        } else {
            // The activity stays open behind the dialog. In the server-row, footer and Enter paths
            // saveMedicine has already run, so the new medicine record stays stored whichever
            // button is chosen.
            showEditDialog(name);
        }
    }

    private void showEditDialog(final String name) {
        // YES opens SetReminderActivity in edit mode for reminderId; NO and cancel only close the
        // dialog, leaving the search text and list as they were.
        MaterialDialog dialog = new MaterialDialog.Builder(SearchMedicineActivity.this)
                .title("Reminder Already Exists!")
                .customView(R.layout.dialog_had_medicine, false)
                .positiveText("YES")
                .negativeText("NO")
                .titleColor(getResources().getColor(R.color.dialog_title))
                .positiveColor(getResources().getColor(R.color.splash_background))
                .negativeColor(getResources().getColor(R.color.search_med_list))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Utility.sendEventToAnalytics(CATEGORY, "Edited Medicine", "" + name, 0);
                        Intent intent = new Intent(SearchMedicineActivity.this, SetReminderActivity.class);
                        intent.putExtra(EDITING, true);
                        intent.putExtra(NAME_MODEL_POSITION, 0);
                        intent.putExtra(DATE_MODEL_POSITION, 0);
                        intent.putExtra(NAME, name);
                        // The edit intent sends a fixed ID of 1 and positions of 0, not
                        // mMedicineId.
                        intent.putExtra(ID, 1);
                        intent.putExtra(REMINDER_ID, reminderId);
                        Timber.d("Editing reminder id is %s", "" + reminderId);
                        Timber.d("Editing name is %s", "" + name);
                        Timber.d(" 2 from Search Medicine editing is %s ", " true");
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .build();
        dialog.show();
        String description = "Reminder of " + name + " is already added, do you want to edit it?";
        // The custom view only exists once the dialog is built, so its message is filled in after
        // show.
        TextView textView = (TextView) dialog.getCustomView().findViewById(R.id.txt_had_medicine);
        textView.setText("" + description);
    }

    /**
     * Saves medicine list in the database
     *
     * @param name
     * @param pForm
     */
    private void saveMedicine(String name, int pForm) {
        // The name is trimmed before storing; the form is stored as given.
        MedicineModel medicineModel = new MedicineModel("" + name.trim(), pForm);
        medicineModel.save();
        // The new row's id is the one sent on, not the id of a medicine picked earlier.
        mMedicineId = medicineModel.getId();
        // Appending here lets later searches in this activity find the new name locally.
        mDatabaseList.add(medicineModel);
    }

    /**
     * capitalize first letter only .
     *
     * @param word
     * @return
     */
    public String getFirstCapitalLetterString(String word) {
        // charAt(0) requires non-empty text; the call in this class passes only trimmed non-blank
        // text. Example: "pARACETAMOL" becomes "Paracetamol".
        char firstChar = word.charAt(0);
        String sFirstchar = "" + firstChar;
        sFirstchar = sFirstchar.toUpperCase();
        String sub = word.substring(1);
        sub = sub.toLowerCase();
        String complete = sFirstchar + sub;
        return complete;
    }

    /**
     * Check for reminder is already added or not
     * if it exist method will return true
     * if reminder is not added will return false.
     *
     * @param medicineName
     * @return
     */
    private boolean isAlreadyAdded(String medicineName) {
        // Reads every reminder on each call and scans them in order.
        ArrayList<ReminderListModel> reminderListModel = (ArrayList<ReminderListModel>) ReminderListModel.listAll(ReminderListModel.class);
        if (reminderListModel != null && reminderListModel.size() > 0) {
            for (int i = 0; i < reminderListModel.size(); i++) {
                Timber.d("comparing with  %s ", "" + reminderListModel.get(i).getMedicineName());
                // The comparison trims both names and ignores case, so " para " matches "Para".
                if (reminderListModel.get(i).getMedicineName().trim().equalsIgnoreCase(medicineName.trim())) {
                    Timber.d("reminder is already added for %s ", "" + reminderId);
                    Timber.d("reminder is already  in the list  %s ", "" + medicineName);
                    // The first match's id is kept; when nothing matches, reminderId keeps its
                    // previous value.
                    reminderId = reminderListModel.get(i).getId();
                    return true;
                }
            }
        } else {
            Timber.d("reminder is not in the list  %s ", "" + medicineName);
            // An empty reminder table and a scan with no match both return false.
            return false;
        }
        return false;
    }
}
