package app.bottomnav;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds the bottom navigation view together with the navigation controller it navigates with.
 */
public final class NavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Both references are assigned once in the constructor and never changed afterwards.
     */
    public final BottomNavigationView navigationView;
    public final Object navController;

    public NavigationListener(BottomNavigationView view, Object controller) {
        navigationView = view;
        navController = controller;
    }

    /** Lets the view select the item; what a tap does is the item's own click listener. */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }
}
