/*
 * Keeps the dashboard's action bar in step with its navigation drawer. Opening shows the host's
 * appTitle in the app typeface. Closing hands the title back to the host through updateTitle. Both
 * paths call the superclass first so the toggle's own indicator updates. Then they invalidate the
 * options menu, so the host rebuilds it for the new drawer state.
 */
package com.dornebex.ui;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.dornebex.utils.TypefaceSpan;

/**
 * The dashboard's drawer toggle: an open drawer shows the app title, a closed one the title of the
 * tab, and either change rebuilds the options menu.
 */
class DashboardDrawerToggle extends ActionBarDrawerToggle {

    final DashboardActivity host;

    DashboardDrawerToggle(DashboardActivity host, Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                          int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.host = host;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        host.updateTitle();
        host.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        SpannableString s = new SpannableString(host.appTitle);
        // The span runs from 0 to the full length, so every character of the title takes the
        // typeface.
        s.setSpan(new TypefaceSpan(host.app.getTypeface()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        host.getSupportActionBar().setTitle(s);
        host.supportInvalidateOptionsMenu();
    }
}
