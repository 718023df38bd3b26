/*
 * Renders medicine search results as one text row each, reusing rows through a ViewHolder tag.
 * Each row shows the medicine name, cut short when long, and the power in parentheses when power
 * is nonzero. Every bind also applies the Roboto regular typeface from BaseApplication.
 */
package com.pellarix.pillreminder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.models.MedicineModel;
import com.pellarix.pillreminder.widget.TextViewFont;

import java.util.ArrayList;

public class SearchMedicineAdapter extends ArrayAdapter<MedicineModel> {


    private LayoutInflater layoutInflater = null;
    private Context context = null;
    private int mResourceId = 0;
    private ArrayList<MedicineModel> medicineModels = null;
    private BaseApplication baseApplication = null;

    public SearchMedicineAdapter(Context context, int resource, ArrayList<MedicineModel>
            data) {
        super(context, resource, data);

        this.mResourceId = resource;

        // getView reads medicineModels, which is never null after this.
        if (data != null) {
            medicineModels = data;
        } else {
            medicineModels = new ArrayList<MedicineModel>();
        }
        baseApplication = BaseApplication.getInstance();

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedicineModel medicineModel = medicineModels.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(mResourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.textViewFont = (TextViewFont) convertView.findViewById(R.id.txt_medicine_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Names longer than 45 characters are cut so the row stays short. With a power they are
        // cut to 42 characters plus "... ( power )"; without one, to 45 characters plus "...".
        // Example: a 50-character name with power 500 shows its first 42 characters then "... (
        // 500 )".
        if (medicineModel.getPower() != 0) {
            if (medicineModel.getName().length() > 45) {
                viewHolder.textViewFont.setText(medicineModel.getName().substring(0, 42) + "... ( " + medicineModel.getPower() + " )");
            } else {
                viewHolder.textViewFont.setText(medicineModel.getName() + " ( " + medicineModel.getPower() + " )");
            }
        } else {
            if (medicineModel.getName().length() > 45) {
                viewHolder.textViewFont.setText(medicineModel.getName().substring(0, 45) + "...");
            } else {
                viewHolder.textViewFont.setText("" + medicineModel.getName());
            }
        }
        viewHolder.textViewFont.setTypeface(baseApplication.getTypefaceRobotoRegular());

        return convertView;
    }


    private class ViewHolder {
        TextViewFont textViewFont;
    }


}
