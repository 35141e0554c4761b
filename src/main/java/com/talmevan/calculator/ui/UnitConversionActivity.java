/*
 * Converts a number between units of one category, chosen by the launching intent. onCreate reads
 * the category (Length when absent), builds a label-to-factor map for it, and gives the map's keys
 * to two spinners that share one adapter. Edits to the input field and any spinner selection both
 * call convert. convert parses the input, applies either temperature formulas or a ratio of
 * factors, and writes trimResult's text into the output field. The isUpdating flag is shared by
 * every caller of convert and allows only one pass at a time.
 */
package com.talmevan.calculator.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talmevan.calculator.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class UnitConversionActivity extends AppCompatActivity {

    private String category;
    private EditText etFrom, etTo;
    private Spinner spinnerFrom, spinnerTo;
    /**
     * Labels keep insertion order; each value is the size of one such unit measured in the unit
     * stored as 1.0 (Meter for Length).
     */
    private Map<String, Double> unitFactors;
    /**
     * Re-entry guard for convert: set at the start of a pass and cleared after its try/catch.
     */
    private boolean isUpdating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_conversion);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The "category" extra must match a case in getFactorsFor; an unknown value gets the
        // single placeholder unit.
        category = getIntent().getStringExtra("category");
        if (category == null) category = "Length";
        // getSupportActionBar returns the toolbar installed just above, so this call must stay
        // after setSupportActionBar.
        getSupportActionBar().setTitle(category);

        etFrom = findViewById(R.id.etFrom);
        etTo = findViewById(R.id.etTo);
        spinnerFrom = findViewById(R.id.spinnerFrom);
        spinnerTo = findViewById(R.id.spinnerTo);

        unitFactors = getFactorsFor(category);

        // Because the map is a LinkedHashMap, spinner position 0 is the first unit put for the
        // category.
        String[] units = unitFactors.keySet().toArray(new String[0]);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, units);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFrom.setAdapter(adapter);
        spinnerTo.setAdapter(adapter);
        // Starts with two different units, e.g. Millimeter to Centimeter for Length; a one-unit
        // category leaves both spinners on position 0.
        if (units.length > 1) spinnerTo.setSelection(1);

        // Set before the watcher is attached, so this line triggers no conversion by itself.
        etFrom.setText("1");

        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Only etFrom is watched, so writing etTo inside convert does not call convert again.
            public void afterTextChanged(Editable s) { convert(); }
        };
        etFrom.addTextChangedListener(watcher);

        // One listener serves both spinners: changing either unit recomputes from the current
        // input.
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { convert(); }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        };
        spinnerFrom.setOnItemSelectedListener(listener);
        spinnerTo.setOnItemSelectedListener(listener);
    }

    private void convert() {
        if (isUpdating) return;
        isUpdating = true;
        try {
            // Empty or non-numeric text throws NumberFormatException, which the catch below turns
            // into an empty output.
            double value = Double.parseDouble(etFrom.getText().toString());
            String from = (String) spinnerFrom.getSelectedItem();
            String to = (String) spinnerTo.getSelectedItem();

            // Example: 5 Kilometer to Foot is 5 * 1000 / 0.3048, about 16404.199475.
            double result;
            // Temperature factors are all 1.0 placeholders; its offsets need formulas, so it skips
            // the ratio.
            if (category.equals("Temperature")) {
                result = convertTemperature(value, from, to);
            } else {
                // convert through base unit (each unit stored as multiple of base)
                result = value * unitFactors.get(from) / unitFactors.get(to);
            }
            etTo.setText(trimResult(result));
        } catch (Exception e) {
            // Any failure, including a parse error or a label missing from unitFactors, clears the
            // output instead of leaving a stale result.
            etTo.setText("");
        }
        // Cleared after the catch, so a failed pass does not block later ones.
        isUpdating = false;
    }

    /**
     * Whole values print without decimals; other values get six decimals, then trailing zeros and
     * any dangling separator are removed. Example: 2.54 formats as 2.540000 and ends as 2.54; a
     * value that prints as 12.000000 becomes 12. and then 12.
     */
    private String trimResult(double v) {
        // Past the long range (and at infinity) the cast would saturate, so %.6f is used there.
        if (v == Math.floor(v) && Math.abs(v) < Long.MAX_VALUE) {
            return String.valueOf((long) v);
        }
        // String.format uses the default locale, which is why a comma separator is also stripped
        // below.
        String s = String.format("%.6f", v);
        // remove trailing zeros
        s = s.replaceAll("0+$", "");
        s = s.replaceAll("[.,]$", "");   // the default locale may use a decimal comma
        return s;
    }

    /**
     * Each factor is one unit's size in the category's 1.0 unit. Temperature entries only supply
     * spinner labels, and an unrecognized category gets a single "Unit".
     */
    private Map<String, Double> getFactorsFor(String category) {
        Map<String, Double> m = new LinkedHashMap<>();
        switch (category) {
            case "Length":
                m.put("Millimeter (mm)", 0.001);
                m.put("Centimeter (cm)", 0.01);
                m.put("Meter (m)", 1.0);
                m.put("Kilometer (km)", 1000.0);
                m.put("Inch (in)", 0.0254);
                m.put("Foot (ft)", 0.3048);
                m.put("Mile (mi)", 1609.34);
                break;
            case "Area":
                m.put("Sq. Meter (m²)", 1.0);
                m.put("Sq. Kilometer (km²)", 1e6);
                m.put("Sq. Foot (ft²)", 0.092903);
                m.put("Acre", 4046.86);
                m.put("Hectare", 10000.0);
                break;
            case "Volume":
                m.put("Milliliter (mL)", 0.001);
                m.put("Liter (L)", 1.0);
                m.put("Cubic Meter (m³)", 1000.0);
                m.put("Gallon (US)", 3.78541);
                m.put("Cup", 0.24);
                break;
            case "Speed":
                m.put("m/s", 1.0);
                m.put("km/h", 0.277778);
                m.put("mph", 0.44704);
                m.put("knot", 0.514444);
                break;
            case "Weight":
                m.put("Milligram (mg)", 0.001);
                m.put("Gram (g)", 1.0);
                m.put("Kilogram (kg)", 1000.0);
                m.put("Pound (lb)", 453.592);
                m.put("Ounce (oz)", 28.3495);
                break;
            case "Temperature":
                m.put("Celsius (°C)", 1.0);
                m.put("Fahrenheit (°F)", 1.0);
                m.put("Kelvin (K)", 1.0);
                break;
            case "Power":
                m.put("Watt (W)", 1.0);
                m.put("Kilowatt (kW)", 1000.0);
                m.put("Horsepower (hp)", 745.7);
                break;
            case "Pressure":
                m.put("Pascal (Pa)", 1.0);
                m.put("kPa", 1000.0);
                m.put("Bar", 100000.0);
                m.put("PSI", 6894.76);
                m.put("Atm", 101325.0);
                break;
            default:
                m.put("Unit", 1.0);
        }
        return m;
    }

    /**
     * Goes through Celsius: source to Celsius, then Celsius to target. Labels are matched by
     * prefix, and anything not starting with Celsius or Fahrenheit counts as Kelvin. Example: 212
     * °F gives (212 - 32) * 5 / 9 = 100 °C, and Kelvin gives 373.15.
     */
    private double convertTemperature(double value, String from, String to) {
        double c;
        if (from.startsWith("Celsius")) c = value;
        else if (from.startsWith("Fahrenheit")) c = (value - 32) * 5.0 / 9.0;
        else c = value - 273.15; // Kelvin

        if (to.startsWith("Celsius")) return c;
        if (to.startsWith("Fahrenheit")) return c * 9.0 / 5.0 + 32;
        return c + 273.15; // Kelvin
    }
}
