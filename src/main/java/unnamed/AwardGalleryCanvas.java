/*
 * Runs a single full-screen canvas as a state machine. runGameLoop spends about 66 ms per frame:
 * it calls updateState, which sends the static state code to a handler that drains KeyInput and
 * may change state, and then paint draws the screen for the same code. The constructor restores
 * the Config record, loads the texts and the first images, and starts at state 1. State 4's
 * loadResources then builds the menus, the board and the level, and reads the saved scores and
 * trophies. Progress lives in static arrays of 50 levels and 25 trophies, stored as '#'-separated
 * strings and read back through the shared parsePos cursor. animateSprites eases nine sprites
 * toward their targets.
 */
package unnamed;

import com.raldania.circulate.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that runs the main loop and a state machine driven by the static state. Most data is
 * static so other classes can read it directly through AwardGalleryCanvas.
 */
public final class AwardGalleryCanvas extends Canvas {
    /**
     * Loop flag for runGameLoop; the exit confirmation and the more-games choice clear it together
     * with midlet.running, and the loop then ends after the current frame.
     */
    private static boolean running = false;

    /**
     * Raw code of the most recent press, stored by keyPressed; lastKeyTime is its wall-clock time,
     * reset to 0 when the board is entered or left from the main menu.
     */
    public static int lastKey;
    public static long lastKeyTime = 0L;
    /**
     * frameTime is taken at the top of each frame as the current time minus startTime. startTime
     * is private and never assigned, so it keeps 0 and frameTime is plain wall-clock milliseconds.
     * This is why updatePlay can compare it with lastTurnTime, which is read from
     * System.currentTimeMillis.
     */
    public static long frameTime;
    private static long startTime;
    public GameMIDlet midlet;
    public SceneRenderer renderer;
    public SoundPlayer sound;
    /**
     * Set when the logo state 2 begins; state 2 moves on to loading once 3000 ms have passed since
     * this value.
     */
    public static long stateTime = 0L;
    /**
     * Read from the application property in the constructor; more-games is switched on only when
     * the value is longer than 5 characters, which adds the texts[12] entry to the main menu.
     */
    public static String moreGamesUrl = null;
    public static boolean moreGamesEnabled = false;
    public static boolean soundEnabled = false;
    public static boolean vibrationEnabled = false;
    /**
     * Swaps which of the left/right keys turns clockwise in updatePlay; it starts true, is toggled
     * from the options page and persisted as the second Config field.
     */
    public static boolean steerInverted = true;
    /**
     * Loading bar counters: the full load sets loadTotal to 10 and raises loadProgress once per
     * batch, nine times, then sets it to loadTotal so the bar ends full.
     */
    public static int loadProgress = 0;
    public static int loadTotal = 1;
    /**
     * Number of characters of the checkCheatCode sequence matched so far; it returns to 0 on a
     * mismatch or after a full match.
     */
    public static int cheatIndex = 0;
    public static boolean cheatUnlocked = false;
    public static boolean debugVisible = false;
    /**
     * When true, the constructor skips the splash and goes straight to state 4 with subState 24,
     * which loads "/editor.lev" and plays it in state 24.
     */
    public static boolean editorMode = false;
    /**
     * Both counters are raised once per paint call; state 2 keeps tickCount at 0 while the logo is
     * showing, so it counts only frames painted after the logo.
     */
    public static int frameCount = 0;
    public static int tickCount = 0;
    /**
     * State 26 returns to this state once the canvas width reports 240.
     */
    public static int savedState = 0;
    /**
     * Current screen code read by updateState, paint and animateSprites; subState only picks the
     * branch of loadResources while state is 4.
     */
    public static int state = 0;
    public static int subState = 0;
    /**
     * Created in the constructor; every handler drains it with hasKey/nextKey and skips events
     * whose kind is not 0.
     */
    public static KeyInput input = null;
    /**
     * MIDP constants: face 0 is FACE_SYSTEM, style 1 is STYLE_BOLD, size 8 is SIZE_SMALL; the
     * static block creates font with the same face and style at SIZE_MEDIUM (0).
     */
    public static Font smallFont = Font.getFont(0, 1, 8);
    public static Font font;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Background image index for the board; the board keys put the chosen level's entry of
     * levelBackgrounds into nextBackground and set nextTransitionType to 1 for left, -1 for right
     * and 0 for back.
     */
    public static int background;
    public static int nextBackground;
    public static int transitionFrom;
    public static int transitionTo;
    public static int transitionStep;
    public static boolean inTransition;
    public static int transitionType;
    public static int nextTransitionType;
    /**
     * Held flags for the up/down auto-repeat in the scrolling views (states 11, 12 and 21);
     * handleMenuScroll sets them on a press and clears both on any event of nonzero kind.
     */
    private static boolean upHeld;
    private static boolean downHeld;
    /**
     * Set while a turning key is held in play; updatePlay clears both on a non-press event and
     * when leaving play, and only then lets spin decay.
     */
    public static boolean turningRight;
    public static boolean turningLeft;
    private static long lastTurnTime;
    /**
     * Time at or after which the next auto-repeat step fires; each step and each fresh press push
     * it 200 ms past frameTime.
     */
    public static long nextRepeatTime;
    /**
     * Cursor for state 21; updateState clamps it at 0 when moving up and sets no upper limit.
     */
    public static int optionCursor;
    /**
     * Parallel arrays for the nine animated sprites: current and target position, current and
     * target size, and the visibility flag that animateSprites recomputes each call.
     */
    public static int[] curX;
    public static int[] targetX;
    public static int[] curY;
    public static int[] targetY;
    public static int[] sizeW;
    public static int[] sizeH;
    public static int[] targetW;
    public static int[] targetH;
    public static boolean[] visible;
    /**
     * True after animateSprites when at least one sprite has a nonzero size and overlaps the
     * 240x320 screen, whether it is still moving or not.
     */
    public static boolean animating;
    /**
     * menu holds three pages built in loadResources: 0 main menu, 1 options, 2 pause. board drives
     * level selection, and trophyScreen and level are created in the same load.
     */
    public static Menu2 menu;
    public static Menu board;
    public static SplashScreen trophyScreen;
    public static Level level;
    public static GameStats stopwatch;
    /**
     * State that state 27 goes back to; a stored 16 is turned into 20 there, so leaving the prompt
     * during play lands on the pause menu. It starts at -1.
     */
    public static int backState;
    /**
     * Defaults to 600000 ms in the static block; after unlocking, checkCheatCode sets it to 61000
     * on every key.
     */
    public static long timeLimit;
    /**
     * Per-level data for 50 levels indexed by currentLevel; levelFiles is filled from
     * level.levelNames in the normal load and stays null in editor mode.
     */
    public static String[] levelFiles;
    public static String[] levelTitles;
    public static String[] levelHints;
    public static int[] levelThumbnails;
    public static int[] levelBackgrounds;
    public static int loadedLevel;
    public static int currentLevel;
    public static String resultTime;
    public static long resultMillis;
    public static int resultScore;
    public static int resultStars;
    /**
     * levelStarsNeeded gates entry from the board: a level opens only when totalStars is at least
     * its entry. The other three arrays are the persisted best time, score and stars per level.
     */
    public static int[] levelStarsNeeded;
    public static long[] levelTimes;
    public static int[] levelScores;
    public static int[] levelBestStars;
    /**
     * totalScore and totalStars are recomputed with Rand.sum after loading or a reset. solvedCount
     * and perfectCount are what isUnlocked compares for trophy types 0 to 4 and 9 to 12.
     */
    public static int totalStars;
    public static int totalScore;
    public static int solvedCount;
    public static int perfectCount;
    /**
     * Per-trophy data for 25 trophies: earned, visible, progress and pending are persisted, and
     * isUnlocked compares against thresholds.
     */
    public static String[] trophyNames;
    public static String[] trophyDescriptions;
    public static boolean[] trophyVisible;
    public static boolean[] trophyEarned;
    public static int[] trophyPoints;
    public static int[] trophyThresholds;
    public static int[] trophyProgress;
    public static boolean[] trophyPending;
    /**
     * selectedPage runs 1 to 10 on the awards page and selectedAward records which image was
     * loaded for it, 0 meaning the locked image. openLevelSelect tells showMenuScreen whether to
     * leave to the main menu or load another page.
     */
    public static int selectedTrophy;
    public static int selectedPage;
    public static int selectedAward;
    public static boolean openLevelSelect;
    public static boolean pageUnlocked;

    /**
     * Read cursor into the string being parsed; nextToken advances it past each '#', and each load
     * method resets it to 0 before its first read.
     */
    public int parsePos;

