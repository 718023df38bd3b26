/*
 * Shows a landing screen: a pager with one page per reminder date, or an empty-state layout with
 * an add button when there are no dates. On the first launch it clears a preference flag and shows
 * the empty state. On later launches it builds the UI, then LoadData reads every
 * ReminderDetailModel and ReminderListModel row off the main thread. From these it builds one
 * LandingScreenDateModel per distinct date in the list held by BaseApplication, attaches
 * per-reminder name models, and selects today's page. It then runs LoadMissedMedicineData, which
 * fills the shared missed-doses map that the missed-doses screen is opened to show. Fragment
 * callbacks (arrow, scroll, edit, delete, snackbar dismiss) move the pager and animate the add
 * button.
 */
package com.pellarix.pillreminder.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.adapters.ReminderAdapter;
import com.pellarix.pillreminder.adapters.ReminderPagerAdapter;
import com.pellarix.pillreminder.fragements.ReminderFragment;
import com.pellarix.pillreminder.models.LandingScreenDateModel;
import com.pellarix.pillreminder.models.LandingScreenNameModel;
import com.pellarix.pillreminder.models.ReminderDetailModel;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.utils.FixedSpeedScroller;
import com.pellarix.pillreminder.utils.MedicineStatus;
import com.pellarix.pillreminder.utils.Utility;
import com.pellarix.pillreminder.widget.TextViewFont;
import com.nispok.snackbar.SnackbarManager;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import timber.log.Timber;

