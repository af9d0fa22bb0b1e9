package app.bottomnav;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds the bottom navigation view together with the navigation controller it navigates with.
 */
public final class NavigationListener implements BottomNavigationView.b_2 {
    /**
     * Both references are assigned once in the constructor and never changed afterwards.
     */
    public final BottomNavigationView navigationView;
    public final d.m.g_2 navController;

    public NavigationListener(BottomNavigationView view, d.m.g_2 controller) {
        navigationView = view;
        navController = controller;
    }
}
