/*
 * Backs one date page of the landing screen. Row 0 is a daily progress summary, and each later row
 * shows one medicine's doses for that date in up to twelve slots, laid out as two rows of six.
 * Binding reads the LandingScreenDateModel passed in: it counts taken and missed doses per part of
 * the day for the summary, and for each medicine row it places the slots by dose count and marks
 * the next pending dose. A slot click confirms a dose as taken or missed and writes it to storage.
 * Delete first hides the medicine across the application's shared date list and shows an undo
 * snackbar; only when that snackbar is dismissed does it cancel alarms, delete rows and redraw
 * through LandingScreenActivity and its static pager adapter.
 */
package com.pellarix.pillreminder.adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.LayoutRipple;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.activities.LandingScreenActivity;
import com.pellarix.pillreminder.fragements.ReminderFragment;
import com.pellarix.pillreminder.models.LandingScreenDateModel;
import com.pellarix.pillreminder.models.LandingScreenNameModel;
import com.pellarix.pillreminder.models.ReminderDetailModel;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.receivers.AlarmReceiver;
import com.pellarix.pillreminder.utils.MedicineStatus;
import com.pellarix.pillreminder.utils.TimeTypeConstant;
import com.pellarix.pillreminder.utils.Utility;
import com.pellarix.pillreminder.widget.TextViewFont;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import timber.log.Timber;

/**
 * Adapter positions are one ahead of indexes in the medicine name list because position 0 is the
 * progress row. The same minus-one offset is applied in onBindViewHolder, initReminderView and the
 * HandleOnClickListener constructor, so all three must change together.
 */