    /**
     * Builds the helpers before anything uses them, then restores the Config record. Config is
     * read before the texts and images load, and before editor mode can override currentLevel. The
     * resources loaded here serve only the early screens, and the full load in state 4 unloads
     * three of them. Any exception from reading the application property leaves more-games
     * switched off.
     */
    public AwardGalleryCanvas(GameMIDlet midlet) {
        super();
        // Takes the whole display so the fixed 240x320 drawing coordinates used throughout cover
        // the screen.
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.renderer = new SceneRenderer(this);
        input = new KeyInput();
        stopwatch = new GameStats();
        this.sound = new SoundPlayer();
        try {
            moreGamesUrl = midlet.getAppProperty("URL_ECAP_GMG");
            if (moreGamesUrl != null && moreGamesUrl.length() > 5) {
                moreGamesEnabled = true;
                System.out.println("MoreGames Enabled -> '" + moreGamesUrl + "'");
            }
        } catch (Exception e) {
            moreGamesUrl = null;
            moreGamesEnabled = false;
        }
        // Restores currentLevel, steering and vibration from the Config record, or writes a
        // default record when none exists yet.
        this.loadConfig();
        this.renderer.loadTexts();
        SceneRenderer.loadResource(0, 2);
        SceneRenderer.loadResource(0, 0);
        SceneRenderer.loadResource(7, 1);
        SceneRenderer.loadResource(6, 1);
        // Starts the timer for the splash; state 1 lasts one update and then re-stamps stateTime
        // on entering state 2.
        stateTime = System.currentTimeMillis();
        state = 1;
        // Editor mode writes its own title and hint into entry 0, because state 24 plays level 0
        // loaded from "/editor.lev" and not from levelFiles.
        if (editorMode) {
            state = 4;
            subState = 24;
            currentLevel = 0;
            levelTitles[0] = "EDITOR";
            levelHints[0] = "Circulate Mobile";
            System.out.println("***********************");
            System.out.println("*     EDITOR MODE     *");
            System.out.println("***********************");
        }
    }

    /**
     * Called once per frame before the repaint. It runs at most one handler chosen by state, and
     * handlers may change state for the next frame. Panel.tick runs after every branch, including
     * unknown states.
     */
    private void updateState() {
        switch (state) {
            case 1:
                state = 2;
                stateTime = System.currentTimeMillis();
                break;
            // Logo phase: stays for 3000 ms after stateTime and then asks for the full load. Input
            // is cleared every frame, so keys pressed during the logo are not carried into later
            // screens.
            case 2:
                if (System.currentTimeMillis() > stateTime + 3000L) {
                    state = 4;
                    subState = 0;
                } else {
                    tickCount = 0;
                }
                input.clear();
                break;
            case 3:
                handleIntroChoice();
                input.clear();
                break;
            // The whole load runs inside this single update and blocks the loop; loadResources
            // repaints by itself to show progress.
            case 4:
                loadResources();
                input.clear();
                break;
            // Menu-style screens whose keys handleGameInput interprets: main menu, board, awards,
            // options, reset and exit confirmations.
            case 5:
            case 6:
            case 7:
            case 10:
            case 13:
            case 14:
            case 28:
            case 31:
                handleGameInput();
                break;
            // Level-related screens handled by handleBoardInput: trophy queue, level intro,
            // result, retry, pause and resume prompts.
            case 9:
            case 15:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 23:
            case 25:
                handleBoardInput();
                break;
            case 11:
            case 12:
                // Repeats once frameTime reaches nextRepeatTime, and each repeat pushes that time
                // 200 ms ahead.
                if (frameTime >= nextRepeatTime) {
                    if (upHeld) {
                        // Example: with offset 0 and up held, Math.max(0, -1) keeps 0, so holding
                        // up at the top repeats without leaving the range.
                        menu.offset = Math.max(0, menu.offset - 1);
                    } else if (downHeld) {
                        menu.offset = Math.max(0, menu.offset + 1);
                    }
                    nextRepeatTime = frameTime + 200L;
                }
                handleMenuScroll();
                break;
            // Play states: 16 is a normal level, 24 the editor level.
            case 16:
            case 24:
                updatePlay();
                // updatePlay may have moved to the pause menu (20), the resume prompt (22) or the
                // result (17); the level is advanced only when play continues.
                if (state == 16 || state == 24) {
                    level.update();
                }
                break;
            // Same 200 ms auto-repeat as states 11 and 12, but it moves optionCursor and not the
            // menu offset.
            case 21:
                if (frameTime >= nextRepeatTime) {
                    if (upHeld) {
                        optionCursor = Math.max(0, optionCursor - 1);
                    } else if (downHeld) {
                        optionCursor = Math.max(0, optionCursor + 1);
                    }
                    nextRepeatTime = frameTime + 200L;
                }
                handleMenuScroll();
                break;
            // Holds on this screen until the canvas reports a width of 240, then restores
            // savedState and drops keys queued while waiting.
            case 26:
                if (((Displayable) this).getWidth() == 240) {
                    state = savedState;
                    input.clear();
                }
                break;
            case 27:
                handleBack();
                break;
            // States 29 to 33 swap the award images: 30 and 33 call openAwardsPage to load one, 29
            // and 32 call showMenuScreen to unload it and restore the normal resources.
            case 29:
                showMenuScreen();
                break;
            case 30:
                openAwardsPage();
                break;
            case 32:
                // Leaving the level award screen plays sound 1 once, when sound is on.
                if (soundEnabled) {
                    sound.play(1, 1);
                }
                showMenuScreen();
                break;
            case 33:
                openAwardsPage();
                break;
        }
        Panel.tick();
    }

    /**
     * Black 240x320 screen with texts[4] in the first bitmap font; it is painted in states 29, 30,
     * 32 and 33 while images are being swapped. The clip is set back to the full screen so later
     * drawing is not cut off.
     */
    private static void drawSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        SceneRenderer.ssfFonts[0].drawText(g, SceneRenderer.texts[4].toCharArray(), 150, 160, 9);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Frees group-1 resources 0 to 5 to make room for one award image. From state 30 the image is
     * chosen by page: page p checks levelBestStars[p*5-1] (the 5p-th level) and loads resource 15+p.
     * Example: page 3 checks levelBestStars[14] and loads 18. A page whose fifth level has no stars
     * shows resource 26 instead. selectedPage must be between 1 and 10 here.
     */
    private static void openAwardsPage() {
        // Frees the six group-1 images that showMenuScreen reloads afterwards, keeping only one
        // large image in memory at a time.
        for (int i = 0; i < 6; i++) {
            SceneRenderer.unloadResource(i, 1);
        }
        // State 30 comes from the awards gallery and picks the image by page; any other caller
        // (state 33) picks it by the level just finished.
        if (state == 30) {
            // The index is the page's last level: page 10 reads levelBestStars[49], the last of
            // the 50 entries.
            if (levelBestStars[selectedPage * 5 - 1] > 0) {
                pageUnlocked = true;
                if (pageUnlocked) {
                    switch (selectedPage) {
                        case 1: SceneRenderer.loadResource(16, 1); selectedAward = 1; break;
                        case 2: SceneRenderer.loadResource(17, 1); selectedAward = 2; break;
                        case 3: SceneRenderer.loadResource(18, 1); selectedAward = 3; break;
                        case 4: SceneRenderer.loadResource(19, 1); selectedAward = 4; break;
                        case 5: SceneRenderer.loadResource(20, 1); selectedAward = 5; break;
                        case 6: SceneRenderer.loadResource(21, 1); selectedAward = 6; break;
                        case 7: SceneRenderer.loadResource(22, 1); selectedAward = 7; break;
                        case 8: SceneRenderer.loadResource(23, 1); selectedAward = 8; break;
                        case 9: SceneRenderer.loadResource(24, 1); selectedAward = 9; break;
                        case 10: SceneRenderer.loadResource(25, 1); selectedAward = 10; break;
                    }
                }
            } else {
                pageUnlocked = false;
                SceneRenderer.loadResource(26, 1);
                selectedAward = 0;
            }
            // State 28 shows the gallery page with the loaded image and waits for page keys in
            // handleGameInput.
            state = 28;
        } else {
            // Only levels that are multiples of five have an image. Example: currentLevel 14 gives
            // 15, so resource 18 is loaded; for currentLevel 12 nothing is loaded and the screen
            // still moves to 31.
            switch (currentLevel + 1) {
                case 5: SceneRenderer.loadResource(16, 1); break;
                case 10: SceneRenderer.loadResource(17, 1); break;
                case 15: SceneRenderer.loadResource(18, 1); break;
                case 20: SceneRenderer.loadResource(19, 1); break;
                case 25: SceneRenderer.loadResource(20, 1); break;
                case 30: SceneRenderer.loadResource(21, 1); break;
                case 35: SceneRenderer.loadResource(22, 1); break;
                case 40: SceneRenderer.loadResource(23, 1); break;
                case 45: SceneRenderer.loadResource(24, 1); break;
                case 50: SceneRenderer.loadResource(25, 1); break;
            }
            state = 31;
        }
    }

