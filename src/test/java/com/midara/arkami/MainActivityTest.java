/*
 * Drives MainActivity under Robolectric through loading, the licence and hint dialogs, the scroll
 * lists, the step buttons, exercise mode and the popup menu. The tests check what the screen shows
 * and which raw sounds were recorded as played. Each test builds its activity with create, start
 * or open, and each helper layers on the one before: create holds background work on a paused
 * executor, start drains it and the main looper, and open also taps away the licence and first
 * hint. Many assertions read static fields of MainActivity, so they see the latest launched
 * instance. Settings saved by one launch are seen by a second launch in the same test.
 */
package com.midara.arkami;

import android.app.Dialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midara.myarabicnumbers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced on each create; AsyncTasks queue here and run only when a test calls runAll, so the
     * loading state can be inspected before it.
     */
    private PausedExecutorService background;
    /**
     * Kept so a test can drive the latest activity's lifecycle, as the pause and resume test does.
     */
    private ActivityController<MainActivity> controller;

    /** Launches MainActivity up to resumed, with LoadData still waiting to run. */
    private MainActivity create() {
        background = new PausedExecutorService();
        // Must come before setup, because LoadData is started during setup; once set, it stays
        // queued instead of running, and the loading panel can still be seen.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // setup drives the activity through create, start and resume to a visible, resumed state.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private MainActivity start() {
        MainActivity a = create();
        // Finished background tasks post their results to the main looper, so the idle that
        // follows is what applies them to the screen.
        background.runAll();
        idle(a, 0);
        return a;
    }

    /** Starts the app and gets past the licence and the hint, as a user does. */
    private MainActivity open() {
        MainActivity a = start();
        // The isShowing checks let open serve a second launch too, where an earlier acceptance or
        // a ticked hint box keeps a dialog away.
        if (MainActivity.license.isShowing()) tap(a, MainActivity.license.findViewById(R.id.acceptlicense));
        if (MainActivity.help1.isShowing()) tap(a, MainActivity.help1.findViewById(R.id.okhelp1));
        return a;
    }

    /**
     * Advances the paused main looper's clock by millis and runs everything due by then; 0 runs
     * only what is already due, and 1000 covers the one-second answer delay.
     */
    private static void idle(MainActivity a, long millis) {
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void tap(MainActivity a, View v) {
        // checkedPerformClick throws if the view is not shown or not enabled, so tapping a
        // disabled control fails the test rather than passing silently.
        shadowOf(v).checkedPerformClick();
        idle(a, 0);
    }

    private static void menu(MainActivity a, int item) {
        tap(a, a.findViewById(R.id.menubutton));
        // Acts on the item in the most recently opened popup, as if the user chose it.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle(a, 0);
    }

    /** Drags a list up by a number of rows in 50 ms, then lets go at once (a fling) or after a pause. */
    private static void drag(MainActivity a, ListView list, float rows, boolean fling) {
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        // The touch slop is added because the first slop pixels of movement only mark the drag and
        // do not scroll. With 100-pixel rows and an 8-pixel slop, 0.3 rows gives 38 pixels.
        float dy = rows * list.getChildAt(0).getHeight() + ViewConfiguration.get(a).getScaledTouchSlop();
        // A fling releases at t+50, just after the last move, so the release is fast. Otherwise
        // the final move and release come at t+1050, a second without motion, so the list settles
        // with near-zero speed.
        long t = SystemClock.uptimeMillis(), up = fling ? t + 50 : t + 1050;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 5 ms apart, each covering a further tenth of dy, reaching the full distance at
        // t+50.
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x, y - dy, 0));
        // Two seconds lets any fling, settling scroll and the work it posts finish before the test
        // reads the screen.
        idle(a, 2000);
    }

    private static void drag(MainActivity a, ListView list, float rows) {
        drag(a, list, rows, false);
    }

    /** The Arabic text slots as shown, left to right: tens, middle, unit. */
    private static String arabic(MainActivity a) {
        // Joined with bars so hidden slots still hold their place; "|v00|" means only the middle
        // slot is shown.
        return slot(a.imageTextLeft) + "|" + slot(a.imageTextMiddle) + "|" + slot(a.imageTextRight);
    }

    private static String slot(ImageView v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        // Reads the resource file name the drawable was created from, so expectations are names
        // such as b02.
        return v.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    /** The Latin text slots as shown, left to right. */
    private static String latin(MainActivity a) {
        return text(MainActivity.tvLatinL) + "|" + text(MainActivity.tvLatinM) + "|" + text(MainActivity.tvLatinR);
    }

    private static String text(TextView v) {
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    private static boolean played(MainActivity a, String sound) {
        // Finds the raw resource by name, so "s02" means res/raw/s02.
        return shadowOf(a.sp).wasResourcePlayed(a.getResources().getIdentifier(sound, "raw", a.getPackageName()));
    }

    private static Point asked() {
        // The tests treat x as the tens digit and y as the units digit, so Point(4,7) is spoken as
        // s47 and reached by dragging 4 ten-rows and 7 unit-rows.
        return MainActivity.numbers.get(MainActivity.currentNumbersIndex);
    }

    @Test
    public void startShowsTheLoadingPanelThenTheControlsAndTheLicence() {
        // Only create has run, so LoadData is still queued and the controls stay disabled.
        MainActivity a = create();
        assertTrue(a.aboutLayout.isShown() && a.tvAboutLoading.isShown() && a.prAboutProgress.isShown());
        assertFalse(a.findViewById(R.id.up).isEnabled());

        background.runAll();
        idle(a, 0);
        assertFalse(a.aboutLayout.isShown());
        assertTrue(a.findViewById(R.id.up).isEnabled() && MainActivity.tvCurrentMode.isEnabled());
        assertSame(MainActivity.license, ShadowDialog.getLatestDialog());
        assertTrue(MainActivity.license.isShowing());
        // After loading, the number shown is 0, which fills only the middle slots.
        assertEquals("|v00|", arabic(a));
        assertEquals("|Sifr|", latin(a));
    }

    @Test
    public void adViewGetsItsRequestOnceLoaded() {
        MainActivity a = create();
        TextView pub = (TextView) a.findViewById(R.id.pub);
        assertEquals("", pub.getText().toString());
        background.runAll();
        idle(a, 0);
        assertEquals("Ad", pub.getText().toString());
    }

    @Test
    public void licenceCannotBeCancelledAndAcceptIsSavedAndShowsTheHint() {
        MainActivity a = start();
        Dialog licence = MainActivity.license;
        // Back does not dismiss it, so the licence cannot be cancelled.
        licence.onBackPressed();
        assertTrue(licence.isShowing());

        tap(a, licence.findViewById(R.id.acceptlicense));
        assertFalse(licence.isShowing());
        assertTrue(MainActivity.help1.isShowing());

        // A second launch in the same test sees the saved acceptance and skips the licence, but
        // the hint box was never ticked, so the hint still shows.
        start();
        assertFalse(MainActivity.license.isShowing());
        assertTrue(MainActivity.help1.isShowing());
    }

    @Test
    public void licenceDeclineFinishes() {
        MainActivity a = start();
        tap(a, MainActivity.license.findViewById(R.id.declinelicense));
        assertTrue(a.isFinishing());
    }

    @Test
    public void hintOkClosesItAndWithItsBoxTickedItStaysAway() {
        MainActivity a = start();
        tap(a, MainActivity.license.findViewById(R.id.acceptlicense));
        tap(a, MainActivity.help1.findViewById(R.id.okhelp1));
        assertFalse(MainActivity.help1.isShowing());

        // Without the box ticked, OK alone does not keep the hint away; only ticking cbhelp1
        // before OK does.
        a = start();
        assertTrue(MainActivity.help1.isShowing());
        tap(a, MainActivity.help1.findViewById(R.id.cbhelp1));
        tap(a, MainActivity.help1.findViewById(R.id.okhelp1));

        start();
        assertFalse(MainActivity.help1.isShowing());
    }

    @Test
    public void flingingAListSnapsToARowAndSaysThatNumberOnce() {
        MainActivity a = open();
        // A 0.3-row fling carries past row 1 and is snapped onto row 2.
        drag(a, a.lv_unit, 0.3f, true);
        assertEquals(2, a.lv_unit.pointToPosition(1, 0)); // row 2 fills the list from top to bottom
        assertEquals(2, a.lv_unit.pointToPosition(1, a.lv_unit.getHeight() - 1));
        assertEquals("||b02", arabic(a));
        assertEquals("Ithnan||", latin(a));
        assertTrue(played(a, "s02"));

        // Cleared so the next check sees only the second drag, which settles back on row 2 and
        // must not speak the unchanged number again.
        shadowOf(a.sp).clearPlayed();
        drag(a, a.lv_unit, 0.2f);
        assertEquals("Ithnan||", latin(a));
        assertFalse(played(a, "s02"));
    }

    @Test
    public void aListAtRestTakesTheRowMostInView() {
        MainActivity a = open();
        // At rest after 1.3 rows, row 1 (10) is most in view; 0.4 more makes 1.7, so row 2 (20)
        // wins.
        drag(a, a.lv_ten, 1.3f);
        assertEquals("||Ashara", latin(a));
        drag(a, a.lv_ten, 0.4f);
        assertEquals("||Ishrun", latin(a));
    }

    @Test
    public void upAndDownStepAndWrapAndSpeakerRepeats() {
        MainActivity a = open();
        // Down from 0 wraps to 99, and up from 99 wraps back to 0.
        tap(a, a.findViewById(R.id.down));
        assertEquals("Tisaa| Wa |Tisun", latin(a));
        assertTrue(played(a, "s99"));
        tap(a, a.findViewById(R.id.up));
        assertEquals("|Sifr|", latin(a));
        tap(a, a.findViewById(R.id.up));
        assertEquals("Wahid||", latin(a));

        shadowOf(a.sp).clearPlayed();
        tap(a, a.findViewById(R.id.speaker));
        assertTrue(played(a, "s01"));
    }

    @Test
    public void textSlotsFollowTheNumber() {
        MainActivity a = open();
        String[][] shown = { // number, Arabic slots, Latin slots
                {"0", "|v00|", "|Sifr|"},
                {"7", "||b07", "Sabaa||"},
                {"10", "r10a||", "||Ashara"},
                {"11", "r10||b01a", "Ahada||Ashar"},
                {"12", "r10||b02a", "Ithna||Ashar"},
                {"15", "r10||b05", "Khamsa||Ashar"},
                {"40", "r40||", "||Arbaun"},
                {"47", "r40|voua|b07", "Sabaa| Wa |Arbaun"}};
        int number = 0;
        for (String[] expected : shown) {
            // Taps up from the previous row's number, so the table must be in ascending order.
            // Each assertion's message is the number, so a failure names its row.
            for (; number < Integer.parseInt(expected[0]); number++) tap(a, a.findViewById(R.id.up));
            assertEquals(expected[0], expected[1], arabic(a));
            assertEquals(expected[0], expected[2], latin(a));
        }
    }

    @Test
    public void modeLabelAndMenuSwitchBothWays() {
        MainActivity a = open();
        // Tapping the mode label switches mode just as the menu item does; exercise swaps the up
        // button for the correct button.
        tap(a, MainActivity.tvCurrentMode);
        assertEquals(" Exercise ", MainActivity.tvCurrentMode.getText().toString());
        assertTrue(a.findViewById(R.id.correct).isShown() && !a.findViewById(R.id.up).isShown());
        menu(a, R.id.mode);
        assertEquals(" Learn ", MainActivity.tvCurrentMode.getText().toString());
        assertTrue(a.findViewById(R.id.up).isShown() && !a.findViewById(R.id.correct).isShown());
        menu(a, R.id.mode);
        assertEquals(" Exercise ", MainActivity.tvCurrentMode.getText().toString());
        tap(a, MainActivity.tvCurrentMode);
        assertEquals(" Learn ", MainActivity.tvCurrentMode.getText().toString());
    }

    @Test
    public void exerciseAsksANumberRepeatsItAndMovesToTheNext() {
        MainActivity a = open();
        tap(a, MainActivity.tvCurrentMode);
        assertTrue(MainActivity.tvScoreTrue.isShown() && MainActivity.tvScoreFalse.isShown());
        assertEquals("0", MainActivity.tvScoreTrue.getText().toString());
        Point first = asked();
        assertTrue(played(a, "s" + first.x + first.y));
        assertTrue(a.animQuestion.hasStarted() && a.animQuestion.hasEnded()); // the question images animated
        assertFalse(MainActivity.bquestion.isShown() || MainActivity.rquestion.isShown());

        shadowOf(a.sp).clearPlayed();
        tap(a, a.findViewById(R.id.repeat));
        assertTrue(played(a, "s" + first.x + first.y));

        tap(a, a.findViewById(R.id.next));
        // Next moves the question to index 1 of the numbers list.
        assertSame(MainActivity.numbers.get(1), asked());
        assertTrue(played(a, "s" + asked().x + asked().y));
    }

    @Test
    public void rightAnswerScoresAndAsksTheNextNumberAfterASecond() {
        MainActivity a = open();
        tap(a, MainActivity.tvCurrentMode);
        Point target = asked();
        // The lists start at 0, so a zero digit needs no drag; at-rest drags land on whole rows.
        if (target.x > 0) drag(a, a.lv_ten, target.x);
        if (target.y > 0) drag(a, a.lv_unit, target.y);
        shadowOf(a.sp).clearPlayed();

        // Checking the answer disables the correct button while the sign shows.
        tap(a, a.findViewById(R.id.correct));
        assertEquals(R.drawable.truesign, shadowOf(MainActivity.imageTrueFalse.getDrawable()).getCreatedFromResId());
        assertTrue(MainActivity.imageTrueFalse.isShown() && played(a, "soundtrue"));
        assertEquals("1", MainActivity.tvScoreTrue.getText().toString());
        assertEquals("0", MainActivity.tvScoreFalse.getText().toString());
        assertFalse(a.findViewById(R.id.correct).isEnabled());

        // After one second the sign hides, the next number is asked and spoken, and the lists are
        // back at 0.
        idle(a, 1000);
        assertFalse(MainActivity.imageTrueFalse.isShown());
        assertTrue(a.findViewById(R.id.correct).isEnabled());
        assertSame(MainActivity.numbers.get(1), asked());
        assertTrue(played(a, "s" + asked().x + asked().y));
        assertEquals("|Sifr|", latin(a));
    }

    @Test
    public void wrongAnswerScoresWaitsASecondAndScoresRestartAt100() {
        MainActivity a = open();
        tap(a, MainActivity.tvCurrentMode);
        Point target = asked();
        // Only a target of 0 matches the starting lists, so the unit list is moved one row to make
        // the answer wrong.
        if (target.x == 0 && target.y == 0) drag(a, a.lv_unit, 1);

        tap(a, a.findViewById(R.id.correct));
        assertEquals(R.drawable.falsesign, shadowOf(MainActivity.imageTrueFalse.getDrawable()).getCreatedFromResId());
        assertTrue(played(a, "soundfalse"));
        assertEquals("0", MainActivity.tvScoreTrue.getText().toString());
        assertEquals("1", MainActivity.tvScoreFalse.getText().toString());
        assertFalse(a.findViewById(R.id.correct).isEnabled());
        idle(a, 1000);
        assertTrue(a.findViewById(R.id.correct).isEnabled());
        assertFalse(MainActivity.imageTrueFalse.isShown());
        // A wrong answer keeps the same question.
        assertSame(target, asked());

        // 99 more wrong answers make 100. The false score then reads 1, not 100, so the counters
        // start over at the hundredth answer.
        for (int i = 2; i <= 100; i++) {
            tap(a, a.findViewById(R.id.correct));
            idle(a, 1000);
        }
        assertEquals("1", MainActivity.tvScoreFalse.getText().toString());
        assertEquals("0", MainActivity.tvScoreTrue.getText().toString());
    }

    @Test
    public void menuTurnsSoundTextsAndDigitSymbolsOnAndOff() {
        MainActivity a = open();
        // With sound off, up to 1 plays nothing; turned back on, up to 2 plays s02.
        menu(a, R.id.sound);
        tap(a, a.findViewById(R.id.up));
        assertFalse(played(a, "s01"));
        menu(a, R.id.sound);
        tap(a, a.findViewById(R.id.up));
        assertTrue(played(a, "s02"));

        menu(a, R.id.arabictext);
        menu(a, R.id.latintext);
        assertFalse(a.rlArabicText.isShown() || a.rlLatinText.isShown());
        assertEquals("SHOW Arabic text", MainActivity.menu.getMenu().findItem(R.id.arabictext).getTitle());
        menu(a, R.id.arabictext);
        menu(a, R.id.latintext);
        assertTrue(a.rlArabicText.isShown() && a.rlLatinText.isShown());

        // The unit list sits on 2, so its first row shows image nba02 with symbols switched and
        // nbo02 once switched back.
        menu(a, R.id.symbols);
        assertEquals("nba02", slot((ImageView) a.lv_unit.getChildAt(0).findViewById(R.id.myimage)));
        menu(a, R.id.symbols);
        assertEquals("nbo02", slot((ImageView) a.lv_unit.getChildAt(0).findViewById(R.id.myimage)));

        // In exercise mode the sound item is disabled, and its title still offers turning sound
        // off.
        menu(a, R.id.mode);
        menu(a, R.id.sound);
        assertFalse(MainActivity.menu.getMenu().findItem(R.id.sound).isEnabled());
        assertEquals("Turn OFF pronunciation sound", MainActivity.menu.getMenu().findItem(R.id.sound).getTitle());
    }

    @Test
    public void informationPanelAndHelpOpenAndClose() {
        MainActivity a = open();
        menu(a, R.id.information);
        assertTrue(a.aboutLayout.isShown() && a.tvAboutClose.isShown());
        // Controls stay disabled while the information panel covers them.
        assertFalse(a.findViewById(R.id.up).isEnabled());
        tap(a, a.tvAboutClose);
        assertFalse(a.aboutLayout.isShown());
        assertTrue(a.findViewById(R.id.up).isEnabled());

        menu(a, R.id.help);
        assertTrue(MainActivity.help2.isShowing());
        tap(a, MainActivity.help2.findViewById(R.id.okhelp2));
        assertFalse(MainActivity.help2.isShowing());
    }

    @Test
    public void menuSettingsAreRestoredAtTheNextStart() {
        MainActivity a = open();
        menu(a, R.id.sound);
        menu(a, R.id.arabictext);
        menu(a, R.id.latintext);
        menu(a, R.id.symbols);

        // This second launch restores all four menu choices: sound off, both texts hidden and the
        // symbols set, shown by nba01 once up reaches 1.
        a = open();
        assertEquals("Turn ON pronunciation sound", MainActivity.menu.getMenu().findItem(R.id.sound).getTitle());
        tap(a, a.findViewById(R.id.up));
        assertFalse(played(a, "s01"));
        assertFalse(a.rlArabicText.isShown() || a.rlLatinText.isShown());
        assertEquals("nba01", slot((ImageView) a.lv_unit.getChildAt(0).findViewById(R.id.myimage)));
    }

    @Test
    public void resumeBringsTheListsBackOnTheShownNumber() {
        MainActivity a = open();
        drag(a, a.lv_ten, 1.3f);
        // A 1.3-row drag leaves the list partway through a row.
        assertNotEquals(0, a.lv_ten.getChildAt(0).getTop());
        controller.pause().resume();
        idle(a, 0);
        // Pause and resume realign the list so row 1 (10) sits exactly at the top.
        assertEquals(1, a.lv_ten.getFirstVisiblePosition());
        assertEquals(0, a.lv_ten.getChildAt(0).getTop());
        assertEquals("||Ashara", latin(a));
    }
}
