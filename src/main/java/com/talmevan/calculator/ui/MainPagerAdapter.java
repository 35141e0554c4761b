/*
 * Supplies the three pages of a ViewPager2: the calculator at position 0, exchange rates at 1 and
 * the unit converter at 2, creating a new fragment whenever the pager asks for a position.
 */
package com.talmevan.calculator.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class MainPagerAdapter extends FragmentStateAdapter {

    public MainPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 1:
                // পজিশন 1: ExchangeRate
                return new ExchangeRateFragment();
            case 2:
                // পজিশন 2: Unit Converter
                return new UnitConverterFragment();
            // Any position other than 1 or 2 falls through to the calculator.
            default:
                // পজিশন 0: Calculator
                return new CalculatorFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 3; // ৩টি পেজ
    }
}