    /**
     * Reverses openAwardsPage: it unloads the image that call loaded and then reloads group-1
     * images 0 to 5. selectedAward and currentLevel must still hold the values used for loading.
     * Otherwise a different slot is freed; for example, a selectedAward of 4 frees resource 19.
     */
    private static void showMenuScreen() {
        if (state == 29) {
            switch (selectedAward) {
                case 0: SceneRenderer.unloadResource(26, 1); break;
                case 1: SceneRenderer.unloadResource(16, 1); break;
                case 2: SceneRenderer.unloadResource(17, 1); break;
                case 3: SceneRenderer.unloadResource(18, 1); break;
                case 4: SceneRenderer.unloadResource(19, 1); break;
                case 5: SceneRenderer.unloadResource(20, 1); break;
                case 6: SceneRenderer.unloadResource(21, 1); break;
                case 7: SceneRenderer.unloadResource(22, 1); break;
                case 8: SceneRenderer.unloadResource(23, 1); break;
                case 9: SceneRenderer.unloadResource(24, 1); break;
                case 10: SceneRenderer.unloadResource(25, 1); break;
            }
        } else {
            switch (currentLevel + 1) {
                case 5: SceneRenderer.unloadResource(16, 1); break;
                case 10: SceneRenderer.unloadResource(17, 1); break;
                case 15: SceneRenderer.unloadResource(18, 1); break;
                case 20: SceneRenderer.unloadResource(19, 1); break;
                case 25: SceneRenderer.unloadResource(20, 1); break;
                case 30: SceneRenderer.unloadResource(21, 1); break;
                case 35: SceneRenderer.unloadResource(22, 1); break;
                case 40: SceneRenderer.unloadResource(23, 1); break;
                case 45: SceneRenderer.unloadResource(24, 1); break;
                case 50: SceneRenderer.unloadResource(25, 1); break;
            }
        }
        // Restores the six images freed by openAwardsPage in both paths, before leaving the swap
        // state.
        for (int i = 0; i < 6; i++) {
            SceneRenderer.loadResource(i, 1);
        }
        // From the gallery (29): openLevelSelect true means key 1 closed the page, so the main
        // menu (5) opens. False means a page key was pressed, so state 30 loads the new page's
        // image. From the level award (32) the result screen 17 follows.
        if (state == 29) {
            if (openLevelSelect) {
                state = 5;
            } else {
                state = 30;
            }
        } else {
            state = 17;
        }
    }