public class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String CATEGORY = "Schedule";
    private static final String SNACKBAR_MESSAGE = "Reminder Deleted.";
    private static final String MESSAGE_CAN_NOT_MODIFY = "You cannot modify doses which are in the past.";
    private static final String CONFIRM_DELETE_MESSAGE = "Are you sure you want to delete reminder for ";
    private static final String NO_MORE_REMINDERS = "NO MORE REMINDERS FOR TODAY";
    private static final String SNACKBAR_BUTTON_TEXT = "UNDO";
    private static final String MESSAGE_HALF_WAY = "Excellent! You’re half way through the day!";
    private static final String MESSAGE_MORE_THAN_HALF = "Great! You're almost there!";
    private static final String MESSAGE_COMPLETED = "Good going! You've taken all doses for today.";
    private static final String MESSAGE_FEW_MISSED = "Good going! But you missed having a few doses ";

    /**
     * getItemViewType returns these two values; onCreateViewHolder and onBindViewHolder switch on
     * them.
     */
    private static final int VIEW_TYPE_PROGRESS = 0;
    private static final int VIEW_TYPE_REMINDER_DETAILS = 1;

    /**
     * Shared by every reminder holder's global layout listener. It is reset to 0 each time a
     * holder is built while the width is still unknown, and it becomes 1 once a positive width has
     * been stored. A listener only does its work while count is 0.
     */
    int count = 0;
    private static final String REMINDER_ID = "reminderId";
    private static final String NAME = "name";
    private Context context;
    private BaseApplication baseApplication;
    /**
     * data and dataTemporary are both set to the same constructor argument, so a change made
     * through either one is seen through both.
     */
    private LandingScreenDateModel data = null;
    private LandingScreenDateModel dataTemporary = null;
    private String LANDING_SCREEN = "Landing Screen";
    private Activity activity = null;
    /**
     * Reassigned on every reminder-row bind. Later calls read it: applyDataToView, the click paths
     * and the layout listener in initViews. It therefore always refers to the dose list of the
     * most recently bound row.
     */
    private ArrayList<ReminderDetailModel> reminderDetailModelArrayList = null;
    /**
     * Both values are taken once, when the adapter is built. Every later "is this dose upcoming or
     * due" check compares against that moment, not against the time of binding.
     */
    private String CURRENT_TIME = Utility.getCurrentTimeFull();
    private String CURRENT_DATE = Utility.getCurrentDate();
    private int mReminderSize = 0;
    /**
     * Index of this page's date in BaseApplication's date list. It is used to build the day word
     * in progress messages and to look up the reminder id and name when editing.
     */
    private int mDateModelPosition;
    /**
     * Set when a delete snackbar is shown and cleared by undo or by the dismissal that commits the
     * delete. The snackbar callbacks read it to decide whether the reminder's rows are really
     * deleted.
     */
    private boolean DELETED = false;
    /**
     * Set in onDismissByReplace and read and cleared in onDismissed. This lets onDismissed tell a
     * replaced snackbar apart from one that went away on its own.
     */
    private boolean IS_DISMISSED_BY_REPLACE = false;
    /**
     * Width in pixels of the first dose slot. It is used to compute left margins for rows of four
     * to six doses. A value of 0 means it is not known yet, and initViews then measures it after
     * layout.
     */
    private int layoutSize = 0;

    /**
     * Passed to Utility.getDayOfWeek together with the page's date. The resulting day word is what
     * setProgressMessage compares with "today".
     */
    private String currentDate = null;

    /**
     * dateModelPosition must be a valid index into BaseApplication's date list, because
     * setProgressMessage and the edit path index that list with it. A relativeLayoutSize of 0
     * makes each new reminder holder measure the slot width itself.
     */
    public ReminderAdapter(final Activity activity, final Context context, final LandingScreenDateModel orginalData, final int dateModelPosition, final int relativeLayoutSize) {
        currentDate = Utility.getCurrentDate();
        this.context = context;
        this.data = orginalData;
        this.layoutSize = relativeLayoutSize;
        this.dataTemporary = orginalData;
        this.activity = activity;
        this.baseApplication = BaseApplication.getInstance();
        this.mDateModelPosition = dateModelPosition;
    }

    /**
     * Formats the present moment as "hh:mm a", the same pattern that isValidEvent uses to parse
     * dose times. The two strings can then be compared on the same base day.
     */
    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        Timber.d("Current time => %s ", calendar.getTime() + "");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
        String formattedDate = simpleDateFormat.format(calendar.getTime());
        return formattedDate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //viewType is viewHolderType which is determined int getItemViewType(int position)
        RecyclerView.ViewHolder holder = null;

        // getItemViewType only ever returns the two handled types, so the null holder is never
        // handed back for those.
        switch (viewType) {
            case VIEW_TYPE_PROGRESS:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_reminder_data_daily_progress, parent, false);
                holder = new ViewHolderProgress(v);
                break;
            case VIEW_TYPE_REMINDER_DETAILS:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_reminder_progress_list, parent, false);
                holder = new ViewHolderReminderDetails(v);
                break;
        }
        return holder;
    }

    /**
     * Walks every dose of every medicine on this date, including medicines hidden by a pending
     * delete. It tallies, per part of the day, all doses and taken doses, plus the total number of
     * missed doses. It then fills the four period labels, animates the bar and picks the message.
     */
    private void initProgressView(int position, RecyclerView.ViewHolder viewHolder) {
        ViewHolderProgress viewHolderProgress = (ViewHolderProgress) viewHolder;

        int countMorningData = 0;
        int countMorning = 0;
        int countAfternoonData = 0;
        int countAfternoon = 0;
        int countEveningData = 0;
        int countEvening = 0;
        int countNightData = 0;
        int countNight = 0;
        int totalMissed = 0;
        // Holds -1 while no missed dose has been seen, and the first missed dose's time type after
        // one. It becomes 10 from the second missed dose on, even when both misses fall in the
        // same part of the day. Example: two missed morning doses give 10, not MORNING.
        int missedPosition = -1;

        for (int j = 0; j < data.getLandingScreenNameModelArrayList().size(); j++) {
            for (int k = 0; k < data.getLandingScreenNameModelArrayList().get(j).getReminderDetailModelArrayList().size(); k++) {

                final ReminderDetailModel reminderDetailModel = data.getLandingScreenNameModelArrayList().get(j).getReminderDetailModelArrayList().get(k);
                if (reminderDetailModel.getTimeType() == TimeTypeConstant.MORNING) {
                    countMorningData++;
                    if (reminderDetailModel.getMedicineStatus() == MedicineStatus.TAKEN) {
                        countMorning++;
                    } else if (reminderDetailModel.getMedicineStatus() == MedicineStatus.MISSED) {
                        totalMissed++;
                        if (missedPosition == -1) {
                            missedPosition = TimeTypeConstant.MORNING;
                        } else {
                            missedPosition = 10;
                        }
                    }
                } else if (reminderDetailModel.getTimeType() == TimeTypeConstant.AFTERNOON) {
                    countAfternoonData++;
                    if (reminderDetailModel.getMedicineStatus() == MedicineStatus.TAKEN) {
                        countAfternoon++;
                    } else if (reminderDetailModel.getMedicineStatus() == MedicineStatus.MISSED) {
                        totalMissed++;
                        if (missedPosition == -1) {
                            missedPosition = TimeTypeConstant.AFTERNOON;
                        } else {
                            missedPosition = 10;
                        }
                    }
                } else if (reminderDetailModel.getTimeType() == TimeTypeConstant.EVENING) {
                    countEveningData++;
                    if (reminderDetailModel.getMedicineStatus() == MedicineStatus.TAKEN) {
                        countEvening++;
                    } else if (reminderDetailModel.getMedicineStatus() == MedicineStatus.MISSED) {
                        totalMissed++;
                        if (missedPosition == -1) {
                            missedPosition = TimeTypeConstant.EVENING;
                        } else {
                            missedPosition = 10;
                        }
                    }
                } else {
                    // Any time type other than morning, afternoon or evening is counted as night
                    // here.
                    countNightData++;
                    if (reminderDetailModel.getMedicineStatus() == MedicineStatus.TAKEN) {
                        countNight++;
                    } else if (reminderDetailModel.getMedicineStatus() == MedicineStatus.MISSED) {
                        totalMissed++;
                        if (missedPosition == -1) {
                            missedPosition = TimeTypeConstant.NIGHT;
                        } else {
                            missedPosition = 10;
                        }
                    }
                }
            }
        }

        // Each period label reads "taken/total", for example "1/2", or "-" when that period has no
        // doses at all.
        String morningData = "";
        if (countMorningData == 0) {
            morningData = "-";
            viewHolderProgress.textViewMorningData.setText(morningData);
        } else {
            morningData = countMorning + "/" + countMorningData;
            viewHolderProgress.textViewMorningData.setText(morningData);
        }

        String afternoonData = "";
        if (countAfternoonData == 0) {
            afternoonData = "-";
            viewHolderProgress.textViewAfternoonData.setText(afternoonData);
        } else {
            afternoonData = countAfternoon + "/" + countAfternoonData;
            viewHolderProgress.textViewAfternoonData.setText(afternoonData);
        }

        String eveningData = "";
        if (countEveningData == 0) {
            eveningData = "-";
            viewHolderProgress.textViewEveningData.setText(eveningData);
        } else {
            eveningData = countEvening + "/" + countEveningData;
            viewHolderProgress.textViewEveningData.setText(eveningData);
        }

        String nightData = "";
        if (countNightData == 0) {
            nightData = "-";
            viewHolderProgress.textViewNightData.setText(nightData);
        } else {
            nightData = countNight + "/" + countNightData;
            viewHolderProgress.textViewNightData.setText(nightData);
        }

        int totalCount = countMorningData + countNightData + countAfternoonData + countEveningData;
        int countTaken = countMorning + countAfternoon + countEvening + countNight;

        // Missed doses count toward the bar as well as taken ones, so the bar measures doses
        // already settled. Example: 3 taken, 1 missed, 8 in total gives (3 + 1) * 100 / 8 = 50.
        // With no doses, the bar is neither animated nor recoloured.
        if (totalCount != 0) {
            int progress = ((countTaken + totalMissed) * 100 / totalCount);
            final ObjectAnimator animation = ObjectAnimator.ofInt(viewHolderProgress.progressBar, "progress", progress);
            animation.setDuration(context.getResources().getInteger(R.integer.progress_bar_animation_duration));
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
            // The red drawable is used as soon as one dose on this date is missed. Otherwise the
            // normal drawable is used.
            if (totalMissed == 0) {
                viewHolderProgress.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.drawable_progress));
            } else {
                viewHolderProgress.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.drawable_progress_red));
            }
        }
        // Runs even when totalCount is 0, so a date without doses still gets a message.
        setProgressMessage(viewHolderProgress, totalCount, countTaken, totalMissed, missedPosition);

    }

    /**
     * Chooses among the fixed messages using integer arithmetic on the counts. The day word is
     * fetched from BaseApplication's date list at mDateModelPosition, so that index must still be
     * valid when this runs.
     */
    private void setProgressMessage(ViewHolderProgress viewHolderProgress, int totalCount, int countTaken, int totalMissed, int missedPosition) {
        if (totalMissed == 0) {
            // This also holds when there are no doses at all (0 == 0), so an empty date shows the
            // completed message.
            if (totalCount == countTaken) {
                viewHolderProgress.textViewProgressMessage.setText(MESSAGE_COMPLETED);
            } else if ((totalCount / 2) < countTaken) {
                viewHolderProgress.textViewProgressMessage.setText(MESSAGE_MORE_THAN_HALF);
            } else if (countTaken != 0 && (totalCount / 2) == countTaken) {
                viewHolderProgress.textViewProgressMessage.setText(MESSAGE_HALF_WAY);
            } else if (countTaken == 0) {
                // Nothing is taken or missed yet. The message states the dose count and uses the
                // singular wording when there is exactly one dose.
                String date = Utility.getDayOfWeek(BaseApplication.getInstance().getLandingScreenDateModelArrayList().get(mDateModelPosition).getDate(), currentDate);
                String MESSAGE_FEW_LINED_UP;
                if (totalCount > 1) {
                    MESSAGE_FEW_LINED_UP = "You’ve got " + totalCount + " medicine doses lined up for " + date + ".";
                } else {
                    MESSAGE_FEW_LINED_UP = "You’ve got 1 medicine dose for " + date + ".";
                }
                viewHolderProgress.textViewProgressMessage.setText(MESSAGE_FEW_LINED_UP);
            } else {
                // This is reached when some doses are taken but no more than half, and fewer than
                // half by the integer test. Example: 4 doses with 1 taken, since 4 / 2 = 2 is
                // neither below nor equal to 1.
                String date = Utility.getDayOfWeek(BaseApplication.getInstance().getLandingScreenDateModelArrayList().get(mDateModelPosition).getDate(), currentDate);
                String MESSAGE_FEW_REMAINING = "Great! You’ve only got a few more to go " + date + ".";
                viewHolderProgress.textViewProgressMessage.setText(MESSAGE_FEW_REMAINING);
            }
        } else {
            // For today, the message names the part of the day of the single missed dose. For any
            // other day, or for several misses today, it names the day word instead.
            String date = Utility.getDayOfWeek(BaseApplication.getInstance().getLandingScreenDateModelArrayList().get(mDateModelPosition).getDate(), currentDate);
            if (date.equalsIgnoreCase("today")) {
                // 10 is the value initProgressView stores once more than one dose has been missed.
                if (missedPosition == 10) {
                    viewHolderProgress.textViewProgressMessage.setText(MESSAGE_FEW_MISSED + date);
                } else if (missedPosition == TimeTypeConstant.MORNING) {
                    viewHolderProgress.textViewProgressMessage.setText(MESSAGE_FEW_MISSED + "this morning.");
                } else if (missedPosition == TimeTypeConstant.AFTERNOON) {
                    viewHolderProgress.textViewProgressMessage.setText(MESSAGE_FEW_MISSED + "this afternoon.");
                } else if (missedPosition == TimeTypeConstant.EVENING) {
                    viewHolderProgress.textViewProgressMessage.setText(MESSAGE_FEW_MISSED + "this evening.");
                } else {
                    viewHolderProgress.textViewProgressMessage.setText(MESSAGE_FEW_MISSED + "this night.");
                }
            } else {
                viewHolderProgress.textViewProgressMessage.setText(MESSAGE_FEW_MISSED + date);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Position 0 builds the summary. Every other position p shows medicine p - 1 of the name
        // list. mReminderSize is refreshed on each such bind.
        int viewType = getItemViewType(position);

        Timber.d("OnBindViewHolder for position %d", position);
        Timber.d("OnBindViewHolder for view Holder get position %d", viewHolder.getPosition());
        switch (viewType) {
            case VIEW_TYPE_PROGRESS:
                initProgressView(position, viewHolder);
                break;

            default:
                mReminderSize = data.getLandingScreenNameModelArrayList().get(position - 1).getReminderDetailModelArrayList().size();
                initReminderView(position, viewHolder);
                break;
        }
    }

    /**
     * Fills one medicine row from the name entry at position - 1. The medicine name is read from
     * that entry's first dose, and the slots are laid out by initRemindersInternalView. If no
     * pending dose lies after the stored current time, the next-time label is hidden and "no more
     * reminders" is shown instead.
     */
    private void initReminderView(final int position, final RecyclerView.ViewHolder viewHolder) {
        ViewHolderReminderDetails viewHolderReminderDetails = (ViewHolderReminderDetails) viewHolder;
        boolean isElementSet = false;
        int namePosition = position - 1;

        Timber.d("initReminderView position is %d ", position);

        // Stored in the field rather than a local variable because applyDataToView, the layout
        // listener and the click handlers all read it.
        reminderDetailModelArrayList = data.getLandingScreenNameModelArrayList().get(namePosition).getReminderDetailModelArrayList();

        viewHolderReminderDetails.textViewMedicineName.setText(data.getLandingScreenNameModelArrayList().get(namePosition).getReminderDetailModelArrayList().get(0).getName());
        if (reminderDetailModelArrayList.size() > 0) {
            Timber.d("reminder medicine time list for   %s ", "" + data.getLandingScreenNameModelArrayList().get(namePosition).getReminderDetailModelArrayList().get(0).getName());
            Timber.d("reminder medicine time size is  %s ", "" + reminderDetailModelArrayList.size());
            isElementSet = initRemindersInternalView(viewHolderReminderDetails, isElementSet);
            // initRemindersInternalView returns false when no dose received the next-time text.
            if (!isElementSet) {
                viewHolderReminderDetails.textViewNextAt.setText(NO_MORE_REMINDERS);
                viewHolderReminderDetails.textViewNextAt.setTextSize(12);
                viewHolderReminderDetails.textViewNextAt.setVisibility(View.VISIBLE);
                viewHolderReminderDetails.textViewNextTime.setVisibility(View.GONE);
            } else {
                viewHolderReminderDetails.textViewNextAt.setVisibility(View.VISIBLE);
                viewHolderReminderDetails.textViewNextTime.setVisibility(View.VISIBLE);
            }

            // A recycled holder can keep the "no more reminders" label from an earlier bind while
            // a real next time is now shown. In that case the label is put back to "NEXT AT",
            // unless the time view still holds the "TIME HERE" placeholder.
            if (viewHolderReminderDetails.textViewNextTime.getVisibility() == View.VISIBLE && viewHolderReminderDetails.textViewNextAt.getText().toString().trim().equalsIgnoreCase(NO_MORE_REMINDERS) && !viewHolderReminderDetails.textViewNextTime.getText().toString().trim().equalsIgnoreCase("TIME HERE")) {
                viewHolderReminderDetails.textViewNextAt.setText("NEXT AT");
            }
        }

    }

    /**
     * Hides the slot and removes the centering and parent-left/start rules; passing 0 to addRule
     * clears a RelativeLayout rule. The slot is then anchored with RIGHT_OF to the given id, which
     * undoes any earlier centre or edge placement.
     */
    private void initViewDefaultLayout(View view, int addRule) {
        view.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
        params.addRule(RelativeLayout.RIGHT_OF, addRule);
        view.setLayoutParams(params);
        view.invalidate();
    }

    /**
     * Pins the slot to the parent's left/start edge and drops centering. Used for slots 0 and 6,
     * the first of each row.
     */
    private void initViewDefaultLayoutLeft(View view) {
        view.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        view.setLayoutParams(params);
        view.invalidate();
    }

    /**
     * Pins the slot to the parent's right edge and drops centering. Used for slots 5 and 11, the
     * last of each row. RIGHT_OF is not touched here.
     */
    private void initViewDefaultLayoutRight(View view) {
        view.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(params);
        view.invalidate();
    }

    /**
     * Slots 0 to 5 form the first row and 6 to 11 the second. Slots 0 and 6 are reset to the left
     * edge, 5 and 11 to the right, and the slots between them to their chained defaults. Images
     * for all twelve slots go back to the empty check box.
     */
    private void clearViewVisibility(ViewHolderReminderDetails viewHolderReminderDetails, int size) {
        viewHolderReminderDetails.textViewNextAt.setVisibility(View.INVISIBLE);
        viewHolderReminderDetails.textViewNextTime.setVisibility(View.INVISIBLE);

        viewHolderReminderDetails.relativeLayoutReminders[0].setVisibility(View.INVISIBLE);
        viewHolderReminderDetails.relativeLayoutReminders[5].setVisibility(View.INVISIBLE);
        initViewDefaultLayoutLeft(viewHolderReminderDetails.relativeLayoutReminders[0]);
        initViewDefaultLayoutRight(viewHolderReminderDetails.relativeLayoutReminders[5]);

        viewHolderReminderDetails.relativeLayoutReminders[6].setVisibility(View.INVISIBLE);
        viewHolderReminderDetails.relativeLayoutReminders[11].setVisibility(View.INVISIBLE);
        initViewDefaultLayoutLeft(viewHolderReminderDetails.relativeLayoutReminders[6]);
        initViewDefaultLayoutRight(viewHolderReminderDetails.relativeLayoutReminders[11]);

        /** setting default layouts **/
        for (int i = 1; i < 5; i++) {
            initViewDefaultLayout(viewHolderReminderDetails.relativeLayoutReminders[i], baseApplication.getReminderRelativeLayouts()[i]);
        }

        for (int i = 7; i < 11; i++) {
            initViewDefaultLayout(viewHolderReminderDetails.relativeLayoutReminders[i], baseApplication.getReminderRelativeLayouts()[i]);
        }

        /** setting default images **/
        for (int i = 0; i < 12; i++) {
            viewHolderReminderDetails.imageViewReminders[i].setImageDrawable(context.getResources().getDrawable(R.drawable.ic_empty_check_box));
        }

        // The second row's details frame stays hidden unless
        // calculateLayoutSizeAndEnableVisibility is called for the second row.
        viewHolderReminderDetails.frameLayoutMedicineDetails2.setVisibility(View.GONE);
    }

    /**
     * Called before every layout of a row because holders are recycled. Without it, visibility,
     * rules and check-box images from an earlier medicine would remain. The second row and both
     * dividers are hidden first, then every slot is reset.
     */
    private void clearVisibility(ViewHolderReminderDetails viewHolderReminderDetails, int size) {
        viewHolderReminderDetails.relativeLayoutSecondTimeFrame.setVisibility(View.GONE);
        viewHolderReminderDetails.dividerFirstTimeFrame.setVisibility(View.INVISIBLE);
        viewHolderReminderDetails.getDividerSecondTimeFrame.setVisibility(View.INVISIBLE);
        clearViewVisibility(viewHolderReminderDetails, size);
    }

    /**
     * Centres the slot and removes every parent-edge rule and RIGHT_OF, and sets its margins to
     * zero. RIGHT_OF is cleared whatever addRule is; addRule only changes the log line and the
     * condition that also clears it.
     */
    private void shiftViewToCenter(View view, int addRule) {
        Timber.d("shifting view %s to center", "" + addRule);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_START, 0);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);

        view.setLayoutParams(params);
        if (addRule == 2 || addRule == 8) {
            params.addRule(RelativeLayout.RIGHT_OF, 0);
        }
        params.addRule(RelativeLayout.RIGHT_OF, 0);
        params.setMargins(0, 0, 0, 0);
        view.invalidate();
    }

    /**
     * Pins the slot to the left/start edge. Margins and RIGHT_OF are left as they are.
     */
    private void shiftViewToLeft(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        view.setLayoutParams(params);
        view.invalidate();
    }

    /**
     * Pins the slot to the parent's right edge. It clears RIGHT_OF and the margins so that only
     * the edge rule places it; the result does not depend on addRule.
     */
    private void shiftViewToRight(View view, int addRule) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(params);

        params.addRule(RelativeLayout.RIGHT_OF, 0);
        params.setMargins(0, 0, 0, 0);
        if (addRule != 6 && addRule != 12)
            params.addRule(RelativeLayout.RIGHT_OF, 0);
        view.invalidate();
    }

    /**
     * Hides slots from position up to 11 with GONE. Passing 12 hides nothing, which is what a full
     * second row uses.
     */
    private void manageViewVisibility(int position, ViewHolderReminderDetails viewHolderReminderDetails) {
        for (int i = position; i < 12; i++) {
            viewHolderReminderDetails.relativeLayoutReminders[i].setVisibility(View.GONE);
        }
    }

    /**
     * One dose: only the row's first slot stays shown, at the left edge where clearViewVisibility
     * put it. The rest of that row, and for row 1 the whole second row, are hidden.
     */
    private void manageSizeForOne(ViewHolderReminderDetails viewHolderReminderDetails, int timeFrame) {
        if (timeFrame == 1) {
            /** for  first time frame with size == 1 **/
            viewHolderReminderDetails.relativeLayoutReminders[0].setVisibility(View.VISIBLE);
            manageViewVisibility(1, viewHolderReminderDetails);

        } else {
            /** for  second time frame with size == 1 **/
            viewHolderReminderDetails.relativeLayoutReminders[6].setVisibility(View.VISIBLE);
            viewHolderReminderDetails.getDividerSecondTimeFrame.setVisibility(View.INVISIBLE);
            manageViewVisibility(7, viewHolderReminderDetails);
        }
    }

    /**
     * Two doses: the first slot goes to the left edge and the second to the right edge, and every
     * slot after them is hidden.
     */
    private void manageSizeForTwo(ViewHolderReminderDetails viewHolderReminderDetails, int timeFrame) {
        if (timeFrame == 1) {
            /** for  first time frame with size == 2 **/
            viewHolderReminderDetails.dividerFirstTimeFrame.setVisibility(View.VISIBLE);
            viewHolderReminderDetails.relativeLayoutReminders[0].setVisibility(View.VISIBLE);
            viewHolderReminderDetails.relativeLayoutReminders[1].setVisibility(View.VISIBLE);
            shiftViewToLeft(viewHolderReminderDetails.relativeLayoutReminders[0]);
            shiftViewToRight(viewHolderReminderDetails.relativeLayoutReminders[1], 2);
            manageViewVisibility(2, viewHolderReminderDetails);
        } else {
            /** for second time frame with size == 2 **/
            viewHolderReminderDetails.getDividerSecondTimeFrame.setVisibility(View.VISIBLE);
            viewHolderReminderDetails.relativeLayoutReminders[6].setVisibility(View.VISIBLE);
            viewHolderReminderDetails.relativeLayoutReminders[7].setVisibility(View.VISIBLE);
            shiftViewToLeft(viewHolderReminderDetails.relativeLayoutReminders[6]);
            shiftViewToRight(viewHolderReminderDetails.relativeLayoutReminders[7], 8);
            manageViewVisibility(8, viewHolderReminderDetails);
        }
    }

    /**
     * Three doses: left edge, centre and right edge, using slots 0–2 or 6–8. Every later slot is
     * hidden.
     */
    private void manageSizeForThree(ViewHolderReminderDetails viewHolderReminderDetails, int timeFrame) {
        if (timeFrame == 1) {
            /** for  first time frame with size == 3**/
            viewHolderReminderDetails.dividerFirstTimeFrame.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3; i++) {
                viewHolderReminderDetails.relativeLayoutReminders[i].setVisibility(View.VISIBLE);
            }
            shiftViewToLeft(viewHolderReminderDetails.relativeLayoutReminders[0]);
            shiftViewToCenter(viewHolderReminderDetails.relativeLayoutReminders[1], 2);
            shiftViewToRight(viewHolderReminderDetails.relativeLayoutReminders[2], 3);
            manageViewVisibility(3, viewHolderReminderDetails);

        } else {
            /** for  second time frame with size == 3**/
            viewHolderReminderDetails.getDividerSecondTimeFrame.setVisibility(View.VISIBLE);
            Timber.d("!!!!!!!!!!!!!!!!!!!!!! Found  3 reminder in second time frame");
            for (int i = 6; i < 9; i++) {
                viewHolderReminderDetails.relativeLayoutReminders[i].setVisibility(View.VISIBLE);
            }
            shiftViewToLeft(viewHolderReminderDetails.relativeLayoutReminders[6]);
            shiftViewToCenter(viewHolderReminderDetails.relativeLayoutReminders[7], 8);
            shiftViewToRight(viewHolderReminderDetails.relativeLayoutReminders[8], 9);
            manageViewVisibility(9, viewHolderReminderDetails);
        }
    }

    /**
     * Margins are in pixels. Example: marginLeft 40 with ruleRight set to slot 0's id puts this
     * slot's left edge 40 px after slot 0's right edge.
     */
    private void shiftToRightBy(int marginLeft, View view, int ruleRight) {
        /** places the view right of ruleRight with the given left margin **/
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
        params.addRule(RelativeLayout.RIGHT_OF, ruleRight);
        params.setMargins(marginLeft, 0, 0, 0);
        view.setLayoutParams(params);
        view.invalidate();
        Timber.d("left margin becomes  %s", "" + ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin);
    }

    /**
     * Shows slots 1–3 (or 7–9) but only chains slots 1 and 2 (or 7 and 8), each marginLeft after
     * the one before. The last slot was already pinned right by the caller.
     */
    private void manageDynamicSizeForTwo(ViewHolderReminderDetails viewHolderReminderDetails, int timeFrame, int marginLeft) {
        Timber.d("creating dynamic size for 2 margin left is%s", "" + marginLeft);
        if (timeFrame == 1) {
            Timber.d("creating dynamic size for %s", "2 items");
            for (int i = 1; i < 4; i++) {
                viewHolderReminderDetails.relativeLayoutReminders[i].setVisibility(View.VISIBLE);
            }
            shiftToRightBy(marginLeft, viewHolderReminderDetails.relativeLayoutReminders[1], baseApplication.getReminderRelativeLayouts()[0]);
            shiftToRightBy(marginLeft, viewHolderReminderDetails.relativeLayoutReminders[2], baseApplication.getReminderRelativeLayouts()[1]);
        } else {
            Timber.d("creating dynamic size for %s", "2 items");
            for (int i = 7; i < 10; i++) {
                viewHolderReminderDetails.relativeLayoutReminders[i].setVisibility(View.VISIBLE);
            }
            shiftToRightBy(marginLeft, viewHolderReminderDetails.relativeLayoutReminders[7], baseApplication.getReminderRelativeLayouts()[6]);
            shiftToRightBy(marginLeft, viewHolderReminderDetails.relativeLayoutReminders[8], baseApplication.getReminderRelativeLayouts()[7]);
        }
    }

    /**
     * Shows slots 1–4 (or 7–10) and chains the first three after their predecessors. The fourth is
     * the caller's right-edge slot.
     */
    private void manageDynamicSizeForThree(ViewHolderReminderDetails viewHolderReminderDetails, int timeFrame, int marginLeft) {
        Timber.d("creating dynamic size for 3 left margin is  %s", "" + marginLeft);
        if (timeFrame == 1) {
            Timber.d("creating dynamic size for %s", "3 items");
            for (int i = 1; i < 5; i++) {
                viewHolderReminderDetails.relativeLayoutReminders[i].setVisibility(View.VISIBLE);
                if (i < 4)
                    shiftToRightBy(marginLeft, viewHolderReminderDetails.relativeLayoutReminders[i], baseApplication.getReminderRelativeLayouts()[i - 1]);
            }
        } else {
            for (int i = 7; i < 11; i++) {
                viewHolderReminderDetails.relativeLayoutReminders[i].setVisibility(View.VISIBLE);
                if (i < 10)
                    shiftToRightBy(marginLeft, viewHolderReminderDetails.relativeLayoutReminders[i], baseApplication.getReminderRelativeLayouts()[i - 1]);
            }
        }
    }

    /**
     * Six doses in a row: slot 5 is shown and slots 1–4 are each chained marginLeft after the one
     * before. For the second row, slots 7–10 and 11 get the same treatment. Row 1 is reworked too,
     * which matches because row 1 is always laid out as six whenever row 2 is used.
     */
    private void manageDynamicSizeForFourFrame(ViewHolderReminderDetails viewHolderReminderDetails, int marginLeft, int timeFrame) {
        Timber.d("------Managing dynamic size for %s", "manageDynamicSizeForFourFirstTimeFrame");
        Timber.d("------Managing dynamic size, left margin is   %s", "" + marginLeft);
        viewHolderReminderDetails.relativeLayoutReminders[5].setVisibility(View.VISIBLE);
        int i;
        for (i = 1; i < 5; i++) {
            viewHolderReminderDetails.relativeLayoutReminders[i].setVisibility(View.VISIBLE);
            shiftToRightBy(marginLeft, viewHolderReminderDetails.relativeLayoutReminders[i], baseApplication.getReminderRelativeLayouts()[i - 1]);
        }
        if (timeFrame == 2) {
            viewHolderReminderDetails.relativeLayoutReminders[11].setVisibility(View.VISIBLE);
            for (i = 7; i < 11; i++) {
                viewHolderReminderDetails.relativeLayoutReminders[i].setVisibility(View.VISIBLE);
                shiftToRightBy(marginLeft, viewHolderReminderDetails.relativeLayoutReminders[i], baseApplication.getReminderRelativeLayouts()[i - 1]);
            }
        }
        // All twelve time labels shrink to 9, whichever row triggered the six-dose layout.
        for (i = 0; i < 12; i++) {
            viewHolderReminderDetails.textViewTimes[i].setTextSize(9.0f);
        }

    }


    private void manageDynamicSizeForFourSecondTimeFrame(ViewHolderReminderDetails viewHolderReminderDetails, int marginLeft) {
        Timber.d("------Managing dynamic size for %s", "manageDynamicSizeForFourSecondTimeFrame");
        Timber.d("------Managing dynamic size, left margin is   %s", "" + marginLeft);
        int i;
        for (i = 7; i < 12; i++) {
            viewHolderReminderDetails.relativeLayoutReminders[i].setVisibility(View.VISIBLE);
        }
        for (i = 7; i < 11; i++) {
            shiftToRightBy(marginLeft, viewHolderReminderDetails.relativeLayoutReminders[i], baseApplication.getReminderRelativeLayouts()[i - 1]);
        }
        for (i = 6; i < 11; i++) {
            viewHolderReminderDetails.textViewTimes[i].setTextSize(9.0f);
        }
    }

    /**
     * Handles four to six doses in a row: sizes 4–6 for row 1, and totals 10–12 for row 2, where 6
     * belong to row 1. The first three slots are shown, the last slot is pinned to the right edge,
     * and the slots between are chained right of each other by a margin for size - 2 inner slots.
     */
    private void manageSizeForOtherSizeForFirstTimeFrame(ViewHolderReminderDetails viewHolderReminderDetails, int size, int timeFrame
    ) {
        viewHolderReminderDetails.dividerFirstTimeFrame.setVisibility(View.VISIBLE);
        int marginLeft;
        if (timeFrame == 1) {
            for (int i = 0; i < 3; i++) {
                viewHolderReminderDetails.relativeLayoutReminders[i].setVisibility(View.VISIBLE);
            }
            // Example: 4 doses puts slot 0 left and slot 3 right, and chains slots 1 and 2 with
            // the two-item margin. Slots 4 and up are hidden.
            if (size == 4) {
                /* FOR 1*/
                marginLeft = BaseApplication.marginForTwo;
                Timber.d("new 1 left margin becomes  %s", "" + marginLeft);
                viewHolderReminderDetails.relativeLayoutReminders[1].invalidate();

                /* FOR 2*/
                if (BaseApplication.marginForTwo == 0) {
                    // A cached margin of 0 means it has not been set, so it is computed from
                    // layoutSize. If layoutSize is still 0 at that point, the margin is based on a
                    // width of 0.
                    marginLeft = BaseApplication.getLeftMarginFor(2, layoutSize);
                } else {
                    marginLeft = BaseApplication.marginForTwo;
                }
                Timber.d("new  2 left margin becomes  %s", "" + marginLeft);
                // The row's last dose is pinned to the right edge before the inner slots are
                // chained to the left one.
                shiftViewToRight(viewHolderReminderDetails.relativeLayoutReminders[3], 4);
                manageDynamicSizeForTwo(viewHolderReminderDetails, timeFrame, marginLeft);
                manageViewVisibility(4, viewHolderReminderDetails);
            } else if (size == 5) {
                /* FOR 1*/
                marginLeft = BaseApplication.marginForThree;
                Timber.d("new 1 left margin becomes  %s", "" + marginLeft);
                viewHolderReminderDetails.relativeLayoutReminders[1].setVisibility(View.VISIBLE);

                /* FOR 2*/
                if (BaseApplication.marginForThree == 0) {
                    marginLeft = BaseApplication.getLeftMarginFor(3, layoutSize);
                } else {
                    marginLeft = BaseApplication.marginForThree;
                }
                Timber.d("new  2 left margin becomes  %s", "" + marginLeft);
                shiftViewToRight(viewHolderReminderDetails.relativeLayoutReminders[4], 5);
                manageDynamicSizeForThree(viewHolderReminderDetails, timeFrame, marginLeft);
                manageViewVisibility(5, viewHolderReminderDetails);
            } else {
                /* FOR 1*/
                marginLeft = BaseApplication.marginForFour;
                Timber.d("new 1 left margin becomes  %s", "" + marginLeft);
                viewHolderReminderDetails.relativeLayoutReminders[1].setVisibility(View.VISIBLE);

                /* FOR 2*/
                if (BaseApplication.marginForFour == 0) {
                    marginLeft = BaseApplication.getLeftMarginFor(4, layoutSize);
                } else {
                    marginLeft = BaseApplication.marginForFour;
                }
                Timber.d("new  2 left margin becomes  %s", "" + marginLeft);
                shiftViewToRight(viewHolderReminderDetails.relativeLayoutReminders[5], 6);
                manageDynamicSizeForFourFrame(viewHolderReminderDetails, marginLeft, timeFrame);
                manageViewVisibility(6, viewHolderReminderDetails);
            }
        } else {
            /** for second time frame **/
            viewHolderReminderDetails.getDividerSecondTimeFrame.setVisibility(View.VISIBLE);

            for (int i = 6; i < 9; i++) {
                viewHolderReminderDetails.relativeLayoutReminders[i].setVisibility(View.VISIBLE);
            }
            // A total of 10 means 4 doses in row 2: slot 6 left, slot 9 right, and slots 7 and 8
            // chained between.
            if (size == 10) {
                /* FOR 1*/
                marginLeft = BaseApplication.marginForTwo;
                Timber.d("new 1 left margin becomes  %s", "" + marginLeft);

                /* FOR 2*/
                if (BaseApplication.marginForTwo == 0) {
                    marginLeft = BaseApplication.getLeftMarginFor(2, layoutSize);
                } else {
                    marginLeft = BaseApplication.marginForTwo;
                }
                Timber.d("new  2 left margin becomes  %s", "" + marginLeft);
                shiftViewToRight(viewHolderReminderDetails.relativeLayoutReminders[9], 10);
                manageDynamicSizeForTwo(viewHolderReminderDetails, timeFrame, marginLeft);
                manageViewVisibility(10, viewHolderReminderDetails);
            } else if (size == 11) {
                /* FOR 1*/
                marginLeft = BaseApplication.marginForThree;
                Timber.d("new 1 left margin becomes  %s", "" + marginLeft);

                /* FOR 2*/
                if (BaseApplication.marginForThree == 0) {
                    marginLeft = BaseApplication.getLeftMarginFor(3, layoutSize);
                } else {
                    marginLeft = BaseApplication.marginForThree;
                }
                Timber.d("new  2 left margin becomes  %s", "" + marginLeft);
                shiftViewToRight(viewHolderReminderDetails.relativeLayoutReminders[10], 11);
                manageDynamicSizeForThree(viewHolderReminderDetails, timeFrame, marginLeft);
                manageViewVisibility(11, viewHolderReminderDetails);
            } else {
                /* FOR 1*/
                marginLeft = BaseApplication.marginForFour;
                Timber.d("new 1 left margin becomes  %s", "" + marginLeft);

                /* FOR 2*/
                if (BaseApplication.marginForFour == 0) {
                    marginLeft = BaseApplication.getLeftMarginFor(4, layoutSize);
                } else {
                    marginLeft = BaseApplication.marginForFour;
                }
                Timber.d("new  2 left margin becomes  %s", "" + marginLeft);
                // A total of 12 fills row 2. Slot 11 goes to the right edge, and
                // manageViewVisibility(12) then hides nothing.
                shiftViewToRight(viewHolderReminderDetails.relativeLayoutReminders[11], 12);
                manageDynamicSizeForFourFrame(viewHolderReminderDetails, marginLeft, timeFrame);
                manageViewVisibility(12, viewHolderReminderDetails);
            }
        }

    }

    /**
     * Both branches make the same call; the row is chosen inside by timeFrame.
     */
    private void manageSizeForOtherSize(ViewHolderReminderDetails viewHolderReminderDetails, int size, int timeFrame) {
        if (timeFrame == 1) {
            /** for first time frame **/
            manageSizeForOtherSizeForFirstTimeFrame(viewHolderReminderDetails, size, timeFrame);
        } else {
            /** for second time frame**/
            manageSizeForOtherSizeForFirstTimeFrame(viewHolderReminderDetails, size, timeFrame);
        }
    }

    /**
     * timeFrame 1 takes the row-1 count (1–6). timeFrame 2 takes the total dose count (7 or more)
     * and shows the second row and its details frame. Counts outside these ranges leave the slots
     * as clearVisibility set them.
     */
    private void calculateLayoutSizeAndEnableVisibility(ViewHolderReminderDetails viewHolderReminderDetails,
                                                        int size, int timeFrame) {
        /** only first time frame**/
        if (timeFrame == 1) {
            Timber.d("managing size for %s", "" + size);
            if (size == 1) {
                manageSizeForOne(viewHolderReminderDetails, timeFrame);
            } else if (size == 2) {
                manageSizeForTwo(viewHolderReminderDetails, timeFrame);
            } else if (size == 3) {
                manageSizeForThree(viewHolderReminderDetails, timeFrame);
            } else if (size >= 4 && size <= 6) {
                /** for first time frame**/
                manageSizeForOtherSize(viewHolderReminderDetails, size, timeFrame);
            }
        } else {
            Timber.d("!!!!!!!!!!!!!!!!!!!! in second time frame size is %d ", size);
            // The second row and its frame are only made visible here, so clearVisibility's GONE
            // stays in effect for medicines with six or fewer doses.
            viewHolderReminderDetails.relativeLayoutSecondTimeFrame.setVisibility(View.VISIBLE);
            viewHolderReminderDetails.frameLayoutMedicineDetails2.setVisibility(View.VISIBLE);

            /** for second time frame**/
            if (size == 7) {
                manageSizeForOne(viewHolderReminderDetails, timeFrame);
            } else if (size == 8) {
                manageSizeForTwo(viewHolderReminderDetails, timeFrame);

            } else if (size == 9) {
                Timber.d("Found 3");
                manageSizeForThree(viewHolderReminderDetails, timeFrame);
            } else if (size >= 10) {
                /** for second time frame**/
                manageSizeForOtherSize(viewHolderReminderDetails, size, timeFrame);
            }
        }
    }

    /**
     * Writes one dose into its slot: the upper-cased time, a click listener keyed by the slot's
     * layout id, and an icon for taken or missed. A pending dose later than the stored current
     * time claims the shared next-time label, but only if no earlier slot has claimed it. The
     * returned flag carries that state to the next slot.
     */
    private boolean applyDataToView(ViewHolderReminderDetails viewHolderReminderDetails, int position, TextViewFont medicineTime, TextViewFont timeMedicineTaken,
                                    ImageView imageView, String time, int i, boolean isNextUpdated,
                                    int addRule,
                                    RelativeLayout relativeLayout

    ) {
        medicineTime.setText("" + time.toUpperCase());

        /** reset click listener**/
        relativeLayout.setOnClickListener(new HandleOnClickListener(viewHolderReminderDetails, addRule, position, i));

        if (reminderDetailModelArrayList.get(i).getMedicineStatus() == MedicineStatus.TAKEN) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_box_green_medicine_taken));
        } else if (reminderDetailModelArrayList.get(i).getMedicineStatus() == MedicineStatus.MISSED) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_alert));
        } else {
            // Example: with doses at 08:00 AM taken, 02:00 PM pending and 09:00 PM pending, and a
            // stored time of 11:00 AM, the label shows 02:00 PM. 09:00 PM only keeps the flag
            // true. Pending doses already past keep the empty check box.
            if (isBefore(CURRENT_TIME, data.getDate() + " " + time)) {
                if (!isNextUpdated) {
                    timeMedicineTaken.setText("" + time.toUpperCase());
                    timeMedicineTaken.setVisibility(View.VISIBLE);
                }
                isNextUpdated = true;
            }
        }
        return isNextUpdated;
    }

    /**
     * Wires edit and delete to the holder's position at bind time, resets the row, lays out the
     * slots for the dose count, and then fills each slot in order. Returns true if some pending
     * dose became the next time.
     */
    private boolean initRemindersInternalView(final ViewHolderReminderDetails viewHolderReminderDetails, boolean isNextUpdated) {

        // setting clickListeners
        viewHolderReminderDetails.layoutRippleDelete.setOnClickListener(new HandleOnClickListener(viewHolderReminderDetails, R.id.ripple_img_delete, viewHolderReminderDetails.getPosition(), 0));
        viewHolderReminderDetails.layoutRippleEdit.setOnClickListener(new HandleOnClickListener(viewHolderReminderDetails, R.id.ripple_img_edit, viewHolderReminderDetails.getPosition(), 0));

        boolean isReminderEvent = false;
        // Resetting must happen before layout: the manageSize helpers only show and move slots and
        // rely on this reset for the rest.
        clearVisibility(viewHolderReminderDetails, reminderDetailModelArrayList.size());

        /** setting data and visibility **/
        Timber.d("Reminders are %s ", reminderDetailModelArrayList.size() + "");
        // Up to six doses fit in the first row. Example: 8 doses lays out row 1 as 6 and passes 8
        // for row 2, which puts the remaining two at its left and right edges.
        if (reminderDetailModelArrayList.size() < 7) {
            Timber.d(" Ui initialized Using  %s ", " if block ");
            calculateLayoutSizeAndEnableVisibility(viewHolderReminderDetails, reminderDetailModelArrayList.size(), 1);
        } else {
            Timber.d(" Ui initialized Using  %s ", " else block");
            calculateLayoutSizeAndEnableVisibility(viewHolderReminderDetails, 6, 1);
            calculateLayoutSizeAndEnableVisibility(viewHolderReminderDetails, reminderDetailModelArrayList.size(), 2);
        }

        // Slot i shows dose i, and dose order decides which pending dose is reported as next. The
        // loop indexes twelve-slot arrays, so the row holds at most twelve doses.
        for (int i = 0; i < reminderDetailModelArrayList.size(); i++) {
            isReminderEvent = applyDataToView(
                    viewHolderReminderDetails, viewHolderReminderDetails.getPosition(),
                    viewHolderReminderDetails.textViewTimes[i],
                    viewHolderReminderDetails.textViewNextTime,
                    viewHolderReminderDetails.imageViewReminders[i],
                    reminderDetailModelArrayList.get(i).getTime(), i,
                    isNextUpdated, baseApplication.getReminderRelativeLayouts()[i],
                    viewHolderReminderDetails.relativeLayoutReminders[i]
            );
            isNextUpdated = isReminderEvent;
        }
        return isNextUpdated;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the summary; every other position is a medicine row.
        switch (position) {
            case 0:
                return VIEW_TYPE_PROGRESS;
            default:
                return VIEW_TYPE_REMINDER_DETAILS;
        }
    }


    @Override
    public int getItemCount() {
        // One for the summary plus one per medicine still marked shown. Medicines hidden by a
        // pending delete are moved to the end of the list, so the first count - 1 entries that
        // onBindViewHolder indexes are the shown ones.
        int count = 1;
        for (int i = 0; i < data.getLandingScreenNameModelArrayList().size(); i++) {
            /** calculating total elements**/
            if (data.getLandingScreenNameModelArrayList().get(i).isShow()) {
                count++;
                Timber.d(" false detected for  %s  elements in date %s  ", data.getLandingScreenNameModelArrayList().get(i).getReminderDetailModelArrayList().get(0).getName() + "", data.getDate() + "");
            }

        }

        Timber.d(" there are total %s name elements in date %s  ", count + "", data.getDate() + "");

        return count;
    }

    /**
     * The three callbacks match the ones this adapter calls on LandingScreenActivity: onEdit,
     * onDelete and onDismissSnackBar.
     */
    public interface editClickListener {
        void onEdit(long reminderId, String medicineName);

        void onDelete();

        void onDismissSnackBar();
    }

    /**
     * Holds the summary row's message, the four period labels and the progress bar.
     */
    public static class ViewHolderProgress extends RecyclerView.ViewHolder {
        TextViewFont textViewProgressMessage;
        TextViewFont textViewAfternoonData;
        TextViewFont textViewMorningData;
        TextViewFont textViewEveningData;
        TextViewFont textViewNightData;
        ProgressBar progressBar;

        public ViewHolderProgress(View itemView) {
            super(itemView);
            textViewProgressMessage = (TextViewFont) itemView.findViewById(R.id.txt_ac_landing_sc_reminder_status);
            textViewAfternoonData = (TextViewFont) itemView.findViewById(R.id.txt_afternoon_status);
            textViewMorningData = (TextViewFont) itemView.findViewById(R.id.txt_morning_status);
            textViewEveningData = (TextViewFont) itemView.findViewById(R.id.txt_evening_status);
            textViewNightData = (TextViewFont) itemView.findViewById(R.id.txt_night_status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_ac_land_screen);

        }
    }

    /**
     * Not static, because its setup reads the adapter's context, baseApplication and layoutSize,
     * and its layout listener calls the adapter's layout methods.
     */
    public class ViewHolderReminderDetails extends RecyclerView.ViewHolder {

        TextViewFont[] textViewTimes = new TextViewFont[12];
        ImageView[] imageViewReminders = new ImageView[12];
        RelativeLayout[] relativeLayoutReminders = new RelativeLayout[12];
        // second time frame
        RelativeLayout relativeLayoutSecondTimeFrame = null;
        FrameLayout frameLayoutMedicineDetails2;

        TextViewFont textViewNextTime;
        TextViewFont textViewNextAt;
        TextViewFont textViewMedicineName;
        LayoutRipple layoutRippleEdit;
        LayoutRipple layoutRippleDelete;
        View dividerFirstTimeFrame;
        View getDividerSecondTimeFrame;

        public ViewHolderReminderDetails(View itemView) {
            super(itemView);
            frameLayoutMedicineDetails2 = (FrameLayout) itemView.findViewById(R.id.frame_medicine_details2);
            textViewNextTime = (TextViewFont) itemView.findViewById(R.id.txt_ac_landing_sc_reminder_next_time);
            textViewNextAt = (TextViewFont) itemView.findViewById(R.id.txt_ac_landing_sc_reminder_next_at);
            textViewMedicineName = (TextViewFont) itemView.findViewById(R.id.txt_ac_landing_sc_reminder_medicine_name);
            relativeLayoutSecondTimeFrame = (RelativeLayout) itemView.findViewById(R.id.frame_medicine2);

            initViews(this, itemView);
            layoutRippleEdit = (LayoutRipple) itemView.findViewById(R.id.ripple_img_edit);
            layoutRippleEdit.setRippleSpeed(context.getResources().getInteger(R.integer.ripple_duration_small));
            layoutRippleDelete = (LayoutRipple) itemView.findViewById(R.id.ripple_img_delete);
            layoutRippleDelete.setRippleSpeed(context.getResources().getInteger(R.integer.ripple_duration_small));

            dividerFirstTimeFrame = (View) itemView.findViewById(R.id.divider_ac_landing_sc);
            getDividerSecondTimeFrame = (View) itemView.findViewById(R.id.divider_ac_landing_sc2);
        }

        /**
         * Index i of the three id arrays from BaseApplication names the image, time label and
         * layout of the same slot. All three are looked up for twelve slots.
         */
        private void initViews(final ViewHolderReminderDetails viewHolderReminderDetails, View rootView) {
            int[] remindersImageId = baseApplication.getReminderImageViewIds();
            int[] remindersTextId = baseApplication.getReminderTextViewIds();
            int[] remindersRelativeId = baseApplication.getReminderRelativeLayouts();

            for (int i = 0; i < 12; i++) {
                imageViewReminders[i] = (ImageView) rootView.findViewById(remindersImageId[i]);
                textViewTimes[i] = (TextViewFont) rootView.findViewById(remindersTextId[i]);
                relativeLayoutReminders[i] = (RelativeLayout) rootView.findViewById(remindersRelativeId[i]);
                relativeLayoutReminders[i].invalidate();
                Timber.d("relative layout width is %s ", relativeLayoutReminders[i].getWidth() + "");
            }
            // Only registered while the width is still unknown. A holder built after a width has
            // been stored skips measuring.
            if (layoutSize == 0) {
                count = 0;
                // the width is known only after the first layout pass
                relativeLayoutReminders[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on its first callback, so each holder measures at most once.
                        relativeLayoutReminders[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        Timber.d("relative layout width is %s ", relativeLayoutReminders[0].getWidth() + "");
                        // A width is saved to preferences and to layoutSize only if it is
                        // positive. The row is laid out again from the shared dose list either
                        // way.
                        if (count == 0) {
                            SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.string_pref_setting_title), Context.MODE_PRIVATE);
                            if (relativeLayoutReminders[0].getWidth() > 0) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("layout_size", relativeLayoutReminders[0].getWidth());
                                editor.commit();
                                layoutSize = relativeLayoutReminders[0].getWidth();
                                count++;
                            }
                            // Uses reminderDetailModelArrayList as it stands when layout fires,
                            // that is, the dose list of the row bound last.
                            clearVisibility(viewHolderReminderDetails, reminderDetailModelArrayList.size());

                            /** setting data and visibility **/
                            Timber.d("Reminders are %s ", reminderDetailModelArrayList.size() + "");
                            if (reminderDetailModelArrayList.size() < 7) {
                                Timber.d(" Ui initialized Using  %s ", " if block ");
                                calculateLayoutSizeAndEnableVisibility(viewHolderReminderDetails, reminderDetailModelArrayList.size(), 1);
                            } else {
                                Timber.d(" Ui initialized Using  %s ", " else block");
                                calculateLayoutSizeAndEnableVisibility(viewHolderReminderDetails, 6, 1);
                                calculateLayoutSizeAndEnableVisibility(viewHolderReminderDetails, reminderDetailModelArrayList.size(), 2);
                            }

                            // Rebinds every row so that the four-to-six-dose layouts pick up the
                            // measured width.
                            notifyDataSetChanged();
                        }
                    }
                });

            }


        }

    }

    /**
     * One listener handles edit, delete and dose slots. The id passed in is the edit or delete
     * ripple id, or a slot's layout id for a dose, and onClick switches on it.
     */
    private class HandleOnClickListener implements View.OnClickListener {
        private int id;
        private ViewHolderReminderDetails viewHolderReminderDetails;
        private int nameModelPositionInData;  // position in LandingScreenNameModel list
        private int nameModelPositionInAdapter;  // position in the adapter
        private int reminderModelPosition;  // position in ReminderDetailModel list

        public HandleOnClickListener(ViewHolderReminderDetails viewHolderReminderDetails, int id, int nameModelPositionInAdapter, int reminderModelPosition) {
            this.id = id;
            this.viewHolderReminderDetails = viewHolderReminderDetails;
            Timber.d("handler onClick for  item position  %d", nameModelPositionInAdapter);
            Timber.d("handler onClick total items are %d ", data.getLandingScreenNameModelArrayList().size());
            Timber.d("handler onClick name is  %s ", data.getLandingScreenNameModelArrayList().get(nameModelPositionInAdapter - 1).getReminderDetailModelArrayList().get(0).getName());
            // The adapter position is reduced by one to index the name list, because position 0 is
            // the summary row.
            nameModelPositionInData = nameModelPositionInAdapter - 1;
            this.nameModelPositionInAdapter = nameModelPositionInAdapter;
            this.reminderModelPosition = reminderModelPosition;
        }

        @Override
        public void onClick(View v) {
            // Any id other than the two ripple ids is a dose slot, since applyDataToView passes
            // the slot's layout id.
            switch (id) {
                case R.id.ripple_img_delete:
                    Utility.sendEventToAnalytics(LANDING_SCREEN, "Button Click", "delete icon", 0);
                    disableVisibility(viewHolderReminderDetails);
                    v.setClickable(false);
                    Timber.d("**************** landing original name model size is %d ", baseApplication.getLandingScreenDateModelArrayList().get(mDateModelPosition).getLandingScreenNameModelArrayList().size());
                    String name = data.getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderDetailModelArrayList().get(0).getName();
                    showConfirmMedicineDeleteDialog(name);
                    break;
                case R.id.ripple_img_edit:
                    // Edit reads the reminder id and name from BaseApplication's date list at
                    // mDateModelPosition, while delete and status changes read data.
                    Utility.sendEventToAnalytics(CATEGORY, "Edited Medicine", "" + baseApplication.getLandingScreenDateModelArrayList().get(mDateModelPosition).getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderDetailModelArrayList().get(0).getName(), 0);
                    ((LandingScreenActivity) activity).onEdit(baseApplication.getLandingScreenDateModelArrayList().get(mDateModelPosition).getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderId(), baseApplication.getLandingScreenDateModelArrayList().get(mDateModelPosition).getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderDetailModelArrayList().get(0).getName());
                    Utility.sendEventToAnalytics(LANDING_SCREEN, "Button Click", "edit icon", 0);
                    break;
                default:
                    disableVisibility(viewHolderReminderDetails);
                    handleReminderStatusClick(v, viewHolderReminderDetails);
                    break;
            }
        }

        /**
         * Finds every stored dose row matching the reminder id, date and time, all compared as
         * strings, and saves the new status on each. No match means nothing is written.
         */
        private void changeReminderStatus(int status) {
            /** change the status in DB **/
            String reminderId = "" + data.getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderDetailModelArrayList().get(reminderModelPosition).getReminderId();
            String date = data.getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderDetailModelArrayList().get(reminderModelPosition).getDate() + "";
            String time = data.getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderDetailModelArrayList().get(reminderModelPosition).getTime() + "";
            ArrayList<ReminderDetailModel> reminderDetailModel = (ArrayList<ReminderDetailModel>) ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ? and date = ? and time = ?", reminderId, date, time);
            for (int i = 0; i < reminderDetailModel.size(); i++) {
                reminderDetailModel.get(i).setMedicineStatus(status);
                reminderDetailModel.get(i).save();
            }
        }


        /**
         * Asks only when the dose is due and not already taken, so a missed dose can still be
         * marked taken later. Clicks are re-enabled in finally, after the dialog is shown or
         * skipped, or after an index error.
         */
        private void handleReminderStatusClick(View v, ViewHolderReminderDetails viewHolderReminderDetails) {
            try {
                String time = data.getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderDetailModelArrayList().get(reminderModelPosition).getTime();
                // isValidEvent is true for any dose on an earlier date, or on today once its time
                // has been reached. Future doses are ignored.
                if (isValidEvent(time) && data.getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderDetailModelArrayList().get(reminderModelPosition).getMedicineStatus() != MedicineStatus.TAKEN) {
                    showConfirmMedicineTakenDialog(v, time, data.getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderDetailModelArrayList().get(0).getName());
                }
            } catch (IndexOutOfBoundsException e) {
                Timber.e("error while changing medicine status : %s ", e.getMessage() + "");
            } finally {
                enableVisibility(viewHolderReminderDetails);
            }
        }

        /**
         * YES marks the dose taken and removes its entry from the shared missed-dose map. NO marks
         * it missed and records the entry. Map keys are medicine names, and each value is a list
         * of "<date>;<time>" strings.
         */
        private void showConfirmMedicineTakenDialog(final View v, final String mScheduledTime, final String name) {
            MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                    .title("Had Your Medicine?")
                    .customView(R.layout.dialog_had_medicine, false)
                    .positiveText("YES")
                    .negativeText("NO")
                    .titleColor(context.getResources().getColor(R.color.dialog_title))
                    .positiveColor(context.getResources().getColor(R.color.splash_background))
                    .negativeColor(context.getResources().getColor(R.color.search_med_list))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Only the first matching entry is removed. A name with no list in the
                            // map is left as it is.
                            changeReminderStatus(v, MedicineStatus.TAKEN);
                            if (baseApplication.getMissedDosesData().containsKey("" + name)) {
                                ArrayList<String> missedDates = (ArrayList<String>) baseApplication.getMissedDosesData().get("" + name);
                                for (int i = 0; i < missedDates.size(); i++) {
                                    if (missedDates.get(i).equals(data.getDate() + ";" + mScheduledTime)) {
                                        Timber.d("Reminder removed from missed list details were -  %s", missedDates.get(i));
                                        missedDates.remove(i);
                                        break;
                                    }
                                }
                            }
                            Utility.sendEventToAnalytics(LANDING_SCREEN, "Popup_Had_Your_Medicine", "Yes", 0);
                            Utility.sendEventToAnalytics(CATEGORY, "Had Medicine", "" + name, 0);

                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // The entry is added only if not already present, and the list is
                            // created on the first miss for that name.
                            changeReminderStatus(v, MedicineStatus.MISSED);
                            enableVisibility(viewHolderReminderDetails);
                            if (baseApplication.getMissedDosesData().containsKey("" + name)) {
                                ArrayList<String> missedDates = (ArrayList<String>) baseApplication.getMissedDosesData().get("" + name);

                                if (!missedDates.contains(data.getDate() + ";" + mScheduledTime)) {
                                    missedDates.add(data.getDate() + ";" + mScheduledTime);
                                }
                            } else {
                                ArrayList<String> missedDates = new ArrayList<String>();
                                missedDates.add(data.getDate() + ";" + mScheduledTime);

                                baseApplication.getMissedDosesData().put("" + name, missedDates);
                            }
                            Utility.sendEventToAnalytics(CATEGORY, "Missed Medicine", "" + name, 0);
                            Utility.sendEventToAnalytics(LANDING_SCREEN, "Popup_Had_Your_Medicine", "No", 0);
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            enableVisibility(viewHolderReminderDetails);
                        }
                    })
                    .build();


            materialDialog.show();
            // The message is set after show, on the custom view's text field that the builder
            // created.
            String path = "Have you taken the " + mScheduledTime + " dose of " + name + " ?";
            TextView textViewContent = (TextView) materialDialog.getCustomView().findViewById(R.id.txt_had_medicine);
            textViewContent.setText(path + "");
        }

        /**
         * Turns off edit, delete and all twelve slots of this row, so a second tap cannot start
         * another dialog while one is pending.
         */
        private void disableVisibility(ViewHolderReminderDetails viewHolderReminderDetails) {
            viewHolderReminderDetails.layoutRippleEdit.setClickable(false);
            viewHolderReminderDetails.layoutRippleDelete.setClickable(false);
            for (int i = 0; i < 12; i++) {
                viewHolderReminderDetails.relativeLayoutReminders[i].setClickable(false);
            }
        }

        private void enableVisibility(ViewHolderReminderDetails viewHolderReminderDetails) {
            viewHolderReminderDetails.layoutRippleEdit.setClickable(true);
            viewHolderReminderDetails.layoutRippleDelete.setClickable(true);
            for (int i = 0; i < 12; i++) {
                viewHolderReminderDetails.relativeLayoutReminders[i].setClickable(true);
            }
        }

        /**
         * The in-memory dose is updated first so that the redraw triggered by notifyDataSetChanged
         * shows the new status. The change is then written to storage.
         */
        private void changeReminderStatus(View v, int status) {
            data.getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderDetailModelArrayList().get(reminderModelPosition).setMedicineStatus(status);
            changeReminderStatus(status);
            notifyDataSetChanged();
        }

        /**
         * Soft delete while the undo snackbar is up: nothing is removed from storage. With only
         * one date holding only this reminder, that date is disabled. Otherwise, a date whose
         * single name is this reminder is disabled and hidden, and on other dates the name is
         * hidden and moved to the end. If no date stays enabled, the pager shows the
         * no-more-reminders state; otherwise it returns to the page's date.
         */
        private void hideVisibility(long reminderId, String name, String currentPagerDate) {
            boolean markDone;

            if (baseApplication.getLandingScreenDateModelArrayList().size() == 1
                    && baseApplication.getLandingScreenDateModelArrayList().get(0).getLandingScreenNameModelArrayList().size() == 1) {
                baseApplication.getLandingScreenDateModelArrayList().get(0).setEnable(false);
                ((LandingScreenActivity) activity).resetPager(false);

            } else {

                // Every date in the shared list is visited, because the same reminder can appear
                // on several dates.
                for (Iterator<LandingScreenDateModel> dateData = baseApplication.getLandingScreenDateModelArrayList().iterator(); dateData.hasNext(); ) {
                    LandingScreenDateModel dataTemp = dateData.next();
                    long firstReminderId = dataTemp.getLandingScreenNameModelArrayList().get(0).getReminderId();
                    if (dataTemp.getLandingScreenNameModelArrayList().size() == 1 && firstReminderId == reminderId) {
                        dataTemp.setEnable(false);
                        dataTemp.getLandingScreenNameModelArrayList().get(0).setShow(false);
                    } else {
                        LandingScreenNameModel dataToMove = null;
                        for (Iterator<LandingScreenNameModel> nameData = dataTemp.getLandingScreenNameModelArrayList().iterator(); nameData.hasNext(); ) {
                            final LandingScreenNameModel name_temp = nameData.next();
                            if (name_temp.getReminderId() == reminderId) {
                                name_temp.setShow(false);
                                dataToMove = name_temp;
                                // The entry is removed through the iterator during the loop and
                                // appended only after the loop ends. Adding to the list while
                                // iterating it would throw ConcurrentModificationException.
                                nameData.remove();
                                Timber.d("delete reminder , reminder %s is moved at the end", "" + name_temp.getReminderDetailModelArrayList().get(0).getName());
                                Timber.d("reminder deletion after deleting size is %s ", "" + dataTemp.getLandingScreenNameModelArrayList().size());
                            }
                        }
                        if (dataToMove != null) {
                            dataToMove.setShow(false);
                            Timber.d(" data to move name is %s ", "" + dataToMove.getReminderDetailModelArrayList().get(0).getName());
                            // Moving the hidden entry to the end keeps the shown medicines at the
                            // front, where getItemCount and onBindViewHolder expect them.
                            dataTemp.getLandingScreenNameModelArrayList().add(dataToMove);
                            notifyDataSetChanged();
                        }
                    }
                }
            }

            // reset whole screen (means show no more reminders drawable)
            if (baseApplication.getLandingScreenDateModelArrayList().size() == 0) {
                // markDone ends up true when the list is empty or no date is still enabled.
                markDone = true;
            } else {
                markDone = true;
                for (int i = 0; i < baseApplication.getLandingScreenDateModelArrayList().size(); i++) {
                    if (baseApplication.getLandingScreenDateModelArrayList().get(i).isEnable()) {
                        markDone = false;
                        break;
                    }
                }
            }
            notifyDataSetChanged();
            LandingScreenActivity.reminderPagerAdapter.notifyDataSetChanged();
            if (markDone) {
                Timber.d("from hideVisibility() reseting view %s ", "to no more reminders");
                ((LandingScreenActivity) activity).resetPager(false);
            } else {
                Timber.d("from hideVisibility() reseting view %s ", "to date " + currentPagerDate);
                ((LandingScreenActivity) activity).resetPager(currentPagerDate);
            }
        }

        /**
         * Re-enables every date that contains the reminder and marks its name entry shown again.
         * The entry stays at the end of the list, where hideVisibility moved it, and
         * oldDataPosition is only logged.
         */
        private void restoreVisibility(long reminderId, String name, int oldDataPosition, String currentPagerDate) {

            for (Iterator<LandingScreenDateModel> original = baseApplication.getLandingScreenDateModelArrayList().iterator(); original.hasNext(); ) {
                LandingScreenDateModel originalData = original.next();
                for (Iterator<LandingScreenNameModel> dataNameElem = originalData.getLandingScreenNameModelArrayList().iterator(); dataNameElem.hasNext(); ) {
                    LandingScreenNameModel landingScreenNameModel = dataNameElem.next();
                    if (landingScreenNameModel.getReminderId() == reminderId) {
                        originalData.setEnable(true);
                        landingScreenNameModel.setShow(true);
                        Timber.d("restored reminder id %s ", "" + reminderId);
                        Timber.d("restored reminder old position %s ", "" + oldDataPosition);
                        notifyDataSetChanged();
                    }
                }
            }

            notifyDataSetChanged();
            LandingScreenActivity.reminderPagerAdapter.notifyDataSetChanged();

            // reset whole screen (means show no more reminders drawable)
            boolean markDone = false;
            // Here markDone is true when at least one date is enabled, the reverse of its meaning
            // in hideVisibility.
            for (int i = 0; i < baseApplication.getLandingScreenDateModelArrayList().size(); i++) {
                if (baseApplication.getLandingScreenDateModelArrayList().get(i).isEnable()) {
                    markDone = true;
                    break;
                }
            }
            if (!markDone) {
                Timber.d("from restoreVisibility() reseting view %s ", "to no more reminders");
                ((LandingScreenActivity) activity).resetPager(false);
            } else {
                Timber.d("from restoreVisibility() reseting view %s ", "to date " + currentPagerDate);
                ((LandingScreenActivity) activity).resetPager(currentPagerDate);
            }

        }

        /**
         * The position, name, id and date are captured before hideVisibility runs, because moving
         * the entry to the end changes what nameModelPositionInData points at. The callbacks then
         * use the captured values.
         */
        private void showSnackBar() {
            final int oldDataPosition = nameModelPositionInData;
            final String name = data.getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderDetailModelArrayList().get(0).getName();

            final long reminderId = data.getLandingScreenNameModelArrayList().get(nameModelPositionInData).getReminderId();
            final String currentPagerDate = data.getDate();

            Timber.d("deleting reminder on page %s", "" + currentPagerDate);

            // Set before the snackbar appears. Undo clears it, and onDismiss commits the delete
            // only while it is still true.
            DELETED = true;
            hideVisibility(reminderId, name, currentPagerDate);
            Snackbar snackbar = Snackbar.with(context)
                    .text(SNACKBAR_MESSAGE)
                    .textColor(Color.WHITE)
                    .textTypeface(baseApplication.getTypefaceRobotoRegular())
                    .color(context.getResources().getColor(R.color.snack_bar__background))
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .swipeToDismiss(true)
                    .actionLabel(SNACKBAR_BUTTON_TEXT)
                    .actionColor(context.getResources().getColor(R.color.splash_background))
                    .actionLabelTypeface(baseApplication.getTypefaceRobotoRegular())
                    .actionListener(new ActionClickListener() {
                        @Override
                        public void onActionClicked(Snackbar snackbar) {
                            // Undo only restores the hidden state; nothing has been deleted from
                            // storage yet.
                            DELETED = false;
                            restoreVisibility(reminderId, name, oldDataPosition, currentPagerDate);
                            if (ReminderFragment.reminderAdapter != null) {
                                ReminderFragment.reminderAdapter.notifyDataSetChanged();
                            }
                            if (LandingScreenActivity.reminderPagerAdapter != null) {
                                LandingScreenActivity.reminderPagerAdapter.notifyDataSetChanged();
                            }
                            Utility.sendEventToAnalytics(LANDING_SCREEN, "Popup_Had_Delete_Snackbar", "No", 0);
                        }
                    })
                    .eventListener(new EventListener() {
                        @Override
                        public void onShow(Snackbar snackbar) {

                        }

                        @Override
                        public void onShowByReplace(Snackbar snackbar) {

                        }

                        @Override
                        public void onShown(Snackbar snackbar) {

                        }

                        @Override
                        public void onDismiss(Snackbar snackbar) {
                            // DELETED is cleared before deleting, so a later callback for the same
                            // snackbar does not delete again.
                            if (DELETED) {
                                DELETED = false;
                                Utility.sendEventToAnalytics(LANDING_SCREEN, "Popup_Had_Delete_Snackbar", "Yes", 0);
                                Timber.d("snackbar dismissed byb replace %s", "false");
                                deleteReminder(reminderId, name, currentPagerDate);
                            } else {
                                Utility.sendEventToAnalytics(LANDING_SCREEN, "Popup_Had_Delete_Snackbar", "No", 0);
                            }
                            notifyDataSetChanged();
                            LandingScreenActivity.reminderPagerAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onDismissByReplace(Snackbar snackbar) {
                            IS_DISMISSED_BY_REPLACE = true;
                            // A newer snackbar replacing this one still commits the pending
                            // delete. DELETED already belongs to the newer snackbar's delete, so
                            // it stays set.
                            if (DELETED) {
                                Utility.sendEventToAnalytics(LANDING_SCREEN, "Popup_Had_Delete_Snackbar", "Yes", 0);
                                Timber.d("snackbar dismissed byb replace %s", "true");
                                deleteReminder(reminderId, name, currentPagerDate);
                            } else {
                                Utility.sendEventToAnalytics(LANDING_SCREEN, "Popup_Had_Delete_Snackbar", "No", 0);
                            }
                            notifyDataSetChanged();
                            LandingScreenActivity.reminderPagerAdapter.notifyDataSetChanged();

                        }

                        @Override
                        public void onDismissed(Snackbar snackbar) {
                            // Only a dismissal that was not a replacement clears
                            // LandingScreenActivity.isAlreadyRunning and tells the activity. The
                            // flag is cleared for the next snackbar either way.
                            if (!IS_DISMISSED_BY_REPLACE) {
                                LandingScreenActivity.isAlreadyRunning = false;
                                ((LandingScreenActivity) activity).onDismissSnackBar();
                            }
                            IS_DISMISSED_BY_REPLACE = false;
                        }
                    });

            // SnackbarManager shows it over the activity. A newer snackbar replaces it and
            // triggers onDismissByReplace.
            SnackbarManager.show(
                    snackbar, activity);

        }

        /**
         * Deletes the reminder's list row if it exists, and uses its stored medicine name in the
         * alarm intents. For each dose row it cancels the alarm and deletes the row. It then drops
         * the reminder from the shared date list and resets the pager. Any exception is caught and
         * logged, so a failure part way leaves earlier steps done.
         */
        private void deleteReminder(long reminderId, String name, String currentPagerDate) {
            try {
                Timber.d(" reminder Id to delete data is %s ", "" + reminderId);
                Timber.d(" reminder name to delete data is %s ", "" + name);
                ReminderListModel reminderListModel = ReminderListModel.findById(ReminderListModel.class, reminderId);
                if (reminderListModel != null) {
                    // The stored medicine name replaces the one passed in, so the intents carry
                    // the name kept in storage.
                    name = reminderListModel.getMedicineName();
                    Timber.d("deleted reminder list model of id %s ", "" + reminderId);
                    Timber.d("deleted medicine was  %s ", "" + name);
                    reminderListModel.delete();
                }
                ArrayList<ReminderDetailModel> reminderModelDetail = (ArrayList<ReminderDetailModel>) ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ?", reminderId + "");
                for (ReminderDetailModel reminderDetailModel : reminderModelDetail) {
                    Intent myIntent = new Intent(context,
                            AlarmReceiver.class);
                    myIntent.putExtra(NAME, "" + name);
                    myIntent.putExtra(REMINDER_ID, reminderId);

                    // PendingIntent matching ignores extras. The alarm is found by the receiver
                    // class and a request code equal to the dose row's id, so cancel only works if
                    // the alarm was scheduled with that same request code.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                            reminderDetailModel.getId().intValue(), myIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                    reminderDetailModel.delete();
                }


                // True means no date is left at all, so the whole landing UI is rebuilt instead of
                // returning to this page's date.
                boolean initUi = removeReminderFromGlobalData(reminderId);
                if (initUi) {
                    Timber.d("from deleteReminder() reseting view %s ", "using initUi()");
                    ((LandingScreenActivity) activity).reInitUiState();
                } else {
                    Timber.d("from deleteReminder() reseting view %s ", "to date " + currentPagerDate);
                    Timber.d("after deletion reseting reminder on page %s", "" + currentPagerDate);
                    ((LandingScreenActivity) activity).resetPager(currentPagerDate);
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                Timber.d("exception while deleting reminder is %s ", "" + e.getMessage());
            }
        }

        /**
         * Removes the reminder from every date and drops dates left with no medicines. Returns
         * true when the date list ends up empty.
         */
        private boolean removeReminderFromGlobalData(long reminderId) {
            for (Iterator<LandingScreenDateModel> dateData = baseApplication.getLandingScreenDateModelArrayList().iterator(); dateData.hasNext(); ) {
                LandingScreenDateModel dateElement = dateData.next();
                ArrayList<LandingScreenNameModel> landingScreenNameModels = dateElement.getLandingScreenNameModelArrayList();

                for (Iterator<LandingScreenNameModel> nameIterator = landingScreenNameModels.iterator(); nameIterator.hasNext(); ) {
                    LandingScreenNameModel nameElement = nameIterator.next();
                    if (nameElement.getReminderId() == reminderId) {
                        nameIterator.remove();
                    }
                }
                /** check if their is no reminder on current date then disable this date **/
                if (dateElement.getLandingScreenNameModelArrayList().size() == 0) {
                    dateElement.setEnable(false);
                    dateData.remove();
                }
            }
            /** if all dates data is having no reminders get the alert of no more reminders**/
            boolean isAlert = baseApplication.getLandingScreenDateModelArrayList().size() == 0 ? true : false;
            return isAlert;
        }

        /**
         * DELETE tells the activity and starts the undoable delete; CANCEL or dismissing the
         * dialog re-enables the row.
         */
        private void showConfirmMedicineDeleteDialog(final String name) {

            MaterialDialog materialDialog = null;
            try {
                materialDialog = new MaterialDialog.Builder(activity)
                        .title("Delete Reminder")
                        .customView(R.layout.dialog_had_medicine, false)
                        .positiveText("DELETE")
                        .negativeText("CANCEL")
                        .titleColor(context.getResources().getColor(R.color.dialog_title))
                        .positiveColor(context.getResources().getColor(R.color.splash_background))
                        .negativeColor(context.getResources().getColor(R.color.search_med_back_divider))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                Utility.sendEventToAnalytics(LANDING_SCREEN, "Popup_Had_Delete_Reminder", "Yes", 0);
                                Utility.sendEventToAnalytics(CATEGORY, "Deleted Medicine", "" + name, 0);
                                ((LandingScreenActivity) activity).onDelete();
                                showSnackBar();

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                Utility.sendEventToAnalytics(LANDING_SCREEN, "Popup_Had_Delete_Reminder", "No", 0);
                                enableVisibility(viewHolderReminderDetails);

                            }
                        })
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                Utility.sendEventToAnalytics(LANDING_SCREEN, "Popup_Had_Delete_Reminder", "No", 0);
                                enableVisibility(viewHolderReminderDetails);
                            }
                        })
                        .build();


                materialDialog.show();
                String path = CONFIRM_DELETE_MESSAGE + name + " ?";
                TextView textViewContent = (TextView) materialDialog.getCustomView().findViewById(R.id.txt_had_medicine);
                textViewContent.setText(path + "");
            } catch (IndexOutOfBoundsException e) {
                Timber.e("error while deleting  medicine status : %s ", e.getMessage() + "");
            } finally {
                enableVisibility(viewHolderReminderDetails);
            }

        }
    }

    /**
     * Parses the page date and the stored current date as "dd-MM-yyyy". An earlier page date is
     * always valid. On the same date, the dose time and the present time are both parsed as "hh:mm
     * a" and the dose is valid once the present time is equal or later.
     */
    private boolean isValidEvent(String time) {

        String currentPagerDate = data.getDate();

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        try {
            Date pagerDate = sdf.parse(currentPagerDate);
            Date currentDate = sdf.parse(CURRENT_DATE);
            Timber.d("date parsing result for before is %s ", "" + sdf.parse(currentPagerDate).before(sdf.parse(CURRENT_DATE)));
            Timber.d("date parsing result for After is %s ", "" + sdf.parse(currentPagerDate).after(sdf.parse(CURRENT_DATE)));
            /** to check date is in past **/
            if (currentDate.after(pagerDate)) {
                Timber.d("detected date in past");
                return true;
            } else if (currentDate.equals(pagerDate)) {

                /** date is current date**/
                Timber.d("detected current date Comparing time ");
                // Both times parse onto the same base day, so only the clock time is compared.
                // Example: dose at 08:00 AM with the present time 09:15 AM is valid.
                SimpleDateFormat sdf_internal = new SimpleDateFormat("hh:mm a");
                pagerDate = sdf_internal.parse(time);

                currentDate = sdf_internal.parse(getCurrentTime());

                Timber.d("time parsing result for before is %s ", "" + currentDate.before(pagerDate));
                Timber.d("time parsing result for After is %s ", "" + currentDate.after(pagerDate));

                if ((currentDate.after(pagerDate) || currentDate.equals(pagerDate))) {
                    Timber.d("time Criteria satisfied ");
                    return true;
                }
                Timber.d("time Criteria didn't satisfy ");
                return false;
            }
        } catch (ParseException e) {
            Timber.d("date parse exception is %s ", e.getMessage() + "");
        }
        // Reached for a page date after the stored current date, and for any parse failure; both
        // count as not valid.
        return false;
    }

    private boolean isBeforeEvent() {
        String pagerDate = data.getDate();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        try {
            Date date1 = sdf.parse(pagerDate);
            Date date2 = sdf.parse(CURRENT_DATE);
            Timber.d("date parsing result for before is %s ", "" + sdf.parse(pagerDate).before(sdf.parse(CURRENT_DATE)));
            Timber.d("date parsing result for After is %s ", "" + sdf.parse(pagerDate).after(sdf.parse(CURRENT_DATE)));
            if (date2.after(date1)) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            Timber.d("date parse exception is %s ", e.getMessage() + "");
        }
        return false;
    }

    /**
     * Both strings must match "dd-MM-yyyy hh:mm a". Returns true only when time1 is strictly
     * earlier than time2; equal times or a parse failure give false.
     */
    private boolean isBefore(String time1, String time2) {
        try {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");

            Timber.d("time 1 is  %s ", "" + time1);
            Timber.d("time 2 is  %s ", "" + time2);
            Date date1 = sdf.parse(time1);
            Date date2 = sdf.parse(time2);
            Timber.d("current time  is %s ", "" + date1.getTime());
            Timber.d("reminder time  is  %s ", "" + date2.getTime());

            if (date1.before(date2)) {

                long mills = date2.getTime() - date1.getTime();

                Timber.d("reminder time is before the current time");
                return true;
            } else {
                Timber.d("reminder time is before the current time");
                return false;
            }
        } catch (ParseException e) {
            Timber.d("parse Exception is %s ", e.getMessage() + "");
        }
        return false;
    }


}
