/*
 * Shows a converter page with an amount field, two tappable currency labels and a result line.
 * onCreateView binds the views, attaches the listeners and starts fetchRates, which requests rates
 * for fromCurrency and, on success, stores them in ratesMap, keyed by target code, before
 * refreshing the result. updateConvertedAmount multiplies the typed amount by the rate for
 * toCurrency, reading the fields that the picker and the network callback also write. Choosing a
 * new from-currency clears ratesMap and fetches again, while choosing a new to-currency only
 * recomputes from the rates already held.
 */
package com.talmevan.calculator.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talmevan.calculator.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExchangeRateFragment extends Fragment {

    private EditText etAmount;
    private TextView tvConvertedAmount, tvUpdatedAt;
    private TextView tvFromCurrency, tvToCurrency;
    /**
     * Null until the first successful response for the current base, then replaced whole on each
     * one; keyed by target code.
     */
    private Map<String, Double> ratesMap;

    // ডিফল্ট: USD -> BDT
    private String fromCurrency = "USD";
    /**
     * fromCurrency is the base code sent to the rates request, and toCurrency selects which entry
     * of ratesMap is applied.
     */
    private String toCurrency = "BDT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_exchange_rate, container, false);

        etAmount = root.findViewById(R.id.etAmount);
        tvConvertedAmount = root.findViewById(R.id.tvConvertedAmount);
        tvUpdatedAt = root.findViewById(R.id.tvUpdatedAt);
        tvFromCurrency = root.findViewById(R.id.tvFromCurrency);
        tvToCurrency = root.findViewById(R.id.tvToCurrency);

        // The labels are filled before any network reply, so the defaults show at once.
        updateCurrencyLabels();

        // অ্যামাউন্ট টাইপ করলেই কনভার্ট হবে
        etAmount.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // The result is recomputed after every edit, and it shows "..." until rates for the
            // target are present.
            public void afterTextChanged(Editable s) { updateConvertedAmount(); }
        });

        tvFromCurrency.setOnClickListener(v -> showCurrencyPicker(true));
        tvToCurrency.setOnClickListener(v -> showCurrencyPicker(false));

        // A fetch starts each time the view is created, and its reply updates the fields bound
        // above.
        fetchRates();
        return root;
    }

    private void updateCurrencyLabels() {
        // For the defaults this gives "US Dollar USD  ▾".
        tvFromCurrency.setText(nameFor(fromCurrency) + " " + fromCurrency + "  ▾");
        tvToCurrency.setText(nameFor(toCurrency) + " " + toCurrency + "  ▾");
    }

    /**
     * Scans a freshly built catalogue, and for a code that is not in it, the code itself is
     * returned as the name.
     */
    private String nameFor(String code) {
        for (CurrencyList.Currency c : CurrencyList.getAll())
            if (c.code.equals(code)) return c.name;
        return code;
    }

    // সার্চ বক্স সহ কারেন্সি পিকার
    private void showCurrencyPicker(boolean isFrom) {
        final List<CurrencyList.Currency> allCurrencies = CurrencyList.getAll();
        // filtered is a separate copy that backs the adapter. The search listener edits it in
        // place and then notifies the adapter, so the adapter and the click handler always index
        // the same list.
        final List<CurrencyList.Currency> filtered = new ArrayList<>(allCurrencies);

        EditText search = new EditText(getContext());
        search.setHint("দেশ বা কারেন্সি কোড লিখুন (যেমন: India, USD)");
        search.setPadding(32, 24, 32, 24);

        ListView listView = new ListView(getContext());
        ArrayAdapter<CurrencyList.Currency> adapter =
                new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, filtered);
        listView.setAdapter(adapter);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(listView);

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(isFrom ? "From Currency বেছে নিন" : "To Currency বেছে নিন")
                .setView(layout)
                .setNegativeButton("Cancel", null)
                .create();

        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
            // The match is a case-insensitive substring test on the name or the code. An empty or
            // all-space query keeps every entry because contains("") is true, and "dollar" keeps
            // every entry whose name has that word.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filtered.clear();
                String q = s.toString().trim().toLowerCase();
                for (CurrencyList.Currency c : allCurrencies) {
                    if (c.name.toLowerCase().contains(q) || c.code.toLowerCase().contains(q))
                        filtered.add(c);
                }
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes filtered, not allCurrencies, so the choice stays right after a
            // search has narrowed the list.
            CurrencyList.Currency chosen = filtered.get(position);
            if (isFrom) {
                fromCurrency = chosen.code;
                // The previous base's rates no longer apply, so "..." shows until the new ones
                // arrive.
                ratesMap = null;
                updateConvertedAmount();
                fetchRates(); // base বদলালে নতুন রেট আনতে হবে
            } else {
                // No new fetch is needed here, because the map for the current base already holds
                // rates for every target the API returned.
                toCurrency = chosen.code;
                updateConvertedAmount();
            }
            updateCurrencyLabels();
            dialog.dismiss();
        });

        dialog.show();
    }

    private void fetchRates() {
        // A system property can replace the default host, which is used otherwise, and a new
        // Retrofit instance is built on each fetch.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("calculator.rates.base", "https://api.exchangerate-api.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ExchangeRateApi api = retrofit.create(ExchangeRateApi.class);

        // The base is captured at request time so that the reply can be checked against the base
        // that is current when it arrives.
        final String base = fromCurrency;
        api.getLatestRates(base).enqueue(new Callback<ExchangeRateApi.ExchangeRateResponse>() {
            @Override
            public void onResponse(Call<ExchangeRateApi.ExchangeRateResponse> call, Response<ExchangeRateApi.ExchangeRateResponse> response) {
                // A reply for a base the user has since left is dropped.
                if (!base.equals(fromCurrency)) return;
                // Retrofit gives a null body for a non-2xx reply, and a reply without a rates
                // field is treated the same way, with a short toast instead of an update.
                if (response.body() != null && response.body().rates != null) {
                    ratesMap = response.body().rates;
                    tvUpdatedAt.setText("Updated: " + response.body().date);
                    updateConvertedAmount();
                } else if (isAdded()) {   // the page may have left its activity meanwhile
                    Toast.makeText(getContext(), "\u09b0\u09c7\u099f \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ExchangeRateApi.ExchangeRateResponse> call, Throwable t) {
                // Network and parsing errors arrive here, and the current ratesMap and result text
                // are left unchanged.
                if (isAdded())   // the page may have left its activity meanwhile
                    Toast.makeText(getContext(), "\u09b0\u09c7\u099f \u09b2\u09cb\u09a1 \u0995\u09b0\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf, \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u099a\u09c7\u0995 \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateConvertedAmount() {
        // This also covers a target code that the API did not return, since the lookup then yields
        // null.
        if (ratesMap == null || ratesMap.get(toCurrency) == null) {
            tvConvertedAmount.setText("...");
            return;
        }
        try {
            // Empty or non-numeric text throws NumberFormatException and shows "0.00". For
            // example, an amount of 10 with a rate of 110.5 shows "1,105.0000", with grouping per
            // the default locale.
            double amount = Double.parseDouble(etAmount.getText().toString());
            double converted = amount * ratesMap.get(toCurrency);
            tvConvertedAmount.setText(String.format("%,.4f", converted));
        } catch (NumberFormatException e) {
            tvConvertedAmount.setText("0.00");
        }
    }
}
