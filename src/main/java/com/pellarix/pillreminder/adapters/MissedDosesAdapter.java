/*
 * Shows missed doses grouped by medicine. Each row is either a dose row or a "more" row that
 * stands for the hidden doses of a group with more than three. Row kind and title visibility come
 * from two static lists on MissedMedicineActivity. expandPosition holds, per medicine index, the
 * list position of that group's more row, or -1 once the group is expanded. startPosition holds
 * each group's first row. Clicking a more row marks its group expanded and calls createMissedData.
 * That method rebuilds this adapter's list and both position lists from the BaseApplication
 * missed-doses map.
 */
package com.pellarix.pillreminder.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.activities.MissedMedicineActivity;
import com.pellarix.pillreminder.models.MissedDosesModel;
import com.pellarix.pillreminder.utils.Utility;
import com.pellarix.pillreminder.widget.TextViewFont;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import timber.log.Timber;

public class MissedDosesAdapter extends BaseAdapter {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_MORE_DOSES = 1;
    /**
     * Number of row layouts, so getItemViewType must only return TYPE_NORMAL or TYPE_MORE_DOSES.
     * It also keeps recycled views paired with the layout they were inflated from.
     */
    private static final int VIEW_TYPE = 2;
    private LayoutInflater layoutInflater;
    private ArrayList<MissedDosesModel> data;
    private BaseApplication baseApplication = BaseApplication.getInstance();
    private Context context;

    public MissedDosesAdapter(Context context, ArrayList<MissedDosesModel> data) {
        this.context = context;
        this.data = data;

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // A position found here is a group's more row. Expanded groups hold -1, which matches no
        // position, so they get no such row.
        if (MissedMedicineActivity.expandPosition.contains(position)) {
            return TYPE_MORE_DOSES;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View initNormalView(View convertView, ViewHolder viewHolder) {

        viewHolder.textViewDate = (TextViewFont) convertView.findViewById(R.id.txt_missed_doeses_date);
        viewHolder.textViewTime = (TextViewFont) convertView.findViewById(R.id.txt_missed_doeses_time);
        viewHolder.textViewTitle = (TextViewFont) convertView.findViewById(R.id.txt_missed_doeses_title);
        return convertView;

    }

    private void setUpNormalView(ViewHolder viewHolder, int position) {

        viewHolder.textViewTitle.setText(data.get(position).getName());
        viewHolder.isExpanded = (data.get(position).isExpanded());
        // Date and time are written only when both are present. getDate turns the stored day into
        // a labelled form and getTime prefixes "at ".
        if (data.get(position).getDate() != null && data.get(position).getTime() != null) {
            viewHolder.textViewTime.setText(getTime(data.get(position).getTime()));
            viewHolder.textViewDate.setText(getDate(data.get(position).getDate()));
            viewHolder.textViewDate.setVisibility(View.VISIBLE);
            viewHolder.textViewTime.setVisibility(View.VISIBLE);
        }
        Timber.d("start positions are %s", "" + MissedMedicineActivity.startPosition);
        Timber.d("expand positions are %s", "" + MissedMedicineActivity.expandPosition);
        Timber.d("position to check is %s", "" + position);

        // Only the first row of each medicine group shows the medicine name, so a group's doses
        // read as one block under one title.
        if (!MissedMedicineActivity.startPosition.contains(position)) {
            viewHolder.textViewTitle.setVisibility(View.GONE);
        } else {
            viewHolder.textViewTitle.setVisibility(View.VISIBLE);
        }
    }

    private View setUpMoreOptionsView(View convertView, ViewHolder viewHolder, final int position) {

        viewHolder.textViewTime.setText("");
        // A more row shows its model's time value as its label.
        viewHolder.textViewTime.setText(data.get(position).getTime());
        viewHolder.moreOptions = (RelativeLayout) convertView.findViewById(R.id.rel_missed_doses_more_options);
        // The listener captures this bind's position and is replaced on every bind, so a recycled
        // view never acts on an old position.
        viewHolder.moreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("setting on click isExpanded %s", "" + data.get(position).isExpanded());
                // The list index i is the medicine's group index and the value is its more row's
                // position. Setting it to -1 expands that group on the rebuild below.
                for (int i = 0; i < MissedMedicineActivity.expandPosition.size(); i++) {

                    if (MissedMedicineActivity.expandPosition.get(i) == position) {
                        Timber.d("changed expand position for medicine number %d ", i);
                        MissedMedicineActivity.expandPosition.set(i, -1);
                        break;
                    }
                }

                createMissedData();
            }
        });
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        Log.d("getView " + position + " ", convertView + " type = " + type);
        ViewHolder viewHolder;

