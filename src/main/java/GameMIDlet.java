/*
 * MIDlet entry point and screen switcher. startApp launches run on a new thread, which loads
 * resources, builds the instructions screen, starts music and shows the splash screen. The
 * remaining public methods move the Display between the main menu, game canvas, pause menu, text
 * screens and level intro. At most one GameCanvas is alive: stopGame stops its loop and waits for
 * its thread before a new level starts or the app is destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet implements Runnable {

    public GameCanvas       gameCanvas  = null;
    protected Display       display     = null;

    /**
     * Static so other classes can look up texts without a reference to this MIDlet.
     */
    public static Localizer texts       = null;
    
    private MainMenu        mainMenu    = null;
    private SettingsScreen  pauseMenu   = null;
    private TextScreen      instructionsScreen = null;
    
    public GameMIDlet() {
        display = Display.getDisplay(this);
        
        texts   = new Localizer("ru");

        mainMenu = new MainMenu(this, texts);
    }
    
    /**
     * Work starts only when nothing is on screen yet. A resume after pauseApp keeps the current
     * screen and does not reload resources.
     */
    protected final void startApp() throws MIDletStateChangeException {
        if (display.getCurrent() == null)
            new Thread(this).start();
    }
    
    protected final void pauseApp() {
    }
    
    protected final void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        
        // Display goes first, then any running game, music and loaded resources, and
        // notifyDestroyed comes last.
        display = null;
        
        if (gameCanvas != null)
            stopGame();
        
        MusicPlayer.shutdown();
        ResourceLoader.unloadAll();
        notifyDestroyed();
    }

    /**
     * Runs on the thread started by startApp, so loading happens off the system thread that called
     * startApp.
     */
    public final void run() {
        ResourceLoader         loader      = new ResourceLoader();
        loader.loadAll();
        
        String  instructions    =
                new StringBuffer(String.valueOf(texts.getText("instr_text")))
                .append("\n\n").append(texts.getText("control"))
                .append(" ").append(texts.getText("controld")).toString();
        
        instructionsScreen = new TextScreen
                (this,
                texts.getText("instructions"), instructions,
                texts.getText("back"));
        
        MusicPlayer.init();
                       
        SplashScreen splashScreen   = new SplashScreen(this);
        splashScreen.startIfIdle();

        display.setCurrent(splashScreen);
        
        // Called only after the splash screen is current, so a key press can skip it only once it
        // is visible.
        splashScreen.markSkippable();
    }
    
    /**
     * Synchronized so two callers cannot stop the same canvas at once. The thread is read before
     * stopLoop is called and then joined, so the game loop has finished before the canvas
     * reference is dropped.
     */
    private synchronized void stopGame() {
        Thread  gameThread  = gameCanvas.thread;
        gameCanvas.stopLoop();
        try {
            // An interrupted join is ignored, and the canvas is released anyway.
            gameThread.join();
        } catch (InterruptedException ex) {
        }       
        gameCanvas = null;
        System.gc();
    }
    
    public final void startLevel(int level) {
        // Any running game is stopped first, so two game loops never run at the same time.
        if (gameCanvas != null)
            stopGame();

        // An Error, such as running out of memory while building the canvas, is printed rather
        // than allowed to end this call.
        try {
            gameCanvas  = new GameCanvas(this, level);
            gameCanvas.startLoop();
            display.setCurrent(gameCanvas);
            mainMenu.onGameStarted();
        } catch(Error e) {
            e.printStackTrace();
        }
    }
    
    public final void showMenuAfterGame(boolean gameOver) {
        System.gc();
        
        if (gameOver) {
            mainMenu.onGameEnded();
            MusicPlayer.play();
        }
        
        // With gameOver false this paints the current game scene into the background, so
        // gameCanvas must still be non-null here.
        MainMenu.selectBackground(gameOver, gameCanvas);
        mainMenu.firstVisible = 0;
        display.setCurrent(mainMenu);
    }
    
    public final void showMainMenu() {
        display.setCurrent(mainMenu);
    }
        
    public final void showLevelIntro(int moves, int level) {
        LevelIntroScreen   introScreen = new LevelIntroScreen(this,
                                            SaveStore.getLevelName(level),
                                            moves);
        display.setCurrent(introScreen);
    }
    
    public final void resumeGame() {
        display.setCurrent(gameCanvas);
        MusicPlayer.play();
        GameCanvas.requestRepaint();  // repaint our screen
        GameCanvas.requestFullRepaint();
    }
    
    public final void showHighScores() {
        String              level;
        StringBuffer        scores      = new StringBuffer();
        
        // Levels 1 to 8 are listed, each as "Level i:" followed on an indented line by the stored
        // difficulty and name, with a blank line between entries.
        for (int i = 1; i <= 8; ++i) {
            level = new StringBuffer(String.valueOf(texts.getText("level"))).append(" ")
                                          .append(i).append(":\n   ").toString();
            scores
                    .append(level)
                    .append(SaveStore.getDifficulty(i))
                    .append(' ')
                    .append(SaveStore.getLevelName(i))
                    .append("\n\n");
        }
        
        TextScreen scoresScreen = new TextScreen(this,
                                         texts.getText("high_scores"),
                                         scores.toString(),
                                         texts.getText("back"));
        display.setCurrent(scoresScreen);
    }
    
    public final void showOptions() {
        display.setCurrent(new LevelSelectMenu(this, texts));
    }
    
    public final void showPauseMenu() {
        // Created on first use and then reused, so its item state persists between pauses.
        if (pauseMenu == null) {
            pauseMenu = new SettingsScreen(this, texts);
        }
        display.setCurrent(pauseMenu);
    }
    
    public final void setSoundOption(String option, boolean value) {
        // The option is matched against the localized "sound" text. The pause menu must already
        // exist, which means showPauseMenu has run at least once.
        if (option.equals(texts.getText("sound"))) {
            SoundSettings.setEnabled(value);
            pauseMenu.updateSoundItem(value);
        }
    }
    
    public final void saveSetting
                (String   levelName, int levelDifficulty) {
        
        // The level was already advanced when the record was found, so level - 1 is the one
        // just played.
        SaveStore.setLevelName  (GameStateMachine.level - 1, levelName);
        SaveStore.setDifficulty(GameStateMachine.level - 1, levelDifficulty);

        display.setCurrent(gameCanvas);
    }
    
    public final void showInstructions() {
        display.setCurrent(instructionsScreen);
    }
        
    public final void showAbout() {
        TextScreen about = new TextScreen
                (this,
                texts.getText("about"), texts.getText("about_text")
                , texts.getText("back"));
        display.setCurrent(about);
    }
    
    public final void quitGame() {
        // Runs the same shutdown path as system-initiated destruction.
        try {
            destroyApp(true);
        } catch(MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }
}
