/*
 * Passes a drawer row tap to the dashboard, which takes the row's position as the tab index; the
 * view and id are not used.
 */
package com.dornebex.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the tab picked in the dashboard's drawer list.
 */
class DashboardItemClickListener implements AdapterView.OnItemClickListener {

    final DashboardActivity host;

    DashboardItemClickListener(DashboardActivity host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        host.selectTab(position);
    }
}
