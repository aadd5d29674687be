package com.sms.nice.drawerlayout;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * The toolbar's navigation button: the drawer's arrow in the given colour, or another indicator
 * (such as a back arrow) that takes the user back instead of opening the drawer.
 */
public class DrawerToggle extends ActionBarDrawerToggle {
    private final Activity activity;
    private NavigationFragment.NavigationMode mode;

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                        int openDescription, int closeDescription, int arrowColor) {
        super(activity, drawerLayout, toolbar, openDescription, closeDescription);
        this.activity = activity;
        getDrawerArrowDrawable().setColor(arrowColor);
        // ActionBarDrawerToggle calls this only while the drawer indicator is off; the button then
        // acts as back.
        setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerToggle.this.activity.onBackPressed();
            }
        });
    }

    public void setMode(NavigationFragment.NavigationMode mode) {
        this.mode = mode;
    }

    /** A null indicator brings back the drawer's own. */
    public void setHomeIndicator(Drawable indicator) {
        if (indicator == null) {
            // With the drawer indicator back on, a click opens the drawer again instead of going
            // back.
            setDrawerIndicatorEnabled(true);
        } else {
            setHomeAsUpIndicator(indicator);
            setDrawerIndicatorEnabled(false);
        }
    }
}
