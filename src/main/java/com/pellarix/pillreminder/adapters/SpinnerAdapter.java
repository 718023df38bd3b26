/*
 * Backs a spinner of SpinnerModels using one text layout for both the closed view and the
 * drop-down rows. Font size differs between the two: 16sp for drop-down and 14sp for closed by
 * default, both changeable through the setters. The background is white or the reminder background
 * colour, chosen at construction. Each call inflates a new view instead of reusing convertView,
 * and the arrow image is hidden in both views.
 */
package com.pellarix.pillreminder.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.models.SpinnerModels;
import com.pellarix.pillreminder.widget.TextViewFont;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<SpinnerModels> {

    private Context context;
    private ArrayList<SpinnerModels> data;
    private int selectedPosition = 0;
    private boolean whiteBackground = false;
    private int fontSizeForDropDown = 16;
    private int fontSizeForNormal = 14;
    /**
     * Left padding in pixels, applied only to the closed view; the four-argument constructor
     * leaves it at 0.
     */
    int paddingLeft = 0;

    public SpinnerAdapter(Context context, ArrayList<SpinnerModels> data, int selectedPosition, boolean whiteBackground) {
        super(context, R.layout.layout_spinner_text_normal, data);
        this.context = context;
        this.data = data;
        this.selectedPosition = selectedPosition;
        this.whiteBackground = whiteBackground;

    }

    public SpinnerAdapter(Context context, ArrayList<SpinnerModels> data, int selectedPosition, boolean whiteBackground, int paddingLeft) {
        super(context, R.layout.layout_spinner_text_normal, data);
        this.context = context;
        this.data = data;
        this.selectedPosition = selectedPosition;
        this.whiteBackground = whiteBackground;
        this.paddingLeft = paddingLeft;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomViewForDropDown(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomViewForDropDown(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final SpinnerModels spinnerModel = data.get(position);
        // convertView is ignored, so every drop-down row is a newly inflated view.
        View view = layoutInflater.inflate(R.layout.layout_spinner_text_normal, null, false);

        TextViewFont textViewFont = (TextViewFont) view.findViewById(R.id.txt_spinner_text);
        textViewFont.setText(spinnerModel.getText());
        textViewFont.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeForDropDown);

        if (whiteBackground) {
            textViewFont.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            textViewFont.setBackgroundColor(context.getResources().getColor(R.color.reminder_background));
        }

        // Both branches hide the arrow, so drop-down rows never show it whatever isActivated
        // returns.
        ImageView imageView = (ImageView) view.findViewById(R.id.img_spinner_arrow);
        if (spinnerModel.isActivated()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        return view;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_spinner_text_normal, null, false);

        TextViewFont textViewFont = (TextViewFont) view.findViewById(R.id.txt_spinner_text);

        // A position past the end falls back to the first item's text. An empty list still throws
        // from data.get(0).
        try {
            SpinnerModels spinnerModel = data.get(position);
            textViewFont.setText(spinnerModel.getText());
        } catch (IndexOutOfBoundsException e) {

            textViewFont.setText(data.get(0).getText());
        }

        textViewFont.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeForNormal);

        if (whiteBackground) {
            textViewFont.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            textViewFont.setBackgroundColor(context.getResources().getColor(R.color.reminder_background));
        }
        // Only the left side is padded; top, right and bottom are set to 0, replacing any padding
        // the layout defines.
        textViewFont.setPadding(paddingLeft, 0, 0, 0);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_spinner_arrow);
        imageView.setVisibility(View.GONE);

        return view;
    }

    public int getFontSizeForDropDown() {
        return fontSizeForDropDown;
    }

    /**
     * Takes effect on views built after the call, since each getView inflates a new view.
     */
    public void setFontSizeForDropDown(int fontSizeForDropDown) {
        this.fontSizeForDropDown = fontSizeForDropDown;
    }

    public int getFontSizeForNormal() {
        return fontSizeForNormal;
    }

    public void setFontSizeForNormal(int fontSizeForNormal) {
        this.fontSizeForNormal = fontSizeForNormal;
    }

    private class ViewHolder {
        TextViewFont textViewFont;
        ImageView ImageView;
    }
}
