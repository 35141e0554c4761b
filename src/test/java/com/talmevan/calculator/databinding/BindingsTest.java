package com.talmevan.calculator.databinding;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 20: each binding inflates its layout; bind() throws on a missing id or a wrong view type. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        Class<?>[] bindings = {
                ActivitySettingsBinding.class, ActivitySubscriptionBinding.class,
                ActivityUnitConversionBinding.class, DialogSmartBinding.class,
                FloatingCalculatorBinding.class, FragmentCalculatorBinding.class,
                FragmentExchangeRateBinding.class, FragmentUnitConverterBinding.class,
                ItemNoteBinding.class, ItemPaymentBinding.class, ItemPlanBinding.class};
        for (Class<?> c : bindings) {
            ViewBinding b = (ViewBinding) c.getMethod("inflate", LayoutInflater.class)
                    .invoke(null, inflater);
            assertNotNull(c.getSimpleName(), b.getRoot());
        }
    }
}
