/*
 * Lists the reminder times being set in SetReminderActivity, each row with edit and remove ripple
 * buttons. Edit passes the row's position to the activity's onEdit. Remove deletes the time from
 * the shared list, refreshes the list and toggles a divider in the activity, then calls
 * onRemoveEverything once no times are left. The context must be a SetReminderActivity, since
 * click handling casts it to that type.
 */
package com.pellarix.pillreminder.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.activities.SetReminderActivity;
import com.pellarix.pillreminder.widget.TextViewFont;

import java.util.ArrayList;

import timber.log.Timber;

public class SetReminderTimingAdapter extends ArrayAdapter<String> {

    private LayoutInflater layoutInflater = null;
    private Context context = null;
    private int mResourceId = 0;
    private ArrayList<String> data = null;
    private BaseApplication baseApplication = null;


    public SetReminderTimingAdapter(Context context, int resource,

                                    ArrayList<String> data) {
        super(context, resource, data);

        this.mResourceId = resource;
        this.context = context;
        // data is the same list given to the ArrayAdapter superclass, so removing from it also
        // changes the adapter's count.
        this.data = data;

        this.baseApplication = BaseApplication.getInstance();
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String time = data.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(mResourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.textViewTime = (TextViewFont) convertView
                    .findViewById(R.id.txt_reminder_list_time);
            viewHolder.imageViewDelete=(ImageView)convertView.findViewById(R.id.img_reminder_list_close);
            viewHolder.removeMaterialRippleLayout=(MaterialRippleLayout)convertView.findViewById(R.id.ripple_txt_ac_set_reminder_cancel);
            viewHolder.editMaterialRippleLayout=(MaterialRippleLayout)convertView.findViewById(R.id.ripple_txt_ac_set_reminder_edit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.textViewTime.setTypeface(baseApplication.getTypefaceRobotoRegular());
        // Fresh listeners are attached on every bind so each captures this bind's position,
        // including on recycled rows.
        viewHolder.removeMaterialRippleLayout.setOnClickListener(new HandleOnClickListener(R.id.ripple_txt_ac_set_reminder_cancel, position));
        viewHolder.editMaterialRippleLayout.setOnClickListener(new HandleOnClickListener(R.id.ripple_txt_ac_set_reminder_edit, position));
        viewHolder.textViewTime.setText("" + time);

        return convertView;
    }

    private class ViewHolder {
        private TextViewFont textViewTime;
        private ImageView imageViewDelete;
        private MaterialRippleLayout removeMaterialRippleLayout;
        private MaterialRippleLayout editMaterialRippleLayout;
    }

    /**
     * Dispatches a click by the id of the ripple view it was built for, using the position
     * captured at bind time.
     */
    private class HandleOnClickListener implements View.OnClickListener {

        private int mId;
        private int mPosition;

        public HandleOnClickListener(int mId, int position) {
            this.mId = mId;
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {

            switch (mId) {

                // The activity decides how to edit; the adapter only forwards the position. An
                // out-of-range position is ignored.
                case R.id.ripple_txt_ac_set_reminder_edit: {
                    try {
                        Timber.d("Editing Reminder  data in Adapter");
                        Timber.d("position edit is %d ", mPosition);
                        Timber.d("time to edit is %s ", data.get(mPosition));

                        ((SetReminderActivity) context).onEdit(mPosition);
                    } catch (IndexOutOfBoundsException e) {

                    }

                }
                break;
                case R.id.ripple_txt_ac_set_reminder_cancel: {

                    try {
                        // The row is removed from the shared list before notifying, so the list
                        // redraws without it. An out-of-range position is ignored.
                        data.remove(mPosition);

                        notifyAdapter();
                        // Once the last time is removed, the activity is told so it can react to
                        // an empty reminder list.
                        if (data.size() == 0) {
                            ((SetReminderActivity) context).onRemoveEverything();
                        }

                    } catch (IndexOutOfBoundsException e) {
                    }
                }
                break;
                default:

                    break;
            }
        }
    }

    /**
     * Declares the two callbacks click handling invokes. Those calls go through a cast to
     * SetReminderActivity, not through this interface.
     */
    public interface EditReminderHandler {
        public void onEdit(final int position);

        public void onRemoveEverything();
    }

    /**
     * Refreshes the list, then shows the activity's frequency divider only while at least one time
     * remains. The context must be an Activity containing that view id.
     */
    private void notifyAdapter() {
        notifyDataSetChanged();
        if (data.size() > 0) {
            ((Activity) context).findViewById(R.id.view_ac_set_reminder_frequency_divider).setVisibility(View.VISIBLE);
        } else {
            ((Activity) context).findViewById(R.id.view_ac_set_reminder_frequency_divider).setVisibility(View.GONE);
        }
    }
}
