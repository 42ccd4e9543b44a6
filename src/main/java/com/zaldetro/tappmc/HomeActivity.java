/*
 * Main screen after a building is chosen. It hosts a right-side navigation drawer and a fragment
 * container that starts with HomeFragment. The floating button stacks CreateGameFragment on top
 * and hides itself. A back-stack listener restores the building title and the button once
 * HomeFragment is on top again. Game-refresh callbacks from CreateGameFragment pass through this
 * activity to whatever OnGameListener was last registered with setOnGameListener. Sign-out clears
 * the shared "PrefTappMc" preferences.
 */
package com.zaldetro.tappmc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class HomeActivity extends AppCompatActivity {

    private LinearLayout frameLayout;
    private DrawerLayout mDrawer;
    private NavigationView nvDrawer;
    private ImageButton img_navigationDrawer;
    private TextView toolbar_text;
    private SharedPreferences preferences;
    /**
     * Stays null until setOnGameListener is called; refresh events are dropped while it is null.
     */
    private OnGameListener onGameListener = null;
    public FloatingActionButton fab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //Inflate all Objects to their respective Layout items
        frameLayout = (LinearLayout) findViewById(R.id.home_frmlyt_toolbar);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar_text = (TextView) findViewById(R.id.toolbar_text);
        preferences = getSharedPreferences("PrefTappMc", Context.MODE_PRIVATE);
        img_navigationDrawer = (ImageButton) findViewById(R.id.img_navigationDrawer);

        //Init Views and replace Home Fragments
        initViews();
    }

    public void setOnGameListener(OnGameListener listener) {
        onGameListener = listener;
    }

    private void initViews() {
        // No Toolbar is passed, so the drawer is opened by img_navigationDrawer rather than a
        // toolbar icon.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        //Draw Drawer Slide Listener
        mDrawer.setDrawerListener(toggle);
        toggle.syncState();

        //NavigationView Inflate
        nvDrawer = (NavigationView) findViewById(R.id.nvView);

        //Setup Drawer Content
        setupDrawerContent(nvDrawer);

        //Replace Home Fragment On this Activity
        Fragment fragment = HomeFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace leaves HomeFragment as the only fragment in the container at startup, tagged
        // "home".
        fragmentManager.beginTransaction().replace(R.id.home_framlyt_container, fragment, "home").commit();

        // The toolbar shows the building name saved by BuildingListActivity, or nothing if none is
        // stored.
        toolbar_text.setText(preferences.getString("pbName", ""));

        // Open Navigation Drawer when clicked navigation Drawer Button
        img_navigationDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer sits at Gravity.END, so the open, close and Back checks below all use
                // END.
                mDrawer.openDrawer(Gravity.END);
            }
        });

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wrapper reads onGameListener only when a refresh fires, so a listener
                // registered after this fragment was created is still reached.
                Fragment fragment = CreateGameFragment.newInstance(new OnGameListener() {
                    @Override
                    public void onGameRefresh() {
                        if (onGameListener != null) {
                            onGameListener.onGameRefresh();
                        }
                    }
                });
                final String tag = "CreateGame";
                FragmentManager fragmentManager = getSupportFragmentManager();
                // add, not replace, keeps HomeFragment alive beneath the new fragment. The
                // back-stack entry lets Back pop only CreateGameFragment.
                fragmentManager.beginTransaction().add(R.id.home_framlyt_container, fragment).addToBackStack(tag).commit();
                setTitle(tag);
                fab.setVisibility(View.GONE);
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // findFragmentById returns the most recently added fragment in the container. Once
                // CreateGameFragment is popped, that is HomeFragment again, so the title and
                // floating button come back.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_framlyt_container);
                if (fragment instanceof HomeFragment) {
                    SetTitle(preferences.getString("pbName", ""));
                    fab.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    //Drawer Item Selected Listener
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(false);
                selectDrawerItem(menuItem);
                return true;
            }
        });
    }

    public void selectDrawerItem(MenuItem menuItem) {
        SharedPreferences sharedPreferences;
        switch (menuItem.getItemId()) {
            case R.id.nav_signout_fragment:
                //click on Signout Button
                sharedPreferences = getSharedPreferences("PrefTappMc", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // clear removes every key in the file, including pEmployeeId and the chosen
                // building. The next sign-in therefore starts with no stored building.
                editor.clear();
                editor.apply();
                //navigate to Login Activity
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.nav_support_fragment:
                //click on Support Button: open the dialer with the support number
                String phone_num = "(555)555-0100";
                // ACTION_DIAL only opens the dialer with the number filled in; it places no call
                // and needs no call permission.
                Intent intent_call = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                        "tel", phone_num, null));

                try {
                    menuItem.setChecked(false);
                    startActivity(intent_call);
                    if (mDrawer.isDrawerOpen(Gravity.END)) {
                        mDrawer.closeDrawer(Gravity.END);
                    }

                } catch (ActivityNotFoundException ex) {
                    // Reached when no app on the device handles the dial intent; the drawer then
                    // stays open.
                    Toast.makeText(this, "yourActivity is not founded", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Any other menu item just closes the drawer.
                mDrawer.closeDrawers();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only otherwise goes to the default back handling,
        // which may pop CreateGameFragment.
        if (mDrawer.isDrawerOpen(Gravity.END)) {
            mDrawer.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    public void SetTitle(String title) {
        setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the floating button whenever the activity resumes.
        fab.setVisibility(View.VISIBLE);
    }

}
