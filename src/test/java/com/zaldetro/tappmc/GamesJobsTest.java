/*
 * Exercises listing, creating, editing and deleting games against a backend that Backend restarts
 * for every test. Each test therefore starts from the seeded games, with their times counted from
 * that start. Helpers drive the real dialogs: openCreate and openEdit open a form and return its
 * view, the pick methods fill it through the date, time, duration and list dialogs, and top, games
 * and rowText read the fragment and rows that result. Requests run inline while their results wait
 * on the main looper, so every step that talks to the backend is followed by Backend.idle before
 * anything is checked.
 */
package com.zaldetro.tappmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The games jobs, from a sign-in on LoginActivity through real HTTP to a freshly seeded backend
 * stand-in. Harbor Tap's upcoming games are, in order: Tonight ($300, started 30 minutes ago, 3
 * hours), Tomorrow ($150, in 24 hours, 2 hours) and Next Week ($500, in 7 days, 1 day).
 */
@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest {
    /**
     * Every expected date and time is computed in this zone, so they match what the app shows for
     * the building.
     */
    private static final ZoneId HARBOR_TAP = ZoneId.of("America/New_York");
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void signIn() throws Exception {
        // The phone is in the bar's time zone, as the date picker's earliest day is the phone's.
        TimeZone.setDefault(TimeZone.getTimeZone(HARBOR_TAP));
        // Started for each test because the tests create, move and delete games; a fresh process
        // reseeds them with times counted from now.
        Backend.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(HomeActivity.class, Backend.signIn("solo@tappmc.example", "solo123")).setup();
        home = controller.get();
        Backend.idle();
    }

    @After
    public void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void listShowsUpcomingAndPastGamesAndRefreshes() throws Exception {
        assertEquals("Harbor Tap", ((TextView) home.findViewById(R.id.toolbar_text)).getText().toString());
        assertEquals(3, games().getCount());
        // Tonight has begun and not yet ended, so it is the running game, labelled ON GOING;
        // Tomorrow has not begun, so its label is gone.
        assertRow(0, "$300", "15%", "ON GOING");
        assertEquals("3 hrs", rowText(0, R.id.tv_duration));
        assertRow(1, "$150", "GOAL", null);

        // The past list holds one game that reached its goal and one that reached 25% of it.
        home.findViewById(R.id.radioiPast).performClick();
        assertEquals(2, games().getCount());
        assertRow(0, "$100", "GOAL", "REACHED!");
        assertRow(1, "$200", "25%", "OF GOAL");

        // Creates a game far in the future outside the app, as another client would; sorted by
        // start, it lands last, on row 3.
        Backend.post("TappApp/createGame.htm", "{\"buildingId\":\"11\",\"buildingName\":\"Harbor Tap\",\"startDate\":\"01/05/2099 07:00 PM\","
                + "\"endDate\":\"01/05/2099 09:00 PM\",\"projectValue\":\"80\",\"extendedTime\":60,\"isRecurring\":0,\"days\":[]}");
        home.findViewById(R.id.radioUpcoming).performClick();
        // SwipeRefreshLayout keeps its listener in this private field; reading it lets the test
        // start a refresh without simulating a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swipe_refresh_layout));
        refresh.onRefresh();
        // The shown rows stay as they are until the refresh ends.
        assertEquals(3, games().getAdapter().getCount());
        Backend.idle();
        assertEquals(4, games().getCount());
        assertEquals("$80", rowText(3, R.id.tv_goal));

        // Rebuilt while a refresh loads, the screen shows its own list.
        refresh.onRefresh();
        home = controller.recreate().get();
        Backend.idle();
        assertEquals(4, games().getCount());
    }

    @Test
    public void createGameNamesAnEmptyGoalThenCreatesARecurringGame() {
        View form = openCreate();
        // Confirming an empty form reports the goal first.
        form.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Enter Goal", ShadowToast.getTextOfLatestToast());

        // Noon three days ahead falls between Tomorrow and Next Week, so the new game becomes row
        // 2; position 3 of the hours list is the 2 hrs choice, as row 2 shows.
        fillCreate(form, "250", ZonedDateTime.now(HARBOR_TAP).plusDays(3).withHour(12).withMinute(0), false, 3);
        form.findViewById(R.id.chk_reccuring).performClick();
        pickFromList(0);
        form.findViewById(R.id.btn_confirm).performClick();
        Backend.idle();

        // The list now holds the three seeded upcoming games plus the five created ones.
        assertTrue(top() instanceof HomeFragment);
        // The game and its four weekly repeats within the month.
        assertEquals(8, games().getCount());
        assertEquals("$250", rowText(2, R.id.tv_goal));
        assertEquals("2 hrs", rowText(2, R.id.tv_duration));
    }

    @Test
    public void aStartDateRejectedForItsTimeIsNotKept() {
        View form = openCreate();
        // Ten minutes from now is the earliest start the form accepts.
        ZonedDateTime earliest = ZonedDateTime.now(HARBOR_TAP).plusMinutes(10);
        ZonedDateTime shown = earliest.plusDays(3).withHour(23).withMinute(59);
        fillCreate(form, "250", shown.withHour(0).withMinute(0), false, 1);

        // Picking the earliest day while the time still reads midnight puts the start before the
        // allowed minimum, so the date is refused with this toast.
        pickDate(form, earliest);
        assertEquals("Please Select Start Time 10 minutes after Current Time", ShadowToast.getTextOfLatestToast());
        // Only the time changes now; a row dated three days ahead proves that the refused date was
        // not kept.
        pickTime(form, shown);
        form.findViewById(R.id.btn_confirm).performClick();
        Backend.idle();

        assertEquals(shown.format(DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US)), rowText(2, R.id.tv_date));
        assertEquals("11:59 PM", rowText(2, R.id.tv_start_time));
    }

    @Test
    public void leavingWhileAGameIsCreatedReturnsToTheList() {
        View form = openCreate();
        fillCreate(form, "250", ZonedDateTime.now(HARBOR_TAP).plusDays(3).withHour(12).withMinute(0), false, 1);
        form.findViewById(R.id.btn_confirm).performClick();
        // Cancels the latest dialog after confirming, then presses back while the create result is
        // still queued on the main looper; the idle below delivers that result.
        ShadowDialog.getLatestDialog().cancel();
        home.onBackPressed();
        Backend.idle();

        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void overlappingOneUpcomingGameReplacesItOnOk() {
        View form = openCreate();
        // Starting 24.5 hours ahead puts the game inside Tomorrow, which runs from 24 to 26 hours
        // ahead, and inside no other game.
        fillCreate(form, "250", ZonedDateTime.now(HARBOR_TAP).plusHours(24).plusMinutes(30), false, 1);
        form.findViewById(R.id.btn_confirm).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(dialog).startsWith("This happy hour overlaps with an existing happy hour."));
        // OK replaces Tomorrow: the count stays at 3 and row 1 now holds the new $250 game.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();

        assertEquals(3, games().getCount());
        assertEquals("$250", rowText(1, R.id.tv_goal));
    }

    @Test
    public void overlappingAStartedGameOrSeveralOnlyOffersCancel() {
        View form = openCreate();
        // Twenty minutes ahead lies inside Tonight, which began half an hour ago, so only Cancel
        // is offered.
        fillCreate(form, "250", ZonedDateTime.now(HARBOR_TAP).plusMinutes(20), false, 1);
        form.findViewById(R.id.btn_confirm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This happy hour overlaps with started happy hour", message(dialog));
        // The OK button exists but is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The first choice on the days list stretches the same start past Tomorrow's start at 24
        // hours, so two games now overlap.
        pickDuration(form, true, 0);
        form.findViewById(R.id.btn_confirm).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This happy hour overlaps with more then one happy hour.", message(dialog));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void editMovesAGameAndRaisesItsGoal() {
        // Row 1 is Tomorrow, and the form opens with its goal and its 2-hour length.
        View form = openEdit(1);
        assertEquals("$150", ((EditText) form.findViewById(R.id.edt_goal)).getText().toString());
        assertEquals("2 hrs", ((TextView) form.findViewById(R.id.tv_duration_value)).getText().toString());

        ZonedDateTime start = ZonedDateTime.now(HARBOR_TAP).plusDays(2).withHour(15).withMinute(0);
        pickStart(form, start);
        ((EditText) form.findViewById(R.id.edt_goal)).setText("$175");
        form.findViewById(R.id.btn_submit).performClick();
        Backend.idle();

        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof HomeFragment);
        // Moved two days ahead, the game still sorts before Next Week on row 1, and its length is
        // kept, so the end moved with the start.
        assertEquals("$175", rowText(1, R.id.tv_goal));
        assertEquals(start.format(DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US)), rowText(1, R.id.tv_date));
        assertEquals("03:00 PM", rowText(1, R.id.tv_start_time));
        assertEquals("2 hrs", rowText(1, R.id.tv_duration));
    }

    @Test
    public void aStartedGameCannotMoveAndItsGoalMayOnlyRise() {
        View form = openEdit(0);
        // Row 0 is Tonight, which is already running, so its start fields and delete are locked.
        assertFalse(form.findViewById(R.id.tv_startdate_value).isEnabled());
        assertFalse(form.findViewById(R.id.tv_starttime_value).isEnabled());
        assertFalse(form.findViewById(R.id.btn_delete).isEnabled());

        ((EditText) form.findViewById(R.id.edt_goal)).setText("$100");
        // $100 is below the running game's $300, so the goal is refused and the form stays.
        form.findViewById(R.id.btn_submit).performClick();

        assertEquals("Please Increase Goal Value ", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof EditGameFragment);

        ((EditText) form.findViewById(R.id.edt_goal)).setText("$");
        // A dollar sign with no number is not saved either, and the form stays.
        form.findViewById(R.id.btn_submit).performClick();
        assertTrue(top() instanceof EditGameFragment);
    }

    @Test
    public void aOneDayGameKeepsItsLengthWhenMoved() {
        View form = openEdit(2);
        assertEquals("1 Day", ((TextView) form.findViewById(R.id.tv_duration_value)).getText().toString());

        // Nine days ahead at 6 PM still sorts after Tomorrow, so the game stays on row 2 with its
        // goal and its one-day length.
        pickStart(form, ZonedDateTime.now(HARBOR_TAP).plusDays(9).withHour(18).withMinute(0));
        form.findViewById(R.id.btn_submit).performClick();
        Backend.idle();

        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("$500", rowText(2, R.id.tv_goal));
        assertEquals("1 Day", rowText(2, R.id.tv_duration));

        form = openEdit(2);
        // Position 3 of the hours list is 2 hrs, and it replaces the one-day length.
        pickDuration(form, false, 3);
        form.findViewById(R.id.btn_submit).performClick();
        Backend.idle();
        assertEquals("2 hrs", rowText(2, R.id.tv_duration));
    }

    @Test
    public void deleteRemovesTheGame() {
        View form = openEdit(2);
        // Next Week has not started, so delete is enabled and sends its request directly, with no
        // confirming dialog.
        form.findViewById(R.id.btn_delete).performClick();
        Backend.idle();

        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof HomeFragment);
        assertEquals(2, games().getCount());
    }

    @Test
    public void aFailedDeleteSaysSoAndStays() throws Exception {
        View form = openEdit(2);
        // Deletes game 5 directly, which the test relies on being Next Week's id, so the app's own
        // delete then finds nothing and the backend answers failure.
        Backend.post("TappApp/deleteGame.htm", "{\"projectId\":\"5\"}");

        form.findViewById(R.id.btn_delete).performClick();
        Backend.idle();

        assertEquals("Something Going Wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof EditGameFragment);
    }

    /**
     * The floating button opens the create form; idling lets the fragment change run before the
     * form's view is read.
     */
    private View openCreate() {
        home.findViewById(R.id.fab).performClick();
        Backend.idle();
        return top().getView();
    }

    private View openEdit(int row) {
        // Clicking a row opens that game's edit form once the looper runs.
        shadowOf(games()).performItemClick(row);
        Backend.idle();
        return top().getView();
    }

    private void fillCreate(View form, String goal, ZonedDateTime start, boolean days, int duration) {
        ((EditText) form.findViewById(R.id.edt_goal)).setText(goal);
        pickStart(form, start);
        pickDuration(form, days, duration);
        // The happy hour field opens a list, and its second choice is taken.
        form.findViewById(R.id.tv_happyhrs_value).performClick();
        pickFromList(1);
    }

    private void pickStart(View form, ZonedDateTime start) {
        pickDate(form, start);
        pickTime(form, start);
    }

    private void pickDate(View form, ZonedDateTime start) {
        form.findViewById(R.id.tv_startdate_value).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so the month value is lowered by one.
        date.updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the date choice posted before the next dialog is opened.
        Backend.idle();
    }

    private void pickTime(View form, ZonedDateTime start) {
        form.findViewById(R.id.tv_starttime_value).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(start.getHour(), start.getMinute());
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void pickDuration(View form, boolean days, int position) {
        form.findViewById(R.id.tv_duration_value).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The radio button switches to the hours or the days list before a row is clicked.
        dialog.findViewById(days ? R.id.radioiDays : R.id.radioHours).performClick();
        shadowOf((ListView) dialog.findViewById(R.id.list_duration)).performItemClick(position);
    }

    private void pickFromList(int position) {
        // Picks a row in the list of whichever AlertDialog opened last.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(position);
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private Fragment top() {
        // The fragment in the home container, which tells whether the list or a form is showing.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_framlyt_container);
    }

    private ListView games() {
        return home.findViewById(R.id.lv_games);
    }

    private String rowText(int row, int id) {
        ListView list = games();
        // Builds a fresh row from the adapter with no convert view, so no recycled or laid-out row
        // is needed.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private void assertRow(int row, String goal, String percent, String label) {
        ListView list = games();
        View view = list.getAdapter().getView(row, null, list);
        assertEquals(goal, ((TextView) view.findViewById(R.id.tv_goal)).getText().toString());
        assertEquals(percent, ((TextView) view.findViewById(R.id.tv_goalpercent)).getText().toString());
        TextView goalLabel = view.findViewById(R.id.tv_goalLabel);
        // A null label means the label view must be gone; otherwise it must show this text.
        assertEquals(label == null ? View.GONE : View.VISIBLE, goalLabel.getVisibility());
        if (label != null) {
            assertEquals(label, goalLabel.getText().toString());
        }
    }
}
