/*
 * Drives MainActivity under Robolectric against a local DetailsServer, which the app reaches
 * because the HTTP proxy properties route its plain http requests to that server's port. AsyncTask
 * work is queued in backgroundWork instead of running. settle alternates the main looper and that
 * queue until both are empty, so each test chooses when loads and image fetches happen relative to
 * its clicks, rotations and server stops.
 */
package com.lannera.workoutsforwomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import workouts.DetailsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds the Runnables that the overridden AsyncTask executor receives, in the order they were
     * submitted, until settle runs them.
     */
    private final List<Runnable> backgroundWork = new ArrayList<>();
    private DetailsServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getPort reads back the one it chose.
        server = new DetailsServer(0);
        // With these proxy properties, HttpURLConnection sends the app's http requests to the
        // local server whatever host their URLs name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Every task that the shadowed AsyncTask hands to this executor is queued here instead of
        // being run.
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ActivityController<MainActivity> start(String ids) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (ids != null) {
            intent.putExtra("ids", ids);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private MainActivity launch(String ids) {
        return start(ids).get();
    }

    /** Runs the main looper and the held background work until neither has more to do. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // A task may post main-thread work such as onPostExecute, or queue more tasks, so the
        // looper is idled after each task and the queue is checked again.
        while (!backgroundWork.isEmpty()) {
            backgroundWork.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the names through the adapter of the screen now shown, so FindPeopleFragment must be
     * on screen, since its view is the ListView itself.
     */
    private static List<Object> bookmarkNames(MainActivity activity) {
        ListView list = (ListView) screen(activity).getView();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i));
        }
        return names;
    }

    @Test
    public void startsOnBookmarks() {
        MainActivity activity = launch(null);
        assertTrue(screen(activity) instanceof FindPeopleFragment);
        assertEquals("Workouts For Women", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void loadsWorkoutDetails() {
        // The expected title, text and two image rows depend on the row with id 1 in the server's
        // workouts.tsv.
        MainActivity activity = launch("1");
        settle();
        assertEquals("Basic Squat", activity.getSupportActionBar().getTitle());
        assertEquals("Basic Squat", text(activity, R.id.textview3));
        assertEquals("A lower body move for legs and glutes.\n\n\n\n1. Stand with feet apart. \n\n2. Lower your hips"
                + " back and down. \n\n3. Push through your heels to stand.\n\n(A) Keep your chest up.\n\n(B) Knees"
                + " stay over your toes.", text(activity, R.id.textview2));
        assertEquals("Add Bookmark", text(activity, R.id.textview4));

        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Calling getView starts a LoadImage for row 1; the second settle runs it and then
        // delivers the bitmap on the main thread.
        ImageView row = (ImageView) list.getAdapter().getView(1, null, list);
        settle();
        assertNotNull(row.getDrawable());
    }

    @Test
    public void rotatingWhileLoadingShowsTheDetails() {
        // recreate runs before settle, so the activity is rebuilt before any queued background
        // work has run.
        ActivityController<MainActivity> controller = start("1").recreate();
        settle();
        assertEquals("Basic Squat", text(controller.get(), R.id.textview3));
    }

    @Test
    public void imageThatFailsToLoadLeavesItsRowEmpty() {
        MainActivity activity = launch(null);
        ImageView row = (ImageView) new Lazyimg(activity, "".split("xstream")).getView(0, null, null);
        settle();
        assertNull(row.getDrawable());
    }

    private AlertDialog failedLoad() {
        settle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connection error !",
                ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return alert;
    }

    @Test
    public void failedLoadOffersRetryBookmarksAndExit() throws Exception {
        // Stopping the server before launch makes the details request fail, so the error dialog
        // appears.
        server.stop();
        MainActivity activity = launch("2");
        AlertDialog alert = failedLoad();
        // The new server binds the same port the proxy properties name, so the retry reaches it.
        server = new DetailsServer(Integer.parseInt(System.getProperty("http.proxyPort")));
        // In this test, neutral retries the load, negative returns to the Bookmarks list and
        // positive finishes the activity.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals("Forearm Plank", text(activity, R.id.textview3));

        server.stop();
        activity = launch("2");
        failedLoad().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(screen(activity) instanceof FindPeopleFragment);

        // The server is still stopped from the previous part, so this launch fails too.
        activity = launch("2");
        failedLoad().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheLoadReturnsToBookmarks() {
        MainActivity activity = launch("1");
        ShadowDialog.getLatestDialog().cancel();
        settle();
        assertTrue(screen(activity) instanceof FindPeopleFragment);
    }

    @Test
    public void bookmarkToggleStoresAndRemovesTheWorkout() {
        MainActivity activity = launch("1");
        settle();
        activity.findViewById(R.id.linbookmark).performClick();
        assertEquals("Workout bookmarked, now you can access it offline!", ShadowToast.getTextOfLatestToast());
        assertEquals("Remove Bookmark", text(activity, R.id.textview4));
        assertEquals(Color.parseColor("#00B365"), ((TextView) activity.findViewById(R.id.textview4)).getCurrentTextColor());
        activity.onBackPressed();
        settle();
        // Back pops the details off the stack, and the Bookmarks screen, built again, now lists
        // the saved workout.
        assertEquals(List.of("Basic Squat"), bookmarkNames(activity));

        // A second launch in the same test shares the same database, so the label starts as Remove
        // Bookmark.
        activity = launch("1");
        settle();
        assertEquals("Remove Bookmark", text(activity, R.id.textview4));
        activity.findViewById(R.id.linbookmark).performClick();
        assertEquals("Add Bookmark", text(activity, R.id.textview4));
        activity.onBackPressed();
        settle();
        assertEquals(List.of(), bookmarkNames(activity));
    }
}
