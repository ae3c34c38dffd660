package com.zalvevik.app713744883.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** A spinner of plain strings (card expiry months and years). */
public class StringSpinnerAdapter extends ArrayAdapter<String> {

    public StringSpinnerAdapter(Context context, int layoutId, ArrayList<String> items) {
        super(context, layoutId, items);
    }
}
