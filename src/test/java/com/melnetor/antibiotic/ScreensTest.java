/*
 * Drives the app's screens under Robolectric the way a user moves through them. The path runs from
 * the launcher menu to the skill choice, then the level grid, options, help and upgrade screens,
 * including the loading dialog shown while a level starts. Most steps go through click, which
 * checks the view is shown, clicks it, drains the main looper and returns the intent the activity
 * started, so assertions read that intent's component and extras. The grid and skillScreen helpers
 * build each deeper screen from the intent the previous screen really started, so extras are
 * tested as passed along, not hand-made. The "PREFS" preferences are shared state read by the grid
 * and options screens.
 */
package com.melnetor.antibiotic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnetor.antibiotic.full.R;
import com.melnetor.antibiotic.level.Difficulty;
import com.melnetor.antibiotic.level.GameMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Android screens and the game's loading dialog, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Button ids in level order, so LEVEL_IDS[level - 1] is the button for a 1-based level; for
     * example, level 12 maps to index 11, which layers relies on.
     */
    private static final int[] LEVEL_IDS = {R.id.selectlevel_1, R.id.selectlevel_2,
        R.id.selectlevel_3, R.id.selectlevel_4, R.id.selectlevel_5, R.id.selectlevel_6,
        R.id.selectlevel_7, R.id.selectlevel_8, R.id.selectlevel_9, R.id.selectlevel_10,
        R.id.selectlevel_11, R.id.selectlevel_12};

    /**
     * Application context used for preferences, the package name and resource lookups by name.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Starting an activity the manifest does not declare fails, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** The launcher opens the menu; each button leads where its listener says. */
    @Test
    public void mainMenuButtonsLead() {
        // Called before any click that leads to a game start, as in the other game-starting tests.
        GameHarness.nativesLoad();
        // Resolves the launcher intent from the manifest, so the test checks that MainActivity is
        // the declared launcher instead of assuming it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Built from that launch intent, so the activity runs under the application class the
        // manifest names, which the next line checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(main.getApplication() instanceof MyApplication);

        Intent arcade = click(main, R.id.main_arcade);
        assertStarted(SelectSkillActivity.class, arcade);
        assertEquals(GameMode.ARCADE, arcade.getSerializableExtra("EXTRA_MODE"));
        Intent brain = click(main, R.id.main_brain);
        assertStarted(SelectSkillActivity.class, brain);
        assertEquals(GameMode.BRAIN, brain.getSerializableExtra("EXTRA_MODE"));
        assertStarted(HelpActivity.class, click(main, R.id.main_help));
        assertStarted(PrefsActivity.class, click(main, R.id.main_prefs));
        // Check-in: PurchaseTest.menuSessionsAndCheckinReachTheirStandIns.

        Intent dojo = click(main, R.id.main_dojo);
        // Dojo skips the skill and grid screens and starts GameActivity directly with level 0.
        assertGameIntent(dojo, GameMode.DOJO, 0);
        // The dialog belongs to the screen that started the game, so it is checked from main.
        assertLoadingShown(main);
    }

    /** Each skill button opens the level grid with the mode and its own skill; back. */
    @Test
    public void skillChoiceLeadsToGrid() {
        SelectSkillActivity skills = skillScreen(GameMode.BRAIN);
        // ids and expected are parallel arrays: index i pairs a button with the Difficulty it must
        // send, e.g. index 2 pairs skill_hard with HARD.
        int[] ids = {R.id.skill_easy, R.id.skill_medium, R.id.skill_hard, R.id.skill_insane};
        Difficulty[] expected = {Difficulty.EASY, Difficulty.MEDIUM, Difficulty.HARD, Difficulty.INSANE};
        for (int i = 0; i < ids.length; i++) {
            Intent grid = click(skills, ids[i]);
            assertStarted(SelectLevelActivity.class, grid);
            assertEquals(GameMode.BRAIN, grid.getSerializableExtra("EXTRA_MODE"));
            assertEquals(expected[i], grid.getSerializableExtra("EXTRA_SKILL"));
        }
        click(skills, R.id.skill_back);
        assertTrue(skills.isFinishing());
    }

    /**
     * The grid shows the mode's 12 images, the solved mark of a level stored as solved,
     * no lock on playable levels, redraws when "PREFS" changes; the menu key opens Options; back.
     */
    @Test
    public void levelGridShowsLevelsAndRedraws() {
        SharedPreferences prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // Level 3 is stored as solved before the grid exists, so its first draw must already show
        // the mark.
        prefs.edit().putBoolean(LevelKeys.solvedKey(GameMode.ARCADE, Difficulty.HARD, 3), true).commit();
        SelectLevelActivity grid = grid(GameMode.ARCADE, Difficulty.HARD);
        for (int i = 1; i <= 12; i++) {
            List<Integer> layers = layers(grid, i);
            // Layer 0 is the level's own image, looked up by the name "level_a_" + i for arcade;
            // later layers hold marks such as the checkmark.
            assertEquals("level " + i, res("level_a_" + i), (int) layers.get(0));
            assertEquals("level " + i, i == 3, layers.contains(R.drawable.checkmark));
            assertFalse("level " + i, layers.contains(R.drawable.lock));
        }

        // Written while the grid is open; idling the looper lets the grid's change handling run,
        // so level 7 gains the mark without recreating the activity.
        prefs.edit().putBoolean(LevelKeys.solvedKey(GameMode.ARCADE, Difficulty.HARD, 7), true).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layers(grid, 7).contains(R.drawable.checkmark));

        SelectLevelActivity brain = grid(GameMode.BRAIN, Difficulty.EASY);
        for (int i = 1; i <= 12; i++) {
            // Brain mode draws its buttons from the "level_r_" images instead.
            assertEquals("level " + i, res("level_r_" + i), (int) layers(brain, i).get(0));
        }

        View window = grid.getWindow().getDecorView();
        // Both the down and up events are sent, as a real key press does, before the started
        // intent is read.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertStarted(PrefsActivity.class, shadowOf(grid).getNextStartedActivity());

        click(grid, R.id.level_back);
        assertTrue(grid.isFinishing());
    }

    /** A level button starts GameActivity with mode, skill and level under the dialog. */
    @Test
    public void levelButtonStartsGameUnderLoadingDialog() {
        GameHarness.nativesLoad();
        SelectLevelActivity grid = grid(GameMode.BRAIN, Difficulty.INSANE);
        // selectlevel_5 is the fifth button, so the intent must carry level 5.
        Intent game = click(grid, R.id.selectlevel_5);
        assertGameIntent(game, GameMode.BRAIN, 5);
        assertEquals(Difficulty.INSANE, game.getSerializableExtra("EXTRA_SKILL"));
        assertLoadingShown(grid);
    }

    /** At a level's start the loading dialog goes once the game screen reports it is created. */
    @Test
    public void loadingDialogDismissedWhenGameCreated() throws Exception {
        // This test runs the game screen itself instead of only checking its intent.
        GameHarness.assumeNatives();
        SelectLevelActivity grid = grid(GameMode.ARCADE, Difficulty.EASY);
        GameHarness game = GameHarness.start(grid, GameMode.ARCADE, 1, Difficulty.EASY);
        try {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ToastDialog);
            // Idling delivers pending main-thread messages, after which the dialog must no longer
            // be showing.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        } finally {
            // Closed in finally so a failed assertion still tears the game down.
            game.close();
        }
    }

    /** The check boxes show and store IS_SOUND / IS_VIBRATE in "PREFS"; back closes. */
    @Test
    public void optionsStoreFlags() {
        SharedPreferences prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // Only IS_VIBRATE is stored; IS_SOUND stays absent, and the sound box must still show
        // checked.
        prefs.edit().putBoolean("IS_VIBRATE", false).commit();
        PrefsActivity options = Robolectric.setupActivity(PrefsActivity.class);
        CheckBox sound = options.findViewById(R.id.prefs_checkBoxSound);
        CheckBox vibrate = options.findViewById(R.id.prefs_CheckBoxVibrate);
        assertTrue(sound.isChecked());
        assertFalse(vibrate.isChecked());

        // Each click must write at once; every getBoolean default is the opposite of the expected
        // value, so a missing write fails the check.
        sound.performClick();
        assertFalse(prefs.getBoolean("IS_SOUND", true));
        vibrate.performClick();
        assertTrue(prefs.getBoolean("IS_VIBRATE", false));
        sound.performClick();
        assertTrue(prefs.getBoolean("IS_SOUND", false));

        click(options, R.id.prefs_buttonBack);
        assertTrue(options.isFinishing());
    }

    /** Help's back button closes it. */
    @Test
    public void helpCloses() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        click(help, R.id.help_back);
        assertTrue(help.isFinishing());
    }

    /**
     * A level that canPlayLevel refuses opens the upgrade screen, with no game and no
     * loading dialog left behind; its back closes it. (Its Upgrade button: PurchaseTest.)
     */
    @Test
    public void refusedLevelOpensUpgradeAndBackCloses() {
        GameHarness.nativesLoad();
        SelectLevelActivity grid = grid(GameMode.ARCADE, Difficulty.EASY);
        // Level 13 lies past the 12 buttons, so startLevel is called directly with the grid's
        // loadingHandler, as a button would.
        GameActivity.startLevel(grid, grid.loadingHandler, GameMode.ARCADE, 13, Difficulty.EASY);
        shadowOf(Looper.getMainLooper()).idle();
        Intent upgrade = shadowOf(grid).getNextStartedActivity();
        assertStarted(UpgradeActivity.class, upgrade);
        // No second intent means GameActivity was never started.
        assertNull(shadowOf(grid).getNextStartedActivity());
        // Null means no dialog was created at all, not merely one that was dismissed.
        assertNull(ShadowDialog.getLatestDialog());

        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        click(screen, R.id.upgrade_back);
        assertTrue(screen.isFinishing());
    }

    /**
     * Reaches the skill screen through the main menu; any mode other than ARCADE clicks the brain
     * button.
     */
    private SelectSkillActivity skillScreen(GameMode mode) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent intent = click(main, mode == GameMode.ARCADE ? R.id.main_arcade : R.id.main_brain);
        return Robolectric.buildActivity(SelectSkillActivity.class, intent).setup().get();
    }

    /** Opens the grid as the user does: menu, mode, skill. */
    private SelectLevelActivity grid(GameMode mode, Difficulty skill) {
        SelectSkillActivity skills = skillScreen(mode);
        // Indexed by ordinal, so it relies on Difficulty declaring EASY, MEDIUM, HARD, INSANE in
        // that order; for example, HARD has ordinal 2, which picks skill_hard.
        int id = new int[] {R.id.skill_easy, R.id.skill_medium, R.id.skill_hard,
            R.id.skill_insane}[skill.ordinal()];
        Intent intent = click(skills, id);
        return Robolectric.buildActivity(SelectLevelActivity.class, intent).setup().get();
    }

    /** Clicks the view and returns the activity it started, if any. */
    private static Intent click(Activity activity, int id) {
        // isShown is false for a hidden view or one under a hidden parent, so no test can click a
        // button the user could not see.
        assertTrue(activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
        // Listeners may post work to the main thread; idling runs it before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is returned once, and null comes back when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> expected, Intent intent) {
        // Compares class names, because an intent holds a component name and not a class.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static void assertGameIntent(Intent intent, GameMode mode, int level) {
        assertStarted(GameActivity.class, intent);
        assertEquals(mode, intent.getSerializableExtra("EXTRA_MODE"));
        // The default of -1 makes a missing level extra fail, where a default of 0 would wrongly
        // pass for dojo.
        assertEquals(level, intent.getIntExtra("EXTRA_LEVEL", -1));
    }

    private static void assertLoadingShown(Activity from) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ToastDialog);
        assertTrue(dialog.isShowing());
        assertEquals(from.getString(R.string.label_loading),
                ((TextView) dialog.findViewById(R.id.toast_line)).getText().toString());
    }

    /** The resource ids the layers of a level button's image were made from. */
    private static List<Integer> layers(SelectLevelActivity grid, int level) {
        // The cast requires the button's drawable to be a LayerDrawable.
        LayerDrawable d = (LayerDrawable) ((LevelButton) grid.findViewById(LEVEL_IDS[level - 1])).getDrawable();
        List<Integer> ids = new ArrayList<>();
        for (int j = 0; j < d.getNumberOfLayers(); j++) {
            // The drawable's shadow records the resource id it was created from.
            ids.add(shadowOf(d.getDrawable(j)).getCreatedFromResId());
        }
        return ids;
    }

    private int res(String name) {
        // getIdentifier returns 0 for an unknown name, so a missing image fails the comparison
        // unless the layer's id is also 0.
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }
}