        // The holder is filled to match the layout inflated for this type. Because there are two
        // view types, a recycled convertView always carries a holder of the same kind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (type == TYPE_NORMAL) {
                convertView = layoutInflater.inflate(R.layout.layout_missed_doses_items, null);
                convertView = initNormalView(convertView, viewHolder);

            } else {
                // The more layout only has the label view, so textViewTime is reused as that label
                // and the other holder fields stay null.
                convertView = layoutInflater.inflate(R.layout.layout_missed_doses_items_more, null);
                viewHolder.textViewTime = (TextViewFont) convertView.findViewById(R.id.txt_missed_doeses_more);

            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (type == TYPE_NORMAL) {
            setUpNormalView(viewHolder, position);
        } else {
            convertView = setUpMoreOptionsView(convertView, viewHolder, position);
        }
        return convertView;
    }

    /**
     * Rebuilds data from a map of medicine name to "date;time" strings. medicineNameCount starts
     * at -1 so the first medicine is group 0. Both static lists are written with set(), so they
     * must already hold an entry for every group index. A missing entry throws
     * IndexOutOfBoundsException, which is caught per dose, and that dose is skipped.
     */
    private void createMissedData() {
        int medicineNameCount = -1;
        int totalMissed = 0;

        data.clear();
        notifyDataSetChanged();
        for (String name : baseApplication.getMissedDosesData().keySet()) {
            ArrayList<String> timeList = baseApplication.getMissedDosesData().get(name);
            medicineNameCount += 1;
            for (int i = 0; i < timeList.size(); i++) {
                // Splits at the first ';' into date and time. An entry without ';' makes
                // substring(0, -1) throw StringIndexOutOfBoundsException, which the catch below
                // absorbs.
                String date = timeList.get(i).substring(0, timeList.get(i).indexOf(";"));
                String time = timeList.get(i).substring(timeList.get(i).indexOf(";") + 1);

                Timber.d("before parsing data is %s", timeList.get(i));
                Timber.d("date is %s", date);
                Timber.d("time is %s", time);

                try {

                    MissedDosesModel missedDosesModel = new MissedDosesModel(name, date, time, true);

                    if (i == 0) {

                        // Both branches store the current list size, which is 0 for the first
                        // group since data was just cleared.
                        if (totalMissed == 0) {
                            MissedMedicineActivity.startPosition.set(medicineNameCount, 0);
                        } else {
                            MissedMedicineActivity.startPosition.set(medicineNameCount, data.size());
                        }
                        missedDosesModel.setFirst(true);


                    } else {
                        missedDosesModel.setFirst(false);
                    }

                    // On a group's fourth dose, an expanded group stays at -1. Otherwise the next
                    // free list index is reserved for the more row. Example: a first group of 5
                    // doses, collapsed, adds doses at 0 to 2 and stores 3. Doses 3 and 4 are not
                    // added, and at i == 4 the row "2 more " lands at index 3.
                    if (i == 3 && MissedMedicineActivity.expandPosition.get(medicineNameCount) == -1) {

                        MissedMedicineActivity.expandPosition.set(medicineNameCount, -1);
                    } else if (i == 3) {
                        MissedMedicineActivity.expandPosition.set(medicineNameCount, data.size());
                    }

                    totalMissed += 1;

                    // The first three doses are always added. Later ones are added only when the
                    // group is expanded.
                    if (i < 3 || MissedMedicineActivity.expandPosition.get(medicineNameCount) == -1) {
                        data.add(missedDosesModel);
                    }
                    // The more row is added once, after the group's last dose, with the count of
                    // hidden doses (size minus 3).
                    if (i >= 3 && i == timeList.size() - 1 && MissedMedicineActivity.expandPosition.get(medicineNameCount) != -1) {
                        MissedDosesModel missedDosesModel1 = new MissedDosesModel(name, (timeList.size() - 3) + " more ", false);
                        data.add(missedDosesModel1);
                    }

                } catch (IndexOutOfBoundsException ex) {
                    Timber.d("error while expanding missed doses list , message is %s ", "" + ex.getMessage());
                }
            }

        }

        notifyDataSetChanged();
    }

    private String getDate(String date) {

        // Parses a dd-MM-yyyy string and builds "weekday, day month:" using Utility's names and
        // day formatting. A string that fails to parse yields an empty string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        String finalDate = "";
        try {

            calendar.setTime(simpleDateFormat.parse(date));
            String dayOfWeek = Utility.getDayValue(calendar.get(Calendar.DAY_OF_WEEK), true);
            int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
            String monthValue = Utility.getMonthValue(calendar.get(Calendar.MONTH), true);
            String monthDayFormatted = Utility.formatMonthDay(monthDay);

            finalDate = dayOfWeek + ", " + monthDayFormatted + " " + monthValue + ":";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalDate;
    }

    private String getTime(String time) {

        return "at " + time;
    }

    private class ViewHolder {
        private TextViewFont textViewTitle, textViewTime, textViewDate;
        private RelativeLayout moreOptions;
        private boolean isExpanded = true;
        private boolean isFirst = false;

    }


}
