/*
 * Stand-in for the DiscreteScrollView carousel's layout manager (the library is not served): a
 * horizontal LinearLayoutManager that remembers the current (centred) adapter position.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class DiscreteScrollLayoutManager extends LinearLayoutManager {
    public int currentPosition;

    public DiscreteScrollLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public void scrollToPosition(int position) {
        currentPosition = position;
        super.scrollToPosition(position);
    }
}
