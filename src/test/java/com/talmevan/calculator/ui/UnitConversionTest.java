/*
 * Checks that UnitConverterFragment's temperature card launches UnitConversionActivity and that
 * the activity converts values. open() starts the activity with the "category" extra. convert()
 * picks the from and to spinner positions, types into etFrom and reads etTo straight away, so the
 * result must be computed synchronously when the text changes. Spinner arguments are positions in
 * the chosen category's unit list.
 */
package com.talmevan.calculator.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.talmevan.calculator.R;
import com.talmevan.calculator.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: UnitConverterFragment's category cards open UnitConversionActivity, which converts. */
@RunWith(RobolectricTestRunner.class)
public class UnitConversionTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    private static UnitConversionActivity open(String category) {
        Intent intent = new Intent().putExtra("category", category);
        return Robolectric.buildActivity(UnitConversionActivity.class, intent).setup().get();
    }

    /**
     * The spinners are set before the text, so the conversion triggered by the text change uses
     * the chosen units.
     */
    private static String convert(UnitConversionActivity a, int from, int to, String value) {
        ((Spinner) a.findViewById(R.id.spinnerFrom)).setSelection(from);
        ((Spinner) a.findViewById(R.id.spinnerTo)).setSelection(to);
        ((EditText) a.findViewById(R.id.etFrom)).setText(value);
        return ((EditText) a.findViewById(R.id.etTo)).getText().toString();
    }

    @Test
    public void temperatureCardOpensConversionAndHundredCelsiusIs212Fahrenheit() {
        // The fragment is hosted in a plain AppCompatActivity. commitNow attaches it
        // synchronously, so the category card exists before the click.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new UnitConverterFragment()).commitNow();
        host.findViewById(R.id.catTemperature).performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(UnitConversionActivity.class.getName(), started.getComponent().getClassName());
        // The captured intent is replayed, so whatever extra the card set is what the activity
        // receives.
        UnitConversionActivity a = Robolectric.buildActivity(UnitConversionActivity.class, started)
                .setup().get();
        assertEquals("Temperature", a.getSupportActionBar().getTitle());
        // 100 °C converts to 100 × 9/5 + 32 = 212, shown without a trailing ".0".
        assertEquals("212", convert(a, 0, 1, "100"));
    }

    @Test
    public void lengthConvertsThroughTheBaseUnitAndNonNumberEmptiesResult() {
        UnitConversionActivity a = open("Length");
        // 5 km = 5000 m = 5000 / 1609.34 mi, shown to six places without trailing zeros.
        assertEquals("3.106864", convert(a, 3, 6, "5"));
        // Text that is not a number empties the result instead of leaving 3.106864 from the
        // previous call.
        assertEquals("", convert(a, 3, 6, "abc"));
    }
}