public class LandingScreenActivity extends ActionBarActivity implements
		ReminderFragment.InterfaceArrowClick,
		ReminderFragment.ScrollListener, ReminderAdapter.editClickListener
{
	/**
	 * Keys for extras passed to SetReminderActivity in onEdit.
	 */
	private static final String NAME_MODEL_POSITION = "name_model_position", DATE_MODEL_POSITION = "date_model_position";
	/**
	 * Extra key sent to SearchMedicineActivity from the add button.
	 */
	private static final String ADD_MORE = "add_more";
	private final String ID = "id", REMINDER_ID = "reminderId", EDITING = "editing",  NAME = "name";
	private final String LANDING_SCREEN = "Landing Screen";
	/**
	 * Duration passed to the FixedSpeedScroller that onPostExecute installs in the pager.
	 */
	public static final int  PAGE_SCROLL_SPEED = 100;
	/**
	 * Set by onDelete so the add button is animated up only while this flag is false.
	 */
	public static boolean isAlreadyRunning = false;
	/**
	 * Last animation started by onDelete; onDismissSnackBar reverses it, and stays a no-op while
	 * this is null.
	 */
	ObjectAnimator objectAnimator = null;
	/**
	 * Both lists are filled by LoadData.doInBackground and are empty or null until it has run;
	 * LoadMissedMedicineData reads the detail list afterwards.
	 */
	ArrayList<ReminderListModel> reminderModelAllData = null;
	ArrayList<ReminderDetailModel> reminderDetailModelAllData = null;
	/**
	 * Captured once when the activity instance is created, so LoadMissedMedicineData compares dose
	 * dates against that day and not against the time it runs.
	 */
	private String CURRENT_TIME = Utility.getCurrentDate();

	private ImageView imageViewAddMedicine = null;
	private TextViewFont textViewTitle = null;
	private BaseApplication baseApplication = null;
	private ViewPager viewPager = null;
	private RelativeLayout relativeLayout = null;
	private ProgressWheel progressWheel = null;
	public static ReminderPagerAdapter reminderPagerAdapter = null;
	/**
	 * Cleared to false in onDestroy.
	 */
	public static boolean sIsRegistered = false;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utility.setTranslucentStatus(true, this, R.color.actionbar_primary_dark);
		setContentView(R.layout.activity_landing_screen_empty);

		// Set true here and false in onDestroy, so it reflects whether a landing screen instance
		// is alive.
		BaseApplication.sIsAppInForeground = true;

		// The reminder view id tables on the application object are set up before any fragment or
		// adapter looks them up.
		baseApplication = BaseApplication.getInstance();
		baseApplication.setReminderTextViewIds();
		baseApplication.setReminderImageViewIds();
		baseApplication.setReminderRelativeLayouts();

		Utility.sendScreenToAnalytics(getResources().getString(R.string.landingScreenActivity));

		// check for very first launch
		SharedPreferences pref = getSharedPreferences(getApplicationContext().getResources().getString(
				R.string.prefs_app_info), MODE_PRIVATE);

		// A missing preference defaults to true, so a fresh install counts as the first launch;
		// commit writes false synchronously before the UI is built.
		if (pref.getBoolean(getResources().getString(R.string.prefs_is_first_time), true))
		{
			// on very first launch there is no data to load
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(getResources().getString(R.string.prefs_is_first_time), false);
			editor.commit();
			// Passing true hides the progress wheel immediately, which also lets the missed-doses
			// ripple open its screen without waiting.
			initUi(true);
		}
		else
		{
			initUi(false);
			// Loading runs only on this branch; the progress wheel stays visible until
			// LoadData.onPostExecute hides it.
			new LoadData().execute();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStop(this);
	}

	@Override
	public void onStart()
	{
		// Analytics start is reported in onStart and stop in onStop.
		GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStart(this);
		super.onStart();
	}

	@Override
	public void onDestroy()
	{
		// The date list and missed-doses map live on the application object and outlive this
		// activity, so they are emptied when it is destroyed.
		baseApplication.getLandingScreenDateModelArrayList().clear();
		baseApplication.getMissedDosesData().clear();
		sIsRegistered = false;
		BaseApplication.sIsAppInForeground = false;
		super.onDestroy();
	}

	private void setUpActionBar()
	{
		Toolbar toolbar =
				(Toolbar) findViewById(R.id.app_bar);
		MaterialRippleLayout missedDosageRipple =
				(MaterialRippleLayout) toolbar.findViewById(R.id.action_missed_doses_ripple);

		TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.text_title);
		toolbarTitle.setTypeface(baseApplication.getTypefaceBariolRegular());
		toolbarTitle.setTextSize(22);

		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{
			@Override public boolean onMenuItemClick(MenuItem item)
			{
				// Any visible snackbar is dismissed before leaving the screen through a menu item.
				dismissSnackBar();
				if (item.getItemId() == R.id.action_missed_doses)
				{
					Utility.sendEventToAnalytics(LANDING_SCREEN, "Action Bar", "Missed doses", 0);
					startActivity(new Intent(LandingScreenActivity.this, MissedMedicineActivity.class));
				}
				else if (item.getItemId() == R.id.action_settings)
				{
					startActivity(new Intent(LandingScreenActivity.this, SettingsActivity.class));
					Utility.sendEventToAnalytics(LANDING_SCREEN, "Action Bar", "Overflow", 0);
				}
				return true;
			}
		});

		// The ripple uses HandleOnClickListener, which refuses to open the missed-doses screen
		// while the progress wheel is still showing.
		missedDosageRipple.setOnClickListener(new HandleOnClickListener(R.id.action_missed_doses_ripple));
		toolbar.inflateMenu(R.menu.menu_main);
	}

	/**
	 * False shows the empty-state layout; true shows the pager on today's page, or on page 0 when
	 * today has no date entry.
	 */
	public void resetPager(boolean resetPager)
	{
		if (resetPager == false)
		{
			viewPager.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			relativeLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			int currentSelectedItem = getTodaysPositionInPager(Utility.getCurrentDate());
			viewPager.setCurrentItem(currentSelectedItem);
		}
	}

	/**
	 * Used after a deletion or undo to return to the page for the given date; any failure during
	 * the lookup or page change is only logged and the pager stays where it was.
	 */
	public void resetPager(String date)
	{
		relativeLayout.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);

		int currentSelectedItem = 0;
		try
		{
			currentSelectedItem = getPositionInPager(date);
			Timber.d("after reminder deletion / undo setting page to its original position %s",
					"" + currentSelectedItem);
			viewPager.setCurrentItem(currentSelectedItem);
		}
		catch (Exception e)
		{
			Timber.d("after reminder deletion error while setting page to its original position %s",
					"" + currentSelectedItem);
		}
	}

	/**
	 * Returns the index of the first date entry that matches case-insensitively and is enabled; a
	 * match on a disabled entry, no match, or an empty list all give 0.
	 */
	private int getPositionInPager(String date)
	{
		for (int i = 0;
				i < baseApplication.getLandingScreenDateModelArrayList().size(); i++)
		{
			String currentDate =
					baseApplication.getLandingScreenDateModelArrayList().get(i).getDate();
			Timber.d("after reminder deletion / undo date to comapre %s", "" + date);
			Timber.d("after reminder deletion / undo date to comapre current %s",
					"" + currentDate);
			if (date.equalsIgnoreCase(currentDate) && baseApplication.getLandingScreenDateModelArrayList().get(i).isEnable())
			{
				Timber.d("after reminder deletion / undo date match at position %s",
						"" + i);
				return i;
			}
		}
		return 0;
	}

	/**
	 * Chooses between the empty layout and the pager from the size of the shared date list, then
	 * jumps to the caller's position; the no-argument overload below jumps to today instead.
	 */
	public void reInitUiState(int currentSelectedItem)
	{
		// check now for size of ArrayList<>
		if (baseApplication.getLandingScreenDateModelArrayList().size() == 0)
		{
			// no reminder added
			viewPager.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			relativeLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(currentSelectedItem);
		}
	}

	/**
	 * Unlike getPositionInPager this ignores the enabled flag; it returns the first matching
	 * date's index, or 0 when none matches.
	 */
	private int getTodaysPositionInPager(String date)
	{
		for (int i = 0;
				i < baseApplication.getLandingScreenDateModelArrayList().size(); i++)
		{
			String currentDate =
					baseApplication.getLandingScreenDateModelArrayList().get(i).getDate();
			if (date.equalsIgnoreCase(currentDate))
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * Must run before resetPager, reInitUiState or LoadData, since they all use the views and
	 * adapter assigned here; a new pager adapter replaces the static one on each call.
	 */
	public void initUi(boolean loadDataFisttime)
	{
		setUpActionBar();
		relativeLayout = (RelativeLayout) findViewById(R.id.rel_ac_landing_sc);
		imageViewAddMedicine = (ImageView) findViewById(R.id.img_ac_landing_sc_add_med);
		textViewTitle = (TextViewFont) findViewById(R.id.txt_ac_landing_sc);

		imageViewAddMedicine.setOnClickListener(new HandleOnClickListener(R.id.img_ac_landing_sc_add_med));
		textViewTitle.setTypeface(baseApplication.getTypefaceRobotoLight());

		viewPager = (ViewPager) findViewById(R.id.view_pager_ac_land_screen);
		reminderPagerAdapter = new ReminderPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(reminderPagerAdapter);
		viewPager.setPageMargin(getResources().getInteger(R.integer.view_pager_page_gap));
		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		// First launch: nothing will be loaded, so the wheel is hidden and the empty layout shown;
		// otherwise both stay hidden until loading finishes.
		if (loadDataFisttime == true)
		{
			progressWheel.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			relativeLayout.setVisibility(View.GONE);
		}
	}

	@Override public void onArrowClick(int currentViewPagerPosition)
	{
		viewPager.setCurrentItem(currentViewPagerPosition, true);
	}

	@Override public void onScrollStateChange(int SCROLL_STATE)
	{
		// Scroll state 1 shows the add button; every other state makes it INVISIBLE, so it keeps
		// its layout space.
		if (SCROLL_STATE == 1)
		{
			imageViewAddMedicine.setVisibility(View.VISIBLE);
		}
		else
		{
			imageViewAddMedicine.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Parses both strings as dd-MM-yyyy and returns true only when the reminder's day is strictly
	 * earlier than the current day. A reminder one day earlier gives true; the same day or a later
	 * day gives false. Either string failing to parse is logged and also gives false.
	 */
	private boolean isBefore(String currentTime, String reminderTime)
	{
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

			Timber.d("time 1 is  %s ", "" + currentTime);
			Timber.d("time 2 is  %s ", "" + reminderTime);
			Date time1 = formatter.parse(currentTime);
			Date time2 = formatter.parse(reminderTime);
			Calendar c = Calendar.getInstance();
			c.setTime(time2);
			c.add(Calendar.DATE, 0);
			time2 = c.getTime();

			Timber.d("current time  is %s ", ""
					+ time1.getTime());
			Timber.d("reminder time  is  %s ", ""
					+ time2.getTime());
			Timber.d("current time  to string is %s ", ""
					+ time1.toString());
			Timber.d("reminder time  to string is  %s ", ""
					+ time2.toString());

			if (time2.before(time1))
			{
				Timber.d("reminder time is before the current time");
				return true;
			}
			else
			{
				Timber.d("reminder time is after the current time");
			}
		}
		catch (ParseException ex)
		{
			Timber.d("parse Exception is %s ", ex.getMessage());
		}

		return false;
	}

	/**
	 * Groups missed doses by name as "date;time" strings. A repeated date and time for the same
	 * name is not added twice. The key is built with string concatenation, so a null name is
	 * stored under the text "null".
	 */
	private void addDataInMissedList(String date, String time, String name)
	{
		if (baseApplication.getMissedDosesData().containsKey("" + name))
		{
			ArrayList<String> missedTimes = baseApplication.getMissedDosesData().get("" + name);
			if (!missedTimes.contains(date + ";" + time))
			{
				missedTimes.add(date + ";" + time);
			}
		}
		else
		{
			ArrayList<String> missedTimes = new ArrayList<String>();
			missedTimes.add(date + ";" + time);
			baseApplication.getMissedDosesData().put("" + name, missedTimes);
		}
	}

	/**
	 * Opens SetReminderActivity in editing mode with both model positions set to 0 and the
	 * reminder's id, first dismissing any snackbar.
	 */
	@Override public void onEdit(long id, String name)
	{
		dismissSnackBar();
		Intent intent = new Intent(LandingScreenActivity.this, SetReminderActivity.class);
		intent.putExtra(EDITING, true);
		intent.putExtra(NAME_MODEL_POSITION, 0);
		intent.putExtra(DATE_MODEL_POSITION, 0);
		intent.putExtra(NAME, name);
		intent.putExtra(ID, 1);
		intent.putExtra(REMINDER_ID, id);
		Timber.d("Editing reminder id is %s", "" + id);
		Timber.d("Editing name is %s", "" + name);
		startActivity(intent);
	}

	/**
	 * Resets the pager to page 0, or to the empty layout if the list is now empty. The first time
	 * the flag is clear, it slides the add button up; onDismissSnackBar later reverses that
	 * movement.
	 */
	@Override public void onDelete()
	{
		reInitUiState(0);
		//no other snackbar is there
		if (isAlreadyRunning == false)
		{
			isAlreadyRunning = true;
			// animate Plus button
			int distance = getDistanceToMoveUp();
			objectAnimator =
					ObjectAnimator.ofFloat(imageViewAddMedicine, "translationY", 0, -distance);
			objectAnimator.setDuration(700);
			objectAnimator.start();
		}
	}

	/**
	 * 50 density-independent units converted to pixels and truncated; for example, density 2.0
	 * gives 100 and density 1.33 gives 66.
	 */
	private int getDistanceToMoveUp()
	{
		int distance = (int) (50 * baseApplication.getDisplayDensityPixel());
		Timber.d("distance to move is %s", "" + distance);
		return distance;
	}

	@Override public void onDismissSnackBar()
	{
		if (objectAnimator != null)
		{
			objectAnimator.reverse();
		}
	}

	/**
	 * Any exception from either call is caught and logged, so callers carry on whether or not a
	 * snackbar was showing.
	 */
	private void dismissSnackBar()
	{
		try
		{
			SnackbarManager.getCurrentSnackbar().dismiss();
			SnackbarManager.dismiss();
		}
		catch (Exception ex)
		{
			Timber.d(" error while dismissing snackbar", "" + ex.getMessage());
		}
	}

	/**
	 * Same visibility switch as reInitUiState(int), but lands on today's page, or on page 0 when
	 * today is absent.
	 */
	public void reInitUiState()
	{
		// check now for size of ArrayList<>
		if (baseApplication.getLandingScreenDateModelArrayList().size() == 0)
		{
			// no reminder added
			viewPager.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			relativeLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			int currentSelectedItem = getTodaysPositionInPager(Utility.getCurrentDate());
			viewPager.setCurrentItem(currentSelectedItem);
		}
	}

	/**
	 * Dispatches on the view id supplied at construction rather than on the clicked view, so each
	 * instance handles one fixed action.
	 */
	private class HandleOnClickListener implements View.OnClickListener
	{
		private int id;

		public HandleOnClickListener(int id)
		{
			this.id = id;
		}

		@Override
		public void onClick(View v)
		{
			switch (id)
			{
				case R.id.img_ac_landing_sc_add_med:
				{
					dismissSnackBar();
					Utility.sendEventToAnalytics(LANDING_SCREEN, "Button Click", "+ icon", 0);
					Intent intent = new Intent(LandingScreenActivity.this, SearchMedicineActivity.class);
					intent.putExtra(ADD_MORE, false);
					startActivity(intent);
				}
				break;

				case R.id.action_missed_doses_ripple:
				{
					// A GONE wheel means loading is finished or was skipped on first launch, so
					// the missed-doses map is ready; otherwise the user gets a short toast.
					if (progressWheel.getVisibility() == View.GONE)
					{
						Utility.sendEventToAnalytics(LANDING_SCREEN, "Action Bar", "Missed doses", 0);
						startActivity(new Intent(LandingScreenActivity.this, MissedMedicineActivity.class));

					}
					else
					{
						Toast.makeText(getApplicationContext(), "Please wait, loading data...",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	}

	/**
	 * Started only from LoadData.onPostExecute, after reminderDetailModelAllData has been loaded.
	 * Doses already taken are skipped. Doses already marked missed are added to the map. Any other
	 * dose whose date is before CURRENT_TIME is set to MISSED on the loaded object and added too.
	 */
	public class LoadMissedMedicineData extends AsyncTask<Void, Void, Void>
	{
		@Override protected Void doInBackground(Void... params)
		{
			for (int i = 0; i < reminderDetailModelAllData.size(); i++)
			{
				ReminderDetailModel reminderDetailModel = reminderDetailModelAllData.get(i);
				if (reminderDetailModel.getMedicineStatus() != MedicineStatus.TAKEN)
				{
					// status 2 marks a missed medicine
					if (reminderDetailModel.getMedicineStatus() == MedicineStatus.MISSED)
					{
						addDataInMissedList(reminderDetailModel.getDate(), reminderDetailModel.getTime(),
								reminderDetailModel.getName());
					}
					else
					{
						//check whether reminderTime is before currentTime
						if (isBefore(CURRENT_TIME, reminderDetailModel.getDate()))
						{
							reminderDetailModel.setMedicineStatus(MedicineStatus.MISSED);
							addDataInMissedList(reminderDetailModel.getDate(), reminderDetailModel.getTime(),
									reminderDetailModel.getName());
						}
					}
				}
			}
			return null;
		}
	}

	public class LoadData extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * Stays -1 when there are no reminders; onPostExecute then takes the empty branch and
		 * never passes it to the pager.
		 */
		int currentSelectedItem = -1;

		private void displayData()
		{
			Iterator<ReminderListModel> reminderListIterator = reminderModelAllData.iterator();
			while (reminderListIterator.hasNext())
			{
				ReminderListModel reminderListModel = reminderListIterator.next();
				Timber.d("MedicineList Model status %s ", "------------------------------");
				Timber.d("Id is %s ", reminderListModel.getId());
				Timber.d("time type is %s ", reminderListModel.getTimeType());
				Timber.d("day time type is %s ", reminderListModel.getDayTimeType());
				Timber.d("dosage type is %s ", reminderListModel.getDosageType());
				Timber.d("Duration is %s ", reminderListModel.getDurationType());
				Timber.d("duration value is %s ", reminderListModel.getDurationValue());
				Timber.d("start date is %s ", reminderListModel.getStartDate());
				Timber.d("end  date is %s ", reminderListModel.getEndDate());
				Timber.d("frequency type is %s ", reminderListModel.getFrequencyType());
				Timber.d("frequency value is %s ", reminderListModel.getFrequencyValue());
				Timber.d("medicine id is %s ", reminderListModel.getMedicineId());
				Timber.d("medicine name is %s ", reminderListModel.getMedicineName());
				Timber.d("medicine type is %s ", reminderListModel.getMedicineType());
				Timber.d("timings are %s ", reminderListModel.getTimings());
				Timber.d("quantity is %s ", reminderListModel.getQuantity());
				Timber.d("MedicineListModel status %s ", "------------------------------");
			}
			Iterator<ReminderDetailModel> reminderDetailIterator = reminderDetailModelAllData.iterator();
			while (reminderDetailIterator.hasNext())
			{
				ReminderDetailModel reminderDetailModel = reminderDetailIterator.next();
				Timber.d("Reminder status %s ", "------------------------------");
				Timber.d("name is %s ", reminderDetailModel.getName());
				Timber.d("date is %s ", reminderDetailModel.getDate());
				Timber.d("status is %s ", reminderDetailModel.getMedicineStatus());
				Timber.d("reminder id is %s ", reminderDetailModel.getReminderId());
				Timber.d("is snooze %s ", reminderDetailModel.isSnooze());
				Timber.d("snooze length is %s ", reminderDetailModel.getSnoozeLength());
				Timber.d("time is %s ", reminderDetailModel.getTime());
				Timber.d("time type is %s ", reminderDetailModel.getTimeType());
				Timber.d("is abandoned %s ", reminderDetailModel.isAbandoned());
				Timber.d("Reminder status %s ", "------------------------------");
			}
		}

		/**
		 * The shared lists are cleared first so that a reload does not append duplicate dates or
		 * missed entries. If there are no ReminderListModel rows, no dates are built even when
		 * detail rows exist.
		 */
		@Override protected Void doInBackground(Void... params)
		{
			baseApplication.getLandingScreenDateModelArrayList().clear();
			baseApplication.getMissedDosesData().clear();
			reminderDetailModelAllData =
					(ArrayList<ReminderDetailModel>) ReminderDetailModel.listAll(ReminderDetailModel.class);

			reminderModelAllData =
					(ArrayList<ReminderListModel>) ReminderListModel.listAll(ReminderListModel.class);
			Timber.d("Total reminders   %s ",
					" data size is " + reminderModelAllData.size());
			Timber.d("Total sub reminders are %s ",
					" data size is " + reminderDetailModelAllData.size());
			if (LandingScreenActivity.this.reminderModelAllData.size() == 0)
			{
				Timber.d("Reminder model %s ",
						"No data found");
			}
			else
			{
				// Builds the date entries first, because the loops below attach reminder ids and
				// name models to them.
				getDates();
				//prepare arraylist of all reminders ids
				ArrayList<Long> tempIds = new ArrayList<>();
				for (int i = 0; i < reminderModelAllData.size(); i++)
				{
					tempIds.add(reminderModelAllData.get(i).getId());
				}
				// Every date entry receives the same tempIds list instance; the ids of all
				// reminders are attached, not only those with doses on that date.
				for (int i = 0; i < baseApplication.getLandingScreenDateModelArrayList().size(); i++)
				{
					baseApplication.getLandingScreenDateModelArrayList().get(i).setRemindersId(tempIds);
				}


				Timber.d("ids are %s ", "" + tempIds.toString());

				initializeNameModel();

				// Sorted again, using LandingScreenDateModel's own ordering, before today's index
				// is looked up, so the index matches the order the pager shows.
				Collections.sort(baseApplication.getLandingScreenDateModelArrayList());
				currentSelectedItem = getTodaysPositionInPager(Utility.getCurrentDate());
			}
			return null;
		}

		// sort uniquely reminder dates
		private void getDates()
		{
			// Collects distinct dates in first-seen order with a linear contains check; for
			// example, detail dates d1, d2, d1 yield two date entries.
			ArrayList<String> dates = new ArrayList<>();
			for (int i = 0; i < reminderDetailModelAllData.size(); i++)
			{
				if (!dates.contains(reminderDetailModelAllData.get(i).getDate()))
				{
					dates.add(reminderDetailModelAllData.get(i).getDate());
				}
			}
			for (int i = 0; i < dates.size(); i++)
			{
				LandingScreenDateModel landingScreenDateModel = new LandingScreenDateModel(dates.get(i));
				baseApplication.getLandingScreenDateModelArrayList().add(landingScreenDateModel);
			}

			Collections.sort(baseApplication.getLandingScreenDateModelArrayList());

			Timber.d("total dates are %s ", ""
					+ baseApplication.getLandingScreenDateModelArrayList().size());
			for (int i = 0; i < baseApplication.getLandingScreenDateModelArrayList().size(); i++)
			{
				Timber.d("date %s is %s ", "" + (i + 1),
						baseApplication.getLandingScreenDateModelArrayList().get(i).getDate());
			}
		}

		/**
		 * For each date, runs one query per reminder id for that reminder's detail rows on that
		 * date, so the query count is dates times reminders. Only reminders with at least one row
		 * get a name model, and its rows are put in ReminderDetailModel's natural order. For
		 * example, with three reminders where only reminders 1 and 3 have doses on a date, that
		 * date gets two name models.
		 */
		private void initializeNameModel()
		{
			// for each date find corresponding reminders
			for (int i = 0;
					i < baseApplication.getLandingScreenDateModelArrayList().size(); i++)
			{
				String date =
						baseApplication.getLandingScreenDateModelArrayList().get(i).getDate();
				Timber.d("date %s is %s ", "" + (i + 1), date);

				ArrayList<Long> tempReminderIds =
						baseApplication.getLandingScreenDateModelArrayList().get(i).getRemindersId();
				ArrayList<LandingScreenNameModel> landingScreenNameModelArrayList = new ArrayList<>();
				// for each date I need to get reminderDetailList as per reminder_id and reminder_date
				for (int j = 0; j < tempReminderIds.size(); j++)
				{
					ArrayList<ReminderDetailModel> reminderDetailModels =
							(ArrayList<ReminderDetailModel>) ReminderDetailModel
									.find(ReminderDetailModel.class, "reminder_id = ? and date = ? ",
									String.valueOf(tempReminderIds.get(j)
									), date);
					if (reminderDetailModels.size() > 0)
					{
						Collections.sort(reminderDetailModels);
						LandingScreenNameModel landingScreenNameModel = new LandingScreenNameModel();
						landingScreenNameModel.setReminderId(tempReminderIds.get(j));
						landingScreenNameModel.setReminderDetailModelArrayList(reminderDetailModels);
						landingScreenNameModelArrayList.add(landingScreenNameModel);
					}
				}
				try
				{
					baseApplication.getLandingScreenDateModelArrayList().get(i)
							.setLandingScreenNameModelArrayList(landingScreenNameModelArrayList);
				}
				catch (IndexOutOfBoundsException e)
				{
					Timber.d("index out of bound exception in initializing name model %s ",
							"" + e.getMessage());
				}
			}
		}

		/**
		 * Runs on the main thread. Hiding the wheel here is what lets the missed-doses ripple open
		 * its screen. Both the pager adapter and any existing fragment list adapter are told the
		 * data changed.
		 */
		@Override protected void onPostExecute(Void result)
		{
			progressWheel.setVisibility(View.GONE);
			// check for size if it is zero then we will not display this view pager
			if (baseApplication.getLandingScreenDateModelArrayList().size() == 0)
			{
				viewPager.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				relativeLayout.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(currentSelectedItem);
			}
			reminderPagerAdapter.notifyDataSetChanged();
			viewPager.getAdapter().notifyDataSetChanged();
			if (ReminderFragment.reminderAdapter != null)
			{
				Timber.d("in onProgress update fragment adapter is not null");
				ReminderFragment.reminderAdapter.notifyDataSetChanged();
			}
			if (baseApplication.getLandingScreenDateModelArrayList().size() > 0)
			{

				try
				{
					// replace the pager's scroller to control the page scroll speed
					Field mField =
							ViewPager.class.getDeclaredField("mScroller");
					mField.setAccessible(true);
					FixedSpeedScroller mScroller =
							new FixedSpeedScroller(viewPager.getContext(),
									new AccelerateInterpolator());
					mScroller.setmDuration(PAGE_SCROLL_SPEED);
					mField.set(viewPager, mScroller);
				}
				catch (NoSuchFieldException | IllegalAccessException e)
				{
				}
				Timber.d(" reminders on first screen are %d ",
						baseApplication.getLandingScreenDateModelArrayList().get(
								0).getLandingScreenNameModelArrayList().size());
			}

			// Missed-dose detection starts only when at least one date was loaded, since it reads
			// the detail list filled by doInBackground.
			if (baseApplication.getLandingScreenDateModelArrayList().size() != 0)
			{
				new LoadMissedMedicineData().execute();
			}
		}
	}

}
