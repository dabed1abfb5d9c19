/*
 * Callback for a tapped row: its view and its adapter position.
 */
package com.solsarix.app.GroupTask.Adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
