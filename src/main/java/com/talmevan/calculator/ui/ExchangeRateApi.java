/*
 * Retrofit interface for a single GET request that returns the latest rates for a base code, with
 * the JSON reply mapped by Gson onto ExchangeRateResponse.
 */
package com.talmevan.calculator.ui;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ExchangeRateApi {
    @GET("v4/latest/{base}")
    Call<ExchangeRateResponse> getLatestRates(@Path("base") String base);

    class ExchangeRateResponse {
        public String base;
        public String date;
        public Map<String, Double> rates;
    }
}