    /**
     * Runs inside one update while state is 4. subState 24 is the shorter editor load, and every
     * other value does the full load. Both paths end by calling initSprites and setting a state
     * that can be played or navigated.
     */
    private void loadResources() {
        switch (subState) {
            case 24:
                System.out.println("*** processLoading(): loading necessary resources ***");
                // The editor path loads everything in one batch without repainting, so the bar
                // shows no intermediate progress here.
                loadTotal = 10;
                loadProgress = 0;
                screenWidth = getWidth();
                screenHeight = getHeight();
                level = new Level(this);
                level.load("/editor.lev");
                // The editor uses whatever nextBackground holds; from the static block that is 0
                // unless something set it before.
                background = nextBackground;
                SceneRenderer.loadResource(3, 2);
                SceneRenderer.loadResource(1, 2);
                SceneRenderer.loadResource(2, 2);
                SceneRenderer.loadResource(background, 1);
                SceneRenderer.loadResource(3, 0);
                SceneRenderer.loadResource(10, 1);
                SceneRenderer.loadResource(4, 0);
                SceneRenderer.loadResource(6, 0);
                SceneRenderer.loadResource(7, 0);
                SceneRenderer.loadResource(8, 0);
                SceneRenderer.loadResource(5, 0);
                SceneRenderer.loadResource(9, 0);
                SceneRenderer.loadResource(10, 0);
                SceneRenderer.loadResource(14, 1);
                SceneRenderer.loadResource(13, 1);
                SceneRenderer.loadResource(11, 0);
                SceneRenderer.loadResource(12, 0);
                SceneRenderer.loadResource(13, 0);
                // Called after the resource loads; it reads SceneRenderer.imageWidths and
                // ssfFonts[0].charWidth to place the sprites.
                initSprites();
                state = 24;
                stopwatch.reset();
                stopwatch.start();
                // Starting a level resets Level.animTime to 1 and FixedMath.elapsed to 0 together
                // with the stopwatch; every start and restart in this class repeats the same three
                // steps.
                Level.animTime = 1L;
                FixedMath.elapsed = 0L;
                return;
            default:
                System.out.println("*** processLoading(): loading all resources ***");
                loadTotal = 10;
                loadProgress = 0;
                screenWidth = getWidth();
                screenHeight = getHeight();
                // The board and menus start on background 5 with the transition at rest: from, to
                // and next all point to the same image.
                background = 5;
                nextBackground = 5;
                transitionFrom = 5;
                transitionTo = 5;
                // Frees the three splash images that the constructor loaded, before loading the
                // larger menu set.
                SceneRenderer.unloadResource(0, 0);
                SceneRenderer.unloadResource(7, 1);
                SceneRenderer.unloadResource(6, 1);
                SceneRenderer.loadResource(3, 2);
                SceneRenderer.loadResource(1, 2);
                SceneRenderer.loadResource(2, 2);
                SceneRenderer.loadResource(8, 1);
                SceneRenderer.loadResource(5, 1);
                // The loop is blocked inside this call, so repaint followed by serviceRepaints is
                // what makes the loading bar draw between batches.
                loadProgress++;
                repaint();
                serviceRepaints();
                SceneRenderer.loadResource(0, 1);
                SceneRenderer.loadResource(1, 1);
                loadProgress++;
                repaint();
                serviceRepaints();
                SceneRenderer.loadResource(2, 1);
                SceneRenderer.loadResource(3, 1);
                SceneRenderer.loadResource(4, 1);
                loadProgress++;
                repaint();
                serviceRepaints();
                SceneRenderer.loadResource(1, 0);
                SceneRenderer.loadResource(3, 0);
                SceneRenderer.loadResource(9, 1);
                loadProgress++;
                repaint();
                serviceRepaints();
                SceneRenderer.loadResource(11, 1);
                SceneRenderer.loadResource(12, 1);
                SceneRenderer.loadResource(2, 0);
                loadProgress++;
                repaint();
                serviceRepaints();
                SceneRenderer.loadResource(10, 1);
                SceneRenderer.loadResource(4, 0);
                SceneRenderer.loadResource(6, 0);
                loadProgress++;
                repaint();
                serviceRepaints();
                SceneRenderer.loadResource(7, 0);
                SceneRenderer.loadResource(8, 0);
                SceneRenderer.loadResource(5, 0);
                loadProgress++;
                repaint();
                serviceRepaints();
                SceneRenderer.loadResource(9, 0);
                SceneRenderer.loadResource(10, 0);
                SceneRenderer.loadResource(14, 1);
                SceneRenderer.loadResource(13, 1);
                SceneRenderer.loadResource(11, 0);
                SceneRenderer.loadResource(12, 0);
                SceneRenderer.loadResource(13, 0);
                SceneRenderer.loadResource(15, 1);
                loadProgress++;
                repaint();
                serviceRepaints();
                // Three pages. Page 0 is the main menu, and with more-games the texts[12] entry
                // goes just before the last entry, texts[17]. The sound labels sit at page 1 index
                // 0 and page 2 index 3, which are the slots every sound toggle rewrites with
                // setText.
                menu = new Menu2(this, 3);
                if (moreGamesEnabled) {
                    menu.setItems(0, new String[]{
                        SceneRenderer.texts[11], SceneRenderer.texts[13],
                        SceneRenderer.texts[14], SceneRenderer.texts[15],
                        SceneRenderer.texts[16], SceneRenderer.texts[12],
                        SceneRenderer.texts[17]
                    });
                } else {
                    menu.setItems(0, new String[]{
                        SceneRenderer.texts[11], SceneRenderer.texts[13],
                        SceneRenderer.texts[14], SceneRenderer.texts[15],
                        SceneRenderer.texts[16], SceneRenderer.texts[17]
                    });
                }
                // Option labels reflect the current settings: texts[25] is appended when sound is
                // on and texts[26] when off, and the steering label is texts[23] or texts[24]
                // depending on steerInverted.
                menu.setItems(1, new String[]{
                    soundEnabled ? SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]
                                 : SceneRenderer.texts[21] + " " + SceneRenderer.texts[26],
                    steerInverted ? SceneRenderer.texts[23] : SceneRenderer.texts[24],
                    SceneRenderer.texts[6],
                    SceneRenderer.texts[19]
                });
                // Pause page: handleBoardInput matches texts[8] (resume), texts[9] (restart),
                // texts[15] (state 21), the sound label and texts[35] (back to the board).
                menu.setItems(2, new String[]{
                    SceneRenderer.texts[8],
                    SceneRenderer.texts[9],
                    SceneRenderer.texts[15],
                    soundEnabled ? SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]
                                 : SceneRenderer.texts[21] + " " + SceneRenderer.texts[26],
                    SceneRenderer.texts[35]
                });
                menu.mode = 2;
                menu.setPosition(0, 0, 80);
                board = new Menu(this);
                trophyScreen = new SplashScreen(this);
                System.out.println("   Board & Levels");
                // Editor mode loads the single editor level; otherwise the level list is read into
                // levelFiles and Level.prepare runs. Each path counts as the ninth loading step.
                level = new Level(this);
                if (editorMode) {
                    level.load("/editor.lev");
                    loadProgress++;
                    repaint();
                    serviceRepaints();
                } else {
                    levelFiles = level.levelNames();
                    Level.prepare();
                    loadProgress++;
                    repaint();
                    serviceRepaints();
                }
                // Saved progress is read only after the arrays and the level list exist. Scores
                // come before trophies; each resets parsePos on its own and writes a fresh record
                // when none is stored.
                loadScores();
                loadTrophies();
                initSprites();
                Menu2.reset();
                loadProgress = loadTotal;
                repaint();
                serviceRepaints();
                // The editor goes straight into play with a running clock; normal play shows the
                // sound question (state 3) next.
                if (editorMode) {
                    state = 24;
                    stopwatch.reset();
                    stopwatch.start();
                } else {
                    state = 3;
                    subState = 0;
                }
        }
    }

    /**
     * State 27 prompt. Only key 2 or '5' acts: it restores backState, with 16 mapped to the pause
     * menu 20. Menu music (sound 0, looped) starts again only when the restored state is between 5
     * and 15 and SoundPlayer.musicState is neither 1 nor 2. The result is always 0.
     */
    private int handleBack() {
        while (input.hasKey) {
            char key = input.nextKey();
            if (input.kind != 0) {
                continue;
            }
            switch (key) {
                case 2:
                case '5':
                    state = backState;
                    if (state == 16) {
                        state = 20;
                    }
                    if (state >= 5 && state <= 15 && (state > 4 || state == 27)
                            && SoundPlayer.musicState != 1 && SoundPlayer.musicState != 2) {
                        if (soundEnabled) {
                            sound.play(0, -1);
                        }
                    }
                    break;
            }
        }
        return 0;
    }

    /**
     * Key handler for the scrolling views 11, 12 and 21. Keys 1, 2 and '5' close the view: 21
     * returns to the pause page and the others to the main menu. Up and down move once at once and
     * arm the auto-repeat in updateState. Example: a press at frameTime 1000 moves immediately,
     * then again at 1200 and 1400 while held.
     */
    private static void handleMenuScroll() {
        while (input.hasKey) {
            char key = input.nextKey();
            if (input.kind != 0) {
                upHeld = false;
                downHeld = false;
                // Any non-press event ends the repeat and discards the rest of the queued keys for
                // this frame.
                input.clear();
            } else {
                switch (key) {
                    case 1:
                    case 2:
                    case '5':
                        if (state == 21) {
                            state = 20;
                            menu.mode = 2;
                            menu.setPosition(2, 0, 80);
                            menu.page = 2;
                        } else {
                            state = 5;
                            menu.mode = 2;
                            menu.page = 0;
                            if (state == 11) {
                                menu.select(menu.indexOf(SceneRenderer.texts[15]));
                            } else if (state == 12) {
                                menu.select(menu.indexOf(SceneRenderer.texts[16]));
                            }
                        }
                        break;
                    case 5:
                    case '2':
                        upHeld = true;
                        downHeld = false;
                        nextRepeatTime = frameTime + 200L;
                        menu.offset = Math.max(0, menu.offset - 1);
                        break;
                    case 6:
                    case '8':
                        downHeld = true;
                        upHeld = false;
                        nextRepeatTime = frameTime + 200L;
                        // Scrolling down has no limit in this method, unlike scrolling up, which
                        // stops at 0.
                        menu.offset++;
                        break;
                }
            }
        }
    }

    /**
     * State 3 sound question. Confirm keys (0, 2, '5') turn sound on and start looping menu music,
     * and key 1 turns it off. Both rewrite the two sound labels so the options and pause pages
     * match, then open the main menu.
     */
    private void handleIntroChoice() {
        while (input.hasKey) {
            char key = input.nextKey();
            if (input.kind != 0) {
                continue;
            }
            switch (key) {
                case 0:
                case 2:
                case '5':
                    soundEnabled = true;
                    menu.setText(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
                    menu.setText(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
                    state = 5;
                    subState = 0;
                    sound.play(0, -1);
                    break;
                case 1:
                    soundEnabled = false;
                    menu.setText(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                    menu.setText(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                    state = 5;
                    subState = 0;
                    break;
            }
        }
    }

    /**
     * Handles states 5, 6, 7, 10, 13, 14, 28 and 31. Each press is first fed to checkCheatCode,
     * then goes to the branch for the current state; continue keeps one key from reaching a second
     * branch. Actions are chosen by comparing the selected label with entries of
     * SceneRenderer.texts, so the menu labels and these comparisons must stay in step.
     */
    private void handleGameInput() {
        while (input.hasKey) {
            char key = input.nextKey();
            if (input.kind != 0) {
                continue;
            }
            checkCheatCode(key);
            if (state == 5) {
                switch (key) {
                    case 0:
                    case 2:
                    case '5':
                        if (menu.selectedLabel().equals(SceneRenderer.texts[11])) {
                            state = 6;
                            menu.mode = 2;
                            // Opening the board starts page 0's exit with a delay of one sixth of
                            // Panel.stepTime.
                            menu.setDelay(0, Panel.stepTime / 6);
                            board.layoutItems();
                            lastKeyTime = 0L;
                            // The level map takes its limit from the current level's entry in
                            // levelBackgrounds.
                            nextBackground = levelBackgrounds[currentLevel];
                            transitionType = 0;
                        } else if (menu.selectedLabel().equals(SceneRenderer.texts[13])) {
                            // State 7 has no key handling and no drawing; the next paint turns it
                            // into state 30, which loads the gallery image.
                            state = 7;
                        } else if (menu.selectedLabel().equals(SceneRenderer.texts[14])) {
                            state = 10;
                            menu.mode = 2;
                            menu.setDelay(0, Panel.stepTime / 6);
                            menu.setPosition(1, 0, 80);
                            menu.page = 1;
                            menu.select(0);
                        } else if (menu.selectedLabel().equals(SceneRenderer.texts[15])) {
                            state = 11;
                            menu.mode = 3;
                            // Panel sized from the screen height. Example: height 320 gives y = 16
                            // + (320 - 160) / 2 = 96 and height 2 * 320 / 3 - 20 = 193, drawn 220
                            // wide from x 10.
                            menu.openPanel(SceneRenderer.texts[15],
                                    SceneRenderer.texts[33],
                                    10, 16 + (screenHeight - (screenHeight / 2)) / 2,
                                    220, 2 * screenHeight / 3 - 20);
                            // Opening either of these two texts earns trophy 17 or 18 at once;
                            // these two types always report false from isUnlocked, so this is how
                            // they are earned.
                            trophyVisible[17] = true;
                            trophyEarned[17] = true;
                        } else if (menu.selectedLabel().equals(SceneRenderer.texts[16])) {
                            state = 11;
                            menu.mode = 3;
                            menu.openPanel(SceneRenderer.texts[16],
                                    SceneRenderer.texts[34],
                                    10, 16 + (screenHeight - (screenHeight / 2)) / 2,
                                    220, 2 * screenHeight / 3 - 20);
                            trophyVisible[18] = true;
                            trophyEarned[18] = true;
                        } else if (menu.selectedLabel().equals(SceneRenderer.texts[17])) {
                            state = 14;
                            menu.mode = 4;
                            menu.title = SceneRenderer.texts[17];
                        } else if (menu.selectedLabel().equals(SceneRenderer.texts[12])) {
                            // Ends both loops, turns sound off and updates its labels, stops the
                            // menu music and then asks the platform to open moreGamesUrl. Any
                            // exception there is swallowed and the loop stays stopped.
                            running = false;
                            midlet.running = false;
                            try {
                                soundEnabled = false;
                                menu.setText(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                                menu.setText(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                                SoundPlayer.stop(SoundPlayer.menuMusic);
                                midlet.platformRequest(moreGamesUrl);
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case '*':
                        if (cheatUnlocked) {
                            debugVisible = !debugVisible;
                        }
                        break;
                    case 3:
                    case '4':
                        menu.movePrev();
                        break;
                    case 4:
                    case '6':
                        menu.moveNext();
                        break;
                }
                continue;
            }
            if (state == 7) {
                continue;
            }
            // Gallery page keys. Key 1 leaves through state 29 to the main menu and resets the
            // page to 1. Left and right wrap within 1 to 10: page 1 left becomes 0 and then 10,
            // and page 10 right becomes 11 and then 1. State 29 frees the current image, then 30
            // loads the new one.
            if (state == 28) {
                if (state == 28) {
                    switch (key) {
                        case 1:
                            openLevelSelect = true;
                            state = 29;
                            selectedPage = 1;
                            break;
                        case 3:
                        case '4':
                            openLevelSelect = false;
                            if (selectedPage >= 0) {
                                if (--selectedPage <= 0) {
                                    selectedPage = 10;
                                }
                            }
                            state = 29;
                            break;
                        case 4:
                        case '6':
                            openLevelSelect = false;
                            if (selectedPage <= 11) {
                                if (++selectedPage >= 11) {
                                    selectedPage = 1;
                                }
                            }
                            state = 29;
                            break;
                    }
                }
                continue;
            }
            // Level award screen: key 1 goes to state 32, which plays a sound, frees the image and
            // shows the result screen 17.
            if (state == 31) {
                switch (key) {
                    case 1:
                        state = 32;
                        break;
                }
                continue;
            }
            if (state == 8) {
                switch (key) {
                    case 1:
                    case 2:
                    case '5':
                        state = 7;
                        break;
                }
                continue;
            }
            // Level board. Confirm opens the intro for currentLevel only when enough stars are
            // collected, otherwise nothing happens. Key 1 starts the return to the main menu
            // without changing state here. Left and right let the board change the selection and
            // then read the background of whichever level it now selects.
            if (state == 6) {
                switch (key) {
                    case 0:
                    case 2:
                    case '5':
                        // Example: levelStarsNeeded[currentLevel] of 20 with totalStars 19 ignores
                        // the key; once the cheat is active totalStars is 250 and every level
                        // opens.
                        if (totalStars >= levelStarsNeeded[currentLevel]) {
                            state = 15;
                            Level.reset();
                            level.open(levelFiles[currentLevel]);
                            if (soundEnabled) {
                                SoundPlayer.stop(0);
                            }
                        }
                        break;
                    case 1:
                        board.setSelection(1);
                        Menu2.reset();
                        lastKeyTime = 0L;
                        nextBackground = 5;
                        nextTransitionType = 0;
                        break;
                    case 3:
                    case '4':
                        board.previous();
                        nextBackground = levelBackgrounds[currentLevel];
                        nextTransitionType = 1;
                        break;
                    case 4:
                    case '6':
                        board.next();
                        nextBackground = levelBackgrounds[currentLevel];
                        nextTransitionType = -1;
                        break;
                }
                continue;
            }
            if (state == 10) {
                switch (key) {
                    case 0:
                    case 2:
                    case '5':
                        // Options page. Only the first four characters of texts[6] and texts[23]
                        // are compared, so a label with a changed suffix still matches. The sound
                        // toggle starts or stops music 0 at once. The steering toggle swaps its
                        // label between texts[23] and texts[24] in place.
                        if (menu.selectedLabel().startsWith(SceneRenderer.texts[6].substring(0, 4))) {
                            state = 5;
                            menu.mode = 2;
                            menu.setDelay(1, Panel.stepTime / 6);
                            menu.setPosition(0, 0, 80);
                            menu.page = 0;
                            menu.select(menu.indexOf(SceneRenderer.texts[14]));
                        }
                        else if (menu.selectedLabel().startsWith(SceneRenderer.texts[21])) {
                            soundEnabled = !soundEnabled;
                            if (soundEnabled) {
                                menu.setText(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
                                menu.setText(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
                                sound.play(0, -1);
                            } else {
                                menu.setText(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                                menu.setText(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                                SoundPlayer.stop(0);
                            }
                        }
                        else if (menu.selectedLabel().startsWith(SceneRenderer.texts[22])) {
                            vibrationEnabled = !vibrationEnabled;
                            if (vibrationEnabled) {
                                // Turning vibration on buzzes for 200 ms as feedback; turning it
                                // off only changes the labels.
                                Display.getDisplay(midlet).vibrate(200);
                                menu.setText(1, 1, SceneRenderer.texts[22] + " " + SceneRenderer.texts[25]);
                                menu.setText(2, 4, SceneRenderer.texts[22] + " " + SceneRenderer.texts[25]);
                            } else {
                                menu.setText(1, 1, SceneRenderer.texts[22] + " " + SceneRenderer.texts[26]);
                                menu.setText(2, 4, SceneRenderer.texts[22] + " " + SceneRenderer.texts[26]);
                            }
                        }
                        else if (menu.selectedLabel().startsWith(SceneRenderer.texts[23].substring(0, 4))) {
                            steerInverted = !steerInverted;
                            if (steerInverted) {
                                menu.setText(1, menu.indexOf(SceneRenderer.texts[24]), SceneRenderer.texts[23]);
                            } else {
                                menu.setText(1, menu.indexOf(SceneRenderer.texts[23]), SceneRenderer.texts[24]);
                            }
                        }
                        else if (menu.selectedLabel().equals(SceneRenderer.texts[19])) {
                            state = 13;
                            menu.mode = 4;
                            menu.title = SceneRenderer.texts[19];
                        }
                        break;
                    // Back from options returns to the main menu with the texts[14] entry selected
                    // again.
                    case 1:
                        state = 5;
                        menu.mode = 2;
                        menu.setDelay(1, Panel.stepTime / 6);
                        menu.setPosition(0, 0, 80);
                        menu.page = 0;
                        menu.select(menu.indexOf(SceneRenderer.texts[14]));
                        break;
                    case 3:
                    case '4':
                        menu.movePrev();
                        break;
                    case 4:
                    case '6':
                        menu.moveNext();
                        break;
                }
                continue;
            }
            if (state == 13) {
                switch (key) {
                    case 0:
                        // Reset confirmed: clear all progress, then fall through to leave the dialog
                        currentLevel = 0;
                        for (int i = 0; i < 50; i++) {
                            levelTimes[i] = 0L;
                            levelScores[i] = 0;
                            levelBestStars[i] = 0;
                        }
                        // The totals are recomputed from the cleared arrays and not simply set, so
                        // they follow Rand.sum; both become 0 here.
                        totalScore = Rand.sum(levelScores);
                        totalStars = Rand.sum(levelBestStars);
                        for (int i = 0; i < 25; i++) {
                            trophyProgress[i] = 0;
                            trophyEarned[i] = false;
                            trophyVisible[i] = true;
                            trophyPending[i] = false;
                        }
                        // After the reset, trophies 0 to 16 are visible and not earned, and 17 to
                        // 24 are hidden until earned again.
                        trophyVisible[17] = false;
                        trophyVisible[18] = false;
                        trophyVisible[19] = false;
                        trophyVisible[20] = false;
                        trophyVisible[21] = false;
                        trophyVisible[22] = false;
                        trophyVisible[23] = false;
                        trophyVisible[24] = false;
                        saveScores();
                        saveTrophies();
                    // Key 1 cancels the reset; confirm key 0 also ends here through the
                    // fallthrough, after saving both records.
                    case 1:
                        state = 10;
                        menu.mode = 2;
                        break;
                }
                continue;
            }
            // Exit confirmation: saves the Config and Trophies records, then clears both loop
            // flags so runGameLoop returns after this frame. Key 1 cancels back to the main menu.
            if (state == 14) {
                switch (key) {
                    case 0:
                    case 2:
                    case '5':
                        saveConfig();
                        saveTrophies();
                        midlet.running = false;
                        running = false;
                        break;
                    case 1:
                        state = 5;
                        menu.mode = 2;
                        break;
                }
                continue;
            }
        }
    }

    /**
     * Handles states 9, 15, 17, 18, 19, 20, 22, 23, 25 and 27. Like handleGameInput, each press
     * first goes to checkCheatCode and then to at most one state branch.
     */
    private void handleBoardInput() {
        while (input.hasKey) {
            char key = input.nextKey();
            if (input.kind != 0) {
                continue;
            }
            checkCheatCode(key);
            // Level intro: confirm starts play with fresh timers; key 1 returns to the compact
            // board, pauses the level and resumes menu music.
            if (state == 15) {
                switch (key) {
                    case 0:
                    case 2:
                    case '5':
                        Level.animTime = 1L;
                        FixedMath.elapsed = 0L;
                        state = 16;
                        level.resume();
                        stopwatch.reset();
                        stopwatch.start();
                        break;
                    case 1:
                        state = 6;
                        if (soundEnabled) {
                            sound.play(0, -1);
                        }
                        level.pause();
                        board.layoutCompact();
                        break;
                }
                continue;
            }
            // Resume prompt: starts the stopwatch again without resetting it and resumes the
            // level.
            if (state == 22) {
                switch (key) {
                    case 0:
                    case 2:
                    case '5':
                        state = 16;
                        level.resume();
                        stopwatch.start();
                        break;
                }
                continue;
            }
            // Pause menu: texts[15] opens the scrolling view 21, the sound and vibration entries
            // toggle in place, and texts[8] resumes without resetting the clock. texts[9], or it
            // without its first three characters, restarts the level from its file with reset
            // timers. texts[35] returns to the board.
            if (state == 20) {
                switch (key) {
                    case 0:
                    case 2:
                    case '5':
                        if (menu.selectedLabel().equals(SceneRenderer.texts[15])) {
                            optionCursor = 0;
                            state = 21;
                        } else if (menu.selectedLabel().startsWith(SceneRenderer.texts[21])) {
                            soundEnabled = !soundEnabled;
                            if (soundEnabled) {
                                menu.setText(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
                                menu.setText(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
                                // Turning sound on from the pause menu plays sound 3 once and not
                                // the looping menu music.
                                sound.play(3, 1);
                            } else {
                                menu.setText(2, 3, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                                menu.setText(1, 0, SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
                            }
                        } else if (menu.selectedLabel().startsWith(SceneRenderer.texts[22])) {
                            vibrationEnabled = !vibrationEnabled;
                            if (vibrationEnabled) {
                                Display.getDisplay(midlet).vibrate(200);
                            }
                            String vibText = vibrationEnabled ?
                                SceneRenderer.texts[22] + " " + SceneRenderer.texts[25] :
                                SceneRenderer.texts[22] + " " + SceneRenderer.texts[26];
                            menu.setText(1, 1, vibText);
                            menu.setText(2, 4, vibText);
                        } else if (menu.selectedLabel().startsWith(SceneRenderer.texts[8])) {
                            state = 16;
                            stopwatch.start();
                        } else if (menu.selectedLabel().equals(SceneRenderer.texts[9]) || menu.selectedLabel().equals(SceneRenderer.texts[9].substring(3))) {
                            state = 16;
                            level.open(levelFiles[currentLevel]);
                            stopwatch.reset();
                            stopwatch.start();
                            Level.animTime = 1L;
                            FixedMath.elapsed = 0L;
                        } else if (menu.selectedLabel().equals(SceneRenderer.texts[35])) {
                            state = 6;
                            board.layoutItems();
                            if (soundEnabled) {
                                sound.play(0, -1);
                            }
                        }
                        break;
                    case 1:
                        state = 16;
                        stopwatch.start();
                        break;
                    case 3:
                    case '4':
                        menu.movePrev();
                        break;
                    case 4:
                    case '6':
                        menu.moveNext();
                        break;
                }
                continue;
            }
            if (state == 27) {
                switch (key) {
                    case '5':
                        state = 20;
                        menu.mode = 2;
                        break;
                }
                continue;
            }
            // Result screen: in the editor a confirm reloads the editor level. Otherwise it
            // returns to the compact board and moves the selection to the next level, unless the
            // current one is the last (index 49).
            if (state == 17) {
                switch (key) {
                    case 0:
                    case 2:
                    case '5':
                        if (editorMode) {
                            state = 24;
                            level.load("/editor.lev");
                            stopwatch.reset();
                            stopwatch.start();
                            Level.animTime = 1L;
                            FixedMath.elapsed = 0L;
                        } else {
                            selectedTrophy = -1;
                            if (selectedTrophy == -1) {
                                state = 6;
                                if (currentLevel < 49) {
                                    board.next();
                                }
                                board.layoutCompact();
                                if (soundEnabled) {
                                    sound.play(0, -1);
                                }
                            }
                        }
                        break;
                }
                continue;
            }
            // Retry screens: confirm reopens the intro (15) for the same level, and key 1 goes
            // back to the board with menu music.
            if (state == 18 || state == 19) {
                switch (key) {
                    case 0:
                    case 2:
                    case '5':
                        if (editorMode) {
                            state = 24;
                            level.load("/editor.lev");
                            stopwatch.reset();
                            stopwatch.start();
                            Level.animTime = 1L;
                            FixedMath.elapsed = 0L;
                        } else {
                            state = 15;
                            level.open(levelFiles[currentLevel]);
                        }
                        break;
                    case 1:
                        state = 6;
                        board.layoutCompact();
                        if (soundEnabled) {
                            sound.play(0, -1);
                        }
                        break;
                }
                continue;
            }
            // Trophy queue: each confirm takes the lowest-numbered pending trophy, clears its flag
            // and shows it. When none remain, it returns to the board on the next level. Example:
            // with 3 and 7 pending, the first press shows 3, the second 7 and the third returns.
            if (state == 9) {
                switch (key) {
                    case 0:
                    case 2:
                    case '5':
                        selectedTrophy = -1;
                        for (int i = 0; i < 25; i++) {
                            if (trophyPending[i]) {
                                selectedTrophy = i;
                                trophyPending[i] = false;
                                break;
                            }
                        }
                        if (selectedTrophy == -1) {
                            state = 6;
                            if (currentLevel < 49) {
                                board.next();
                            }
                            board.layoutCompact();
                            if (soundEnabled) {
                                sound.play(0, -1);
                            }
                        }
                        break;
                }
                continue;
            }
        }
    }

    /**
     * Play input for states 16 and 24, then spin physics. A turn press sets spin to plus or minus
     * Level.spinStep at once, with the direction swapped by steerInverted. While the key is held,
     * spin grows by spinAccel every spinDelay ms up to spinMax. When no key is held it decays by 1
     * per frame toward 0. Level.angle then advances by spin.
     */
    private void updatePlay() {
        while (input.hasKey) {
            char key = input.nextKey();
            if (input.kind != 0) {
                turningLeft = false;
                turningRight = false;
            } else {
                switch (key) {
                    case 0:
                        turningLeft = false;
                        turningRight = false;
                        state = 22;
                        stopwatch.clear();
                        Level.init();
                        Level.started = true;
                        // Stacks banners 7 and 8 centred vertically and places them there at once.
                        // With both 60 high: 7 at (320 - 120) / 2 = 100 and 8 at 160.
                        targetY[7] = (320 - sizeH[7] - sizeH[8]) / 2;
                        curY[7] = targetY[7];
                        targetY[8] = targetY[7] + sizeH[7];
                        curY[8] = targetY[8];
                        if (soundEnabled) {
                            SoundPlayer.stop(SoundPlayer.menuMusic);
                        }
                        break;
                    // Key 1 pauses: opens menu page 2 with its first entry selected and stops the
                    // menu music.
                    case 1:
                        turningLeft = false;
                        turningRight = false;
                        state = 20;
                        menu.mode = 2;
                        menu.setPosition(2, 0, 80);
                        menu.page = 2;
                        menu.select(0);
                        stopwatch.clear();
                        Level.init();
                        if (soundEnabled) {
                            SoundPlayer.stop(SoundPlayer.menuMusic);
                        }
                        break;
                    case 3:
                    case '4':
                        lastTurnTime = System.currentTimeMillis();
                        if (steerInverted) {
                            turningLeft = false;
                            turningRight = true;
                            Level.spin = Level.spinStep;
                        } else {
                            turningLeft = true;
                            turningRight = false;
                            Level.spin = -Level.spinStep;
                        }
                        break;
                    case 4:
                    case '6':
                        lastTurnTime = System.currentTimeMillis();
                        if (steerInverted) {
                            turningLeft = true;
                            turningRight = false;
                            Level.spin = -Level.spinStep;
                        } else {
                            turningLeft = false;
                            turningRight = true;
                            Level.spin = Level.spinStep;
                        }
                        break;
                    // '#' reloads the editor level in state 24; in a normal level, after
                    // unlocking, it aborts the level straight to the result screen.
                    case '#':
                        if (state == 24) {
                            level.load("/editor.lev");
                            stopwatch.reset();
                            stopwatch.start();
                            Level.animTime = 1L;
                            FixedMath.elapsed = 0L;
                        } else if (cheatUnlocked) {
                            state = 17;
                            level.abort();
                        }
                        break;
                    case '*':
                        if (state == 24) {
                            debugVisible = !debugVisible;
                        } else if (cheatUnlocked) {
                            debugVisible = !debugVisible;
                        }
                        break;
                    default:
                        // Other keys act only in a normal level: each marker of type 7 or 9 whose
                        // key matches, and each symbol whose key matches, is activated. Several
                        // can fire for one press.
                        if (state == 16) {
                            for (int i = 0; i < Level.markerCount; i++) {
                                if (Level.markers[i].key == key && (Level.markers[i].type == 7 || Level.markers[i].type == 9)) {
                                    Level.markers[i].activate();
                                }
                            }
                            for (int i = 0; i < Level.symbolCount; i++) {
                                if (Level.symbols[i].key == key) {
                                    Level.symbols[i].activate();
                                }
                            }
                        }
                }
            }
        }
        if (!turningLeft && !turningRight) {
            if (Level.spin > 0) {
                // Example of the decay: spin 3 becomes 2, 1 and then 0 over three frames, and
                // never crosses zero.
                Level.spin = Math.max(0, Level.spin - 1);
            } else if (Level.spin < 0) {
                Level.spin = Math.min(0, Level.spin + 1);
            }
        } else if (turningLeft) {
            // Each spinDelay step is measured from lastTurnTime, so the first acceleration comes
            // spinDelay ms after the press that set spinStep.
            if (frameTime - lastTurnTime > Level.spinDelay) {
                lastTurnTime = System.currentTimeMillis();
                Level.spin = Math.max(Level.spin - Level.spinAccel, -Level.spinMax);
            }
        } else if (turningRight && frameTime - lastTurnTime > Level.spinDelay) {
            lastTurnTime = System.currentTimeMillis();
            Level.spin = Math.min(Level.spin + Level.spinAccel, Level.spinMax);
        }
        Level.angle += Level.spin;
        // Keeps the angle in 0 to 359. Example: 365 becomes 5, 360 becomes 0, and -5 becomes 355
        // with one addition.
        if (Level.angle > 0) {
            Level.angle %= 360;
        } else if (Level.angle < 0) {
            Level.angle += 360;
        }
        // Trophies 19 to 21 each add the frame's absolute spin until trophy 21 is earned, so all
        // three grow at the same rate.
        if (!trophyEarned[21]) {
            trophyProgress[19] += Math.abs(Level.spin);
            trophyProgress[20] += Math.abs(Level.spin);
            trophyProgress[21] += Math.abs(Level.spin);
        }
    }

    /**
     * Draws the screen for the current state; states with no case draw nothing. States 7 and 8
     * draw nothing and instead switch to 30, so the next update loads the gallery image. The frame
     * counters rise on every paint, and the debug overlay is drawn last, on top.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 1:
                SceneRenderer.drawSplash(g);
                break;
            case 2:
                SceneRenderer.drawLogo(g);
                break;
            case 3:
                SceneRenderer.drawMainMenu(g);
                break;
            case 4:
                this.renderer.drawLoadingBar(g);
                break;
            case 5:
            case 10:
                this.renderer.drawFrame(g);
                break;
            case 6:
                board.paint(g);
                break;
            case 7:
            case 8:
                state = 30;
                break;
            case 9:
            case 15:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                this.renderer.drawPanel(g);
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                this.renderer.drawFrame(g);
                break;
            case 16:
            case 20:
                this.renderer.drawPanel(g);
                break;
            case 26:
                this.renderer.drawSlideToOpen(g);
                break;
            case 27:
                SceneRenderer.drawContinuePrompt(g);
                break;
            case 28:
            case 31:
                this.renderer.drawOverlay(g);
                break;
            case 29:
            case 30:
            case 32:
            case 33:
                drawSplash(g);
                break;
        }
        frameCount++;
        tickCount++;
        if (debugVisible) {
            DebugOverlay.draw(g);
        }
    }

    /**
     * Asks the VM for garbage collection; the call is only a request.
     */
    public static void runGc() {
        System.gc();
    }

    /**
     * Matches each press against the next character of the sequence. A mismatch sets the count
     * back to 0 without testing that key as a new first character. A full match unlocks for good
     * and restarts the count. After unlocking, every checked key also forces the star and time
     * values below.
     */
    private static void checkCheatCode(char key) {
        if (key == "19771106".charAt(cheatIndex)) {
            cheatIndex++;
        } else {
            cheatIndex = 0;
        }
        if (cheatIndex == "19771106".length()) {
            cheatUnlocked = true;
            cheatIndex = 0;
        }
        // Once unlocked, every key checked forces totalStars to 250 and timeLimit to 61000 ms.
        // This overrides totals recomputed from scores.
        if (cheatUnlocked) {
            totalStars = 250;
            timeLimit = 61000L;
        }
    }

    /**
     * After unlocking, every type reports true. Otherwise types 17 and 18 always report false, 9
     * to 12 compare perfectCount, 5 to 8 compare totalStars, 0 to 4 compare solvedCount, and the
     * rest compare their own progress. type must lie in 0 to 24.
     */
    public static boolean isUnlocked(int type) {
        if (cheatUnlocked) {
            return true;
        }
        switch (type) {
            case 17:
            case 18:
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                if (perfectCount >= trophyThresholds[type]) return true;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                if (totalStars >= trophyThresholds[type]) return true;
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (solvedCount >= trophyThresholds[type]) return true;
                break;
            default:
                if (trophyProgress[type] >= trophyThresholds[type]) return true;
                break;
        }
        return false;
    }

    /**
     * Counts levels with at least one best star among all 50; isUnlocked compares solvedCount, not
     * this result, so solvedCount must be set from it elsewhere for trophies 0 to 4 to react.
     */
    public static int countSolvedLevels() {
        int count = 0;
        for (int i = 0; i < 50; i++) {
            if (levelBestStars[i] > 0) count++;
        }
        return count;
    }

    /**
     * Counts levels whose best is exactly 5 stars.
     */
    public static int countPerfectLevels() {
        int count = 0;
        for (int i = 0; i < 50; i++) {
            if (levelBestStars[i] == 5) count++;
        }
        return count;
    }

    private static void initSprites() {
        // Start positions and sizes of the nine animated sprites
        curX[0] = 120;
        curY[0] = 5;
        sizeW[0] = SceneRenderer.imageWidths[8];
        sizeH[0] = SceneRenderer.imageHeights[8];

        curX[1] = 120;
        curY[1] = SceneRenderer.ssfFonts[0].charWidth;
        // Zero size keeps sprite 1 invisible in animateSprites until its targets grow it.
        sizeW[1] = 0;
        sizeH[1] = 0;

        curX[2] = 120;
        curY[2] = -2 * SceneRenderer.ssfFonts[0].charWidth;
        sizeW[2] = 240;
        sizeH[2] = 40;

        curX[3] = 0;
        curY[3] = 320;
        sizeW[3] = 240;
        sizeH[3] = 100;

        curX[4] = -SceneRenderer.imageWidths[11];
        curY[4] = 150;
        sizeW[4] = SceneRenderer.imageWidths[11];
        sizeH[4] = SceneRenderer.imageHeights[11];

        curX[5] = 120;
        curY[5] = -60;
        sizeW[5] = 60;
        sizeH[5] = 56;

        curX[6] = 240 + SceneRenderer.imageWidths[12];
        curY[6] = 150;
        sizeW[6] = SceneRenderer.imageWidths[12];
        sizeH[6] = SceneRenderer.imageHeights[12];

        curX[7] = 0;
        curY[7] = -60;
        sizeW[7] = 240;
        sizeH[7] = 60;
        targetH[7] = 60;

        curX[8] = 0;
        curY[8] = 380;
        sizeW[8] = 240;
        sizeH[8] = 60;
        targetH[8] = 60;
    }

    /**
     * Moves each of the nine sprites one step toward its targets and recomputes visibility. A
     * position steps by the larger of stepTime and distance/factor and snaps once it is closer
     * than one step. Example: from 0 to 100 with factor 4 and stepTime 2 it moves 25 to 25, then
     * 18 to 43, and so on until it snaps. A size steps by a fixed max(stepTime, (8 - factor) *
     * stepTime), which is 8 for the same values.
     */
    public static void animateSprites(int stepTime, int factor) {
        animating = false;
        int speedX = 0;
        int speedY = 0;
        for (int i = 0; i < 9; i++) {
            int dx;
            int moveX;
            if ((dx = targetX[i] - curX[i]) != 0) {
                // factor must be nonzero, since it divides the distance.
                moveX = Math.max(stepTime, Math.abs(dx / factor));
                if (Math.abs(dx) < moveX) {
                    curX[i] = targetX[i];
                } else if (dx > 0) {
                    curX[i] += moveX;
                } else if (dx < 0) {
                    curX[i] -= moveX;
                }
            }
            int dy;
            int moveY;
            if ((dy = targetY[i] - curY[i]) != 0) {
                // On the intro, result and first retry screens, banners 7 and 8 move vertically at
                // a fixed 20 per call instead of easing.
                if (state == 15 || state == 17 || state == 18) {
                    if (i == 7 || i == 8) {
                        moveY = 20;
                    } else {
                        moveY = Math.max(stepTime, Math.abs(dy / factor));
                    }
                } else {
                    moveY = Math.max(stepTime, Math.abs(dy / factor));
                }
                if (Math.abs(dy) < moveY) {
                    curY[i] = targetY[i];
                } else if (dy > 0) {
                    curY[i] += moveY;
                } else if (dy < 0) {
                    curY[i] -= moveY;
                }
            }
            int dw;
            int moveDX;
            if ((dw = targetW[i] - sizeW[i]) != 0) {
                moveDX = Math.max(stepTime, (8 - factor) * stepTime);
                if (Math.abs(dw) < moveDX) {
                    sizeW[i] = targetW[i];
                } else if (dw > 0) {
                    sizeW[i] += moveDX;
                } else if (dw < 0) {
                    sizeW[i] -= moveDX;
                }
            }
            int dh;
            int moveDY;
            if ((dh = targetH[i] - sizeH[i]) != 0) {
                moveDY = Math.max(stepTime, (8 - factor) * stepTime);
                if (Math.abs(dh) < moveDY) {
                    sizeH[i] = targetH[i];
                } else if (dh > 0) {
                    sizeH[i] += moveDY;
                } else if (dh < 0) {
                    sizeH[i] -= moveDY;
                }
            }
            // A sprite counts as visible when its size is not 0 by 0 and, on each axis, its start
            // or end edge lies inside 240x320. A sprite wider than the screen with both edges
            // outside it is therefore not counted.
            visible[i] = false;
            if ((sizeW[i] != 0 || sizeH[i] != 0)
                    && (0 <= curX[i] && curX[i] < 240 || 0 <= curX[i] + sizeW[i] && curX[i] + sizeW[i] < 240)
                    && (0 <= curY[i] && curY[i] < 320 || 0 <= curY[i] + sizeH[i] && curY[i] + sizeH[i] < 320)) {
                visible[i] = true;
                animating = true;
            }
        }
    }

    /**
     * Builds the whole scores record in memory and hands the buffer to ResourceLoader.save under
     * "Scores". Exceptions are only printed, so callers are not told when a save fails.
     */
    public static void saveScores() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            StringBuffer sb = new StringBuffer();
            System.out.println("*** saveScores() ***");
            // Record layout: 50 triples of time#moves#stars#, all in one writeUTF string.
            // loadScores reads the fields back in exactly this order, so both loops must change
            // together.
            for (int i = 0; i < 50; i++) {
                sb.append(levelTimes[i]);
                sb.append("#");
                sb.append(levelScores[i]);
                sb.append("#");
                sb.append(levelBestStars[i]);
                sb.append("#");
            }
            // writeUTF stores a two-byte length first; 50 levels of three numbers each fit, but
            // the encoded text must stay under 65535 bytes.
            dos.writeUTF(sb.toString());
            ResourceLoader.save("Scores", baos);
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as saveScores, stored under "Trophies".
     */
    public static void saveTrophies() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            StringBuffer sb = new StringBuffer();
            System.out.println("*** saveTrophies() ***");
            // Record layout: 25 groups of progress#earned#available#pending#, with booleans
            // written as 1 or 0. loadTrophies must read the fields in the same order.
            for (int i = 0; i < 25; i++) {
                sb.append(trophyProgress[i]);
                sb.append("#");
                sb.append(trophyEarned[i] ? 1 : 0);
                sb.append("#");
                sb.append(trophyVisible[i] ? 1 : 0);
                sb.append("#");
                sb.append(trophyPending[i] ? 1 : 0);
                sb.append("#");
            }
            dos.writeUTF(sb.toString());
            ResourceLoader.save("Trophies", baos);
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Config record: currentLevel#steering#vibration#, with the booleans as 1 or 0; loadConfig
     * reads the three fields in this order.
     */
    public static void saveConfig() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            StringBuffer sb = new StringBuffer();
            System.out.println("*** saveConfig() ***");
            sb.append(currentLevel);
            sb.append("#");
            sb.append(steerInverted ? 1 : 0);
            sb.append("#");
            sb.append(vibrationEnabled ? 1 : 0);
            sb.append("#");
            dos.writeUTF(sb.toString());
            ResourceLoader.save("Config", baos);
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the characters from parsePos up to the next '#' and leaves parsePos just past it.
     * Example: for "1200#3#2#" from 0 it returns "1200" with the cursor at 5, then "3" with it at
     * 7. A null string gives "0" and leaves the cursor alone. A missing '#' ends in
     * StringIndexOutOfBoundsException, which the calling load method catches and prints, keeping
     * the values parsed so far.
     */
    private String nextToken(String str) {
        if (str == null) return "0";
        String token = "";
        while (str.charAt(parsePos) != '#') {
            token = token + str.charAt(parsePos);
            parsePos++;
        }
        parsePos++;
        return token;
    }

    /**
     * Reads the "Scores" record, or writes one from the current arrays when none exists. A parse
     * failure part-way leaves the earlier levels loaded, and the totals are then not recomputed.
     */
    private void loadScores() {
        try {
            DataInputStream dis;
            if ((dis = ResourceLoader.load("Scores")) == null) {
                saveScores();
            } else {
                String str = dis.readUTF();
                dis.close();
                parsePos = 0;
                System.out.println("*** loadScores() ***");
                for (int i = 0; i < 50; i++) {
                    levelTimes[i] = Long.parseLong(nextToken(str));
                    levelScores[i] = Integer.parseInt(nextToken(str));
                    levelBestStars[i] = Integer.parseInt(nextToken(str));
                }
                // Totals are rebuilt from the loaded arrays; solvedCount and perfectCount are not
                // touched here.
                totalScore = Rand.sum(levelScores);
                totalStars = Rand.sum(levelBestStars);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "Trophies" record in the order saveTrophies writes it; a value counts as true only
     * when it is exactly 1.
     */
    private void loadTrophies() {
        try {
            DataInputStream dis;
            if ((dis = ResourceLoader.load("Trophies")) == null) {
                saveTrophies();
            } else {
                String str = dis.readUTF();
                dis.close();
                // The cursor is reset here because loadScores left it at the end of the scores
                // string.
                parsePos = 0;
                System.out.println("*** loadTrophies() ***");
                for (int i = 0; i < 25; i++) {
                    trophyProgress[i] = Integer.parseInt(nextToken(str));
                    trophyEarned[i] = Integer.parseInt(nextToken(str)) == 1;
                    trophyVisible[i] = Integer.parseInt(nextToken(str)) == 1;
                    trophyPending[i] = Integer.parseInt(nextToken(str)) == 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "Config" record during construction; a missing record is created from the default
     * values, for example currentLevel 0 and steerInverted true.
     */
    private void loadConfig() {
        try {
            DataInputStream dis;
            if ((dis = ResourceLoader.load("Config")) == null) {
                saveConfig();
            } else {
                String str = dis.readUTF();
                dis.close();
                parsePos = 0;
                System.out.println("*** loadConfig() ***");
                currentLevel = Integer.parseInt(nextToken(str));
                steerInverted = Integer.parseInt(nextToken(str)) == 1;
                vibrationEnabled = Integer.parseInt(nextToken(str)) == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The canvas becoming shown or hidden is passed on to the midlet's start and pause handlers.
     */
    public final void showNotify() {
        midlet.startApp();
    }

    public final void hideNotify() {
        midlet.pauseApp();
    }

    /**
     * Records the raw code and time, then queues the press for the handlers to drain on the next
     * update.
     */
    public final void keyPressed(int keyCode) {
        lastKey = keyCode;
        lastKeyTime = System.currentTimeMillis();
        input.press(keyCode);
    }

    public final void keyReleased(int keyCode) {
        input.release(keyCode);
    }

    /**
     * Blocks the calling thread until running is cleared. Each frame updates, paints synchronously
     * and then sleeps for the rest of a 66 ms budget, at least 5 ms. Example: if work ends 20 ms
     * after frameTime it sleeps 46; if it took 80 ms it sleeps 5.
     */
    public final void runGameLoop() {
        running = true;
        while (running) {
            frameTime = System.currentTimeMillis() - startTime;
            updateState();
            repaint();
            serviceRepaints();
            long elapsed;
            if ((elapsed = System.currentTimeMillis() - startTime) - frameTime < 66L) {
                sleep(66 - (int) (elapsed - frameTime));
            } else {
                sleep(5);
            }
        }
    }

    /**
     * An interrupt only shortens the pause; the loop carries on.
     */
    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    static {
        // The getHeight results are discarded; the calls only query the fonts when the class
        // loads.
        smallFont.getHeight();
        font = Font.getFont(0, 1, 0);
        font.getHeight();

        screenWidth = 0;
        screenHeight = 0;
        background = 0;
        nextBackground = 0;
        transitionFrom = 0;
        transitionTo = 0;
        transitionStep = 0;
        inTransition = false;
        transitionType = 0;
        nextTransitionType = 0;
        upHeld = false;
        downHeld = false;
        turningRight = false;
        turningLeft = false;
        lastTurnTime = 0L;
        nextRepeatTime = 0L;
        optionCursor = 0;
        curX = new int[9];
        targetX = new int[9];
        curY = new int[9];
        targetY = new int[9];
        sizeW = new int[9];
        sizeH = new int[9];
        targetW = new int[9];
        targetH = new int[9];
        visible = new boolean[9];
        // Defaults for a fresh start: animating begins true, backState -1, a 600000 ms time limit,
        // gallery page 1 and openLevelSelect true.
        animating = true;
        backState = -1;
        timeLimit = 600000L;
        levelFiles = null;
        levelTitles = new String[50];
        levelHints = new String[50];
        levelThumbnails = new int[50];
        levelBackgrounds = new int[50];
        currentLevel = 0;
        resultTime = null;
        resultMillis = 0L;
        resultScore = 0;
        resultStars = 0;
        levelStarsNeeded = new int[50];
        levelTimes = new long[50];
        levelScores = new int[50];
        levelBestStars = new int[50];
        totalStars = 0;
        totalScore = 0;
        solvedCount = 0;
        perfectCount = 0;
        trophyNames = new String[25];
        trophyDescriptions = new String[25];
        trophyVisible = new boolean[25];
        trophyEarned = new boolean[25];
        trophyPoints = new int[25];
        trophyThresholds = new int[25];
        trophyProgress = new int[25];
        trophyPending = new boolean[25];
        selectedTrophy = 0;
        selectedPage = 1;
        selectedAward = 0;
        openLevelSelect = true;
        pageUnlocked = false;
    }
}
