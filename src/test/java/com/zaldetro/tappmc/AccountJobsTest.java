/*
 * Drives sign-in, forgotten password, building choice, sign-out and the support call through the
 * real activities, with requests going over HTTP to the backend process that Backend starts once
 * for the whole class. Each test checks only what the app leaves behind: the next started
 * activity, the latest toast, or the keys saved in the PrefTappMc preferences. Background work
 * runs inline, while results wait on the main looper, so a test must call Backend.idle before it
 * checks anything that a request produces.
 */
package com.zaldetro.tappmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs, from LoginActivity through real HTTP to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private SharedPreferences prefs;

    /**
     * One backend process serves the whole class because no test here changes its users or
     * buildings; GamesJobsTest edits games and so restarts it for each test.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    @Before
    public void runTasksInLine() {
        // With this executor, an AsyncTask's background step runs at once on the calling thread,
        // while its onPostExecute is still posted to the main looper and waits for Backend.idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PrefTappMc", 0);
    }

    @Test
    public void signInWithOneBuildingOpensHomeWithEverythingSaved() {
        // A Wi-Fi-only device has no mobile network.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Intent next = Backend.signIn("solo@tappmc.example", "solo123");

        // With exactly one building the list is skipped: Home opens, and that building's id, name
        // and zone are saved at once.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", prefs.getString("pEmployeeId", ""));
        assertEquals("solo@tappmc.example", prefs.getString("userName", ""));
        // Both credentials are saved as typed, and savedCredentialsSignInByThemselves relies on
        // them to sign in without a click.
        assertEquals("solo123", prefs.getString("password", ""));
        assertEquals("11", prefs.getString("pbId", ""));
        assertEquals("Harbor Tap", prefs.getString("pbName", ""));
        assertEquals("America/New_York", prefs.getString("pTimezone", ""));
    }

    @Test
    public void signInWithTwoBuildingsOpensTheBuildingList() {
        Intent next = Backend.signIn("multi@tappmc.example", "multi123");

        // With two buildings the user must choose one, so the list opens instead of Home.
        assertEquals(BuildingListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInIsRefusedWithoutPasswordOrWithAWrongOne() {
        // An empty password is refused before any request: nothing starts, so signIn returns null
        // and only the toast explains.
        assertNull(Backend.signIn("solo@tappmc.example", ""));
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());

        assertNull(Backend.signIn("solo@tappmc.example", "wrong"));
        // BackendStub.login answers a wrong password with this message, and the app shows it as
        // the toast; no key is saved.
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("pEmployeeId", ""));
    }

    @Test
    public void savedCredentialsSignInByThemselves() {
        // commit writes synchronously, so the credentials are already there when LoginActivity is
        // created.
        prefs.edit().putString("userName", "solo@tappmc.example").putString("password", "solo123").commit();

        Robolectric.setupActivity(LoginActivity.class);
        // The automatic sign-in starts during setup; idling delivers its result, which starts
        // Home.
        Backend.idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forgotPasswordChecksTheEmailAndClosesOnSuccess() {
        ForgotPasswordActivity activity = Robolectric.setupActivity(ForgotPasswordActivity.class);
        EditText email = activity.findViewById(R.id.edt_email);

        // A malformed address is caught on the device, before any request is made.
        email.setText("abc");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("Enter Valid Email Address", ShadowToast.getTextOfLatestToast());

        // A well-formed address that the backend doesn't know gets a failure answer, which the app
        // shows as not Success.
        email.setText("nobody@tappmc.example");
        activity.findViewById(R.id.btn_send).performClick();
        Backend.idle();
        assertEquals("not Success", ShadowToast.getTextOfLatestToast());

        email.setText("multi@tappmc.example");
        activity.findViewById(R.id.btn_send).performClick();
        Backend.idle();
        assertEquals("Reset link will be provided to this Email Address", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingABuildingSavesItAndOpensHome() {
        Intent intent = Backend.signIn("multi@tappmc.example", "multi123");
        BuildingListActivity list = Robolectric.buildActivity(BuildingListActivity.class, intent).setup().get();
        Backend.idle();
        ListView buildings = list.findViewById(R.id.lv_buildList);
        // The adapter lists the employee's two buildings in the backend's order; getView with a
        // null convert view builds row 1 afresh.
        assertEquals(2, buildings.getAdapter().getCount());
        TextView second = buildings.getAdapter().getView(1, null, buildings).findViewById(R.id.tv_text1);
        assertEquals("Riverside Bar", second.getText().toString());

        // Picking row 1 saves that building's id 22 and its Denver zone, then starts Home, whose
        // toolbar shows the chosen name.
        shadowOf(buildings).performItemClick(1);

        assertEquals("22", prefs.getString("pbId", ""));
        assertEquals("America/Denver", prefs.getString("pTimezone", ""));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals("Riverside Bar", ((TextView) home.findViewById(R.id.toolbar_text)).getText().toString());
    }

    @Test
    public void anEmployeeWithoutBuildingsIsTold() {
        // Only the employee id is needed to ask for buildings; the backend holds none for 99, so
        // the list comes back empty.
        prefs.edit().putString("pEmployeeId", "99").commit();

        Robolectric.setupActivity(BuildingListActivity.class);
        Backend.idle();

        assertEquals("Bar list not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutClearsTheSavedSignInAndOpensLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Backend.signIn("solo@tappmc.example", "solo123")).setup().get();
        Backend.idle();

        ((NavigationView) home.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.nav_signout_fragment, 0);

        // Sign-out empties the whole preferences file, not only the sign-in keys.
        assertTrue(prefs.getAll().isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void callSupportDialsTheSupportNumber() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Backend.signIn("solo@tappmc.example", "solo123")).setup().get();
        Backend.idle();

        ((NavigationView) home.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.nav_support_fragment, 0);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, next.getAction());
        assertEquals("tel:(555)555-0100", next.getData().toString());
    }
}
