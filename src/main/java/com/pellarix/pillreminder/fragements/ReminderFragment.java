/*
 * Shows one page of the reminder list: the page at a stored position in the application's shared
 * list of date models. Each page has a date header, arrow buttons to the neighbouring pages and a
 * one-time missed-doses popup. newInstance packs the position into the arguments, onCreate reads
 * it back and captures the current date, and onCreateView builds the list, header and popup from
 * that position. The host activity gets scroll-state and arrow-click callbacks through casts, so
 * it must implement ScrollListener and be a LandingScreenActivity. A saved preference flag, shared
 * by all pages, keeps the popup hidden once the user has acknowledged it.
 */
package com.pellarix.pillreminder.fragements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.activities.LandingScreenActivity;
import com.pellarix.pillreminder.adapters.ReminderAdapter;
import com.pellarix.pillreminder.utils.Utility;
import com.pellarix.pillreminder.widget.TextViewFont;

import timber.log.Timber;

public class ReminderFragment extends Fragment {

    /**
     * Host captured in onAttach; the scroll listener and arrow handler both cast it, so onAttach
     * must have run before any scroll or click event arrives.
     */
    private Activity activity = null;
    private int mPosition;
    private BaseApplication baseApplication = null;
    /**
     * Static, so every page shares it. Each onCreateView that gets past the index lookup
     * overwrites it with that page's adapter, while a page that takes the restart path leaves the
     * previous value in place.
     */
    public static ReminderAdapter reminderAdapter = null;
    private RelativeLayout relativeLayoutMissedDosesPopup = null;
    private TextViewFont textViewOk = null;
    private String currentDate = null;

    /**
     * Callback contract for arrow taps; LEFT_ARROW and RIGHT_ARROW are its declared id values.
     */
    public interface InterfaceArrowClick {
        int LEFT_ARROW = 1, RIGHT_ARROW = 2;

        void onArrowClick(int id);
    }

    /**
     * Callback the host implements to learn whether the list has settled; RecyclerView's own
     * scroll states are folded into these two values.
     */
    public interface ScrollListener {
        int SCROLL_STATE_IDLE = 1, SCROLL_STATE_NOT_IDLE = 2;

        void onScrollStateChange(int scrollState);
    }

