/*
 * Shows the unit category cards and opens UnitConversionActivity for the one tapped. Each card id
 * is paired with a category string, which travels as the "category" intent extra and must match a
 * case in that activity's factor table.
 */
package com.talmevan.calculator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talmevan.calculator.R;

public class UnitConverterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unit_converter, container, false);
        setClick(v, R.id.catLength, "Length");
        setClick(v, R.id.catArea, "Area");
        setClick(v, R.id.catVolume, "Volume");
        setClick(v, R.id.catSpeed, "Speed");
        setClick(v, R.id.catWeight, "Weight");
        setClick(v, R.id.catTemperature, "Temperature");
        setClick(v, R.id.catPower, "Power");
        setClick(v, R.id.catPressure, "Pressure");
        return v;
    }

    /**
     * cardId must exist in the inflated layout, since the listener is attached without a null
     * check.
     */
    private void setClick(View root, int cardId, String category) {
        View card = root.findViewById(cardId);
        card.setOnClickListener(v -> {
            // getActivity() is read when the card is clicked, not when the listener is created.
            Intent intent = new Intent(getActivity(), UnitConversionActivity.class);
            intent.putExtra("category", category);
            startActivity(intent);
        });
    }
}
