/*
 * Hosts the logged-in agent's screens: a navigation drawer swaps fragments into content_frame,
 * starting with the agent's details, and logout goes to WelcomePresenter. The presenter gets the
 * DataManager and this activity, and the IWelcomeMvpView methods give it the activity as an
 * Activity and a Context and a way to finish it. The static isBackpressedPossible flag is shared
 * with the fragments, which set it to decide whether Back may leave the screen.
 */
package com.welbetro.kulswamydailydeposite.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.welbetro.kulswamydailydeposite.R;
import com.welbetro.kulswamydailydeposite.presenter.WelcomePresenter;

import java.util.HashMap;

/**
 * The agent's screen after login: a drawer over content_frame, opening on the agent's details.
 */
public class WelcomeActivity extends AppCompatActivity implements IWelcomeMvpView,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Whether Back may leave the screen shown; screens that must not be left by Back set it false.
     */
    public static boolean isBackpressedPossible = true;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    WelcomePresenter welcomePresenter;

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        welcomePresenter = new WelcomePresenter(((KulswamyApplication) getApplication()).getDataManager(), this);
        welcomePresenter.onAttach(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toggle's icon to the drawer's current state; with home-as-up
        // enabled, the toggle shows in the action bar, and onOptionsItemSelected passes its taps
        // on.
        drawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only on a fresh start: after recreation the FragmentManager restores the fragment that
        // was showing, and replacing it would lose the user's place.
        if (savedInstanceState == null) {
            displayAgentDetails();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_agent_details) {
            displayAgentDetails();
        } else if (id == R.id.nav_list_accounts) {
            showFragment(new ListAccountsFragment(), "ListAccountsFragment");
        } else if (id == R.id.nav_collection_sequence) {
            showFragment(new CollectionSequenceFragment(), "CollectionSequenceFragment");
        } else if (id == R.id.nav_change_language) {
            showFragment(new ChangeLanguageFragment(), "ChangeLanguageFragment");
        } else if (id == R.id.nav_logout) {
            onLogoutButtonClicked();
        }
        // The drawer closes after every item, logout included, and returning true marks the item
        // as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showFragment(Fragment fragment, String tag) {
        // replace removes whatever content_frame holds, so these screens never stack, and these
        // transactions are not added to the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
    }

    @Override
    public void displayAgentDetails() {
        showFragment(new AgentDetailsFragment(), "AgentDetailsFragment");
    }

    @Override
    public void onLogoutButtonClicked() {
        // Logout sends an empty parameter map, so what the request carries is up to
        // WelcomePresenter.startLogout.
        welcomePresenter.startLogout(new HashMap<String, String>());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button to open or close the drawer; any other item falls to
        // the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise it does nothing while isBackpressedPossible
        // is false.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (isBackpressedPossible) {
            super.onBackPressed();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void finishWelcomeActivity() {
        finish();
    }
}