    /**
     * Create a new instance of ReminderFragment, providing the position
     * as an argument.
     */
    public static ReminderFragment newInstance(int num) {
        ReminderFragment f = new ReminderFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        // The key "position" must match the one read back in onCreate.
        args.putInt("position", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to page 0 when the argument is absent.
        mPosition = getArguments().getInt("position", 0);
        baseApplication = BaseApplication.getInstance();
        // Read once per fragment, so the "today" checks below compare against the date when the
        // fragment was created, not when its view is rebuilt.
        currentDate = Utility.getCurrentDate();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reminder_data, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_ac_landing_screen_data);
        recyclerView.setHasFixedSize(true);
        // the host hides its add button while the list scrolls
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Only RecyclerView's IDLE maps to SCROLL_STATE_IDLE; dragging and settling both
            // report SCROLL_STATE_NOT_IDLE.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                ((ScrollListener) activity).onScrollStateChange(newState == RecyclerView.SCROLL_STATE_IDLE
                        ? ScrollListener.SCROLL_STATE_IDLE : ScrollListener.SCROLL_STATE_NOT_IDLE);
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.string_pref_setting_title), Context.MODE_PRIVATE);

        // Size setting handed to the adapter; it is 0 when it was never saved.
        int layoutSize = sharedPreferences.getInt("layout_size", 0);

        // If the shared list has no entry at mPosition, get throws. The catch then relaunches
        // LandingScreenActivity in a cleared task and returns the bare layout, with no adapter,
        // header text, arrow listeners or popup handling.
        try {
            reminderAdapter = new ReminderAdapter(getActivity(), getActivity().
                    getApplicationContext(), BaseApplication.getInstance().getLandingScreenDateModelArrayList().get(mPosition), mPosition,
                    layoutSize);
        } catch (IndexOutOfBoundsException e) {
            Timber.d("Error in setting fragment, restarting application");
            Intent activityIntent = new Intent(getActivity(), LandingScreenActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(activityIntent);

            return view;

        }
        recyclerView.setAdapter(reminderAdapter);

        TextViewFont textViewDay = (TextViewFont) view.findViewById(R.id.txt_ac_landing_sc_day);
        TextViewFont textViewMonth = (TextViewFont) view.findViewById(R.id.txt_ac_landing_sc_month);
        MaterialRippleLayout imageViewLeftArrow = (MaterialRippleLayout) view.findViewById(R.id.ripple_left_arrow);
        MaterialRippleLayout imageViewRightArrow = (MaterialRippleLayout) view.findViewById(R.id.ripple_right_arrow);

        //set click listener
        imageViewLeftArrow.setOnClickListener(new EventHandler(R.id.ripple_left_arrow));
        imageViewRightArrow.setOnClickListener(new EventHandler(R.id.ripple_right_arrow));

        // The last page hides the right arrow and page 0 hides the left one; when there is a
        // single page, both are hidden.
        if (mPosition == BaseApplication.getInstance().getLandingScreenDateModelArrayList().size() - 1)
            imageViewRightArrow.setVisibility(View.GONE);

        if (mPosition == 0)
            imageViewLeftArrow.setVisibility(View.GONE);

        textViewMonth.setText(Utility.getReminderHeaderDate((BaseApplication.getInstance().getLandingScreenDateModelArrayList().get(mPosition).getDate())));
        textViewDay.setText(Utility.getDayOfWeek(BaseApplication.getInstance().getLandingScreenDateModelArrayList().get(mPosition).getDate(), currentDate).toUpperCase());

        // Widths are in pixels: on a 1080-pixel-wide display the month gets 540 and the day 505.
        textViewMonth.getLayoutParams().width = baseApplication.getDisplayWidth() / 2;
        textViewDay.getLayoutParams().width = baseApplication.getDisplayWidth() / 2 - 35;

        /****************MISSED DOSES POPUP*************************/

        SharedPreferences sharedPreferencesMDP = getActivity().getSharedPreferences(getResources().getString(R.string.string_pref_setting_title), Context.MODE_PRIVATE);

        // The OK button below sets this to true; it defaults to false, so the popup counts as
        // unseen until acknowledged.
        boolean onceShown = sharedPreferencesMDP.getBoolean(getResources().getString(R.string.string_pref_setting_show_popup), false);

        // The popup stays visible only when it has never been acknowledged, missed-dose data
        // exists and this page's date resolves to "today" (compared ignoring case); each other
        // case hides it.
        relativeLayoutMissedDosesPopup = (RelativeLayout) view.findViewById(R.id.rel_missed_doses_popup);

        textViewOk = (TextViewFont) view.findViewById(R.id.txt_missed_doses_text_ok);

        //hide missed doses popup if it is already clicked
        if (onceShown)
            relativeLayoutMissedDosesPopup.setVisibility(View.GONE);
            //if missed doses data is not available, hide popup
        else if (baseApplication.getMissedDosesData().size() == 0)
            relativeLayoutMissedDosesPopup.setVisibility(View.GONE);
            //if day is not today, hide popup
        else if (!Utility.getDayOfWeek(BaseApplication.getInstance().getLandingScreenDateModelArrayList().get(mPosition).getDate(), currentDate).equalsIgnoreCase("today"))
            relativeLayoutMissedDosesPopup.setVisibility(View.GONE);
        else {
            // Only the visible case gets a listener, so the OK button does nothing on pages where
            // the popup is hidden.
            textViewOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.string_pref_setting_title), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(getResources().getString(R.string.string_pref_setting_show_popup), true);
                    // commit writes synchronously, so the flag is already stored when the popup
                    // hides, and any page built afterwards reads true.
                    editor.commit();
                    relativeLayoutMissedDosesPopup.setVisibility(View.GONE);
                }
            });
        }
        /***************************************************/

        return view;
    }

    /**
     * Turns a click into a call to the host's onArrowClick with the neighbouring page index, not
     * with the LEFT_ARROW/RIGHT_ARROW constants; on page 3 the left arrow passes 2 and the right
     * arrow passes 4.
     */
    private class EventHandler implements View.OnClickListener {

        int mId;

        public EventHandler(int id) {
            mId = id;
        }

        @Override
        public void onClick(View v) {
            switch (mId) {
                case R.id.ripple_left_arrow:
                    ((LandingScreenActivity) activity).onArrowClick(mPosition - 1);
                    break;
                case R.id.ripple_right_arrow:
                    ((LandingScreenActivity) activity).onArrowClick(mPosition + 1);
                    break;
                default:
                    break;
            }


        }
    }
}
