package com.talmevan.calculator.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryManager {
    private static final String PREFS = "calc_history";
    private static final String KEY_HISTORY = "history_list";
    private static final int MAX_ITEMS = 500;

    public static class HistoryItem {
        public String expression;
        public String result;

        public HistoryItem(String expression, String result) {
            this.expression = expression;
            this.result = result;
        }
    }

    public static void addEntry(Context context, String expression, String result) {
        List<HistoryItem> list = getHistory(context);

        list.add(0, new HistoryItem(expression, result));

        while (list.size() > MAX_ITEMS) {
            list.remove(list.size() - 1);
        }
        saveHistory(context, list);
    }

    public static List<HistoryItem> getHistory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_HISTORY, "[]");

        List<HistoryItem> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                list.add(new HistoryItem(obj.getString("expression"), obj.getString("result")));
            }
        } catch (Exception e) {}
        return list;
    }

    /**
     * Merges a cloud/backup list into the local history (used by cloud restore).
     * Never deletes or overwrites existing entries — dedupes by
     * expression+result, then caps at MAX_ITEMS. Returns how many NEW items
     * were added.
     */
    public static int merge(Context context, List<HistoryItem> incoming) {
        List<HistoryItem> list = getHistory(context);

        Set<String> seen = new HashSet<>();
        for (HistoryItem it : list) seen.add(it.expression + "\u0001" + it.result);

        int added = 0;
        for (HistoryItem it : incoming) {
            String key = it.expression + "\u0001" + it.result;
            if (seen.add(key)) {         // only genuinely new entries
                list.add(it);
                added++;
            }
        }

        // Keep local entries first; trim overflow from the end.
        while (list.size() > MAX_ITEMS) {
            list.remove(list.size() - 1);
        }
        saveHistory(context, list);
        return added;
    }

    public static void clearHistory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().remove(KEY_HISTORY).apply();
    }

    private static void saveHistory(Context context, List<HistoryItem> list) {
        JSONArray arr = new JSONArray();
        try {
            for (HistoryItem it : list) {
                JSONObject obj = new JSONObject();
                obj.put("expression", it.expression);
                obj.put("result", it.result);
                arr.put(obj);
            }
        } catch (Exception e) {}

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_HISTORY, arr.toString()).apply();
    }
}
