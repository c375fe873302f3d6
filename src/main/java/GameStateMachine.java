/**
 * State codes: 6 starts a level, 1 to 5 handle pair resolution, 9 and 10 hold a match on screen, 7
 * advances a level, 8 ends the game.
 */
public final class GameStateMachine {
    
    public int state;
    
    public boolean finished;
    
    private GameCanvas game = null;
    
    /**
     * level is static, so it is shared across instances and persists between games.
     */
    public static int level = 1;
    
    // Moves made in the current level.
    private int counter;
    
    private int limit;
    
    /**
     * Static countdown in update calls, reset to 5 whenever a match is marked.
     */
    private static int delay = 5;
    
    public GameStateMachine(GameCanvas aGame, int aLevel) {
        finished = false;
        game = aGame;
        level = aLevel;
        state = 6;
        computeLimit(aLevel);
    }
    
    /**
     * Advances the game by one step according to the current state.
     */
    public final void update() {
        switch (state) {
            case 1:
                // Check if a pair has been selected
                if (game.board.resolvePair()) {
                    MusicPlayer.playPairSound();
                    state = 0;
                    GameCanvas.gameState = 2;
                }
            break;
            case 2:
                // Check if a pair has been resolved.
                if (game.board.resolvePair()) {
                    MusicPlayer.playPairSound();
                    counter++;
                    game.statusBar.setMoves(counter);
                    state = 3;
                }
            break;
            case 3:
                // Mark the matching pair found.
                delay = 5;
                if (game.board.markMatch()) {
                    state = 10;
                    GameCanvas.gameState = 4;
                } else {
                    state = 9;
                    GameCanvas.gameState = 4;
                }
            break;
            case 4:
                // Check if a pair has been resolved; ends the game when
                // no moves are left, otherwise continues.
                if (game.board.resolvePair()) {
                    MusicPlayer.playPairSound();
                    game.board.clearSelection();
                    if (counter == limit) {
                        state = 8;
                        GameCanvas.gameState = 0;
                    } else {
                        GameCanvas.gameState = 1;
                        state = 0;
                    }
                }
            break;
            case 5:
                // Check if a pair has been resolved. Shows the cleared board
                // when no cells are left; ends the game when no moves are
                // left, otherwise continues.
                if (game.board.resolvePair()) {
                    game.board.clearSelection();
                    // The game ends only when the limit is reached and cells remain; with no cells
                    // left the board is shown instead.
                    if (counter != limit || game.board.fillState <= 0) {
                        state = 0;
                        if (game.board.fillState > 0) {
                            GameCanvas.gameState = 1;
                        } else {
                            GameCanvas.showBoard = true;
                            GameCanvas.gameState = 4;
                            game.needsRedraw = true;
                        }
                    } else {
                        state = 8;
                        GameCanvas.gameState = 0;
                    }
                }
            break;
            case 6:
                // Start up a new level.
                counter = 0;
                // A new Board is created per level and linked back to this machine before the
                // limit is recomputed.
                game.board = new Board(level);
                game.board.game = this;
                GameCanvas.gameState = 4;
                state = 11;
                GameCanvas.showBoard = false;
                GameBoard.drawCentered(game.board.boardBG);
                computeLimit(level);
                game.statusBar.setTotalMoves(level);
                game.statusBar.setMoves(0);
                // finished is set once the level setup completes, not when the game ends.
                finished = true;
            break;
            case 7:
                // Starts a new level; the game ends after level 8.
                game.cursor.row = 0;
                game.cursor.column = 0;
                game.cursor.y = 0;
                game.cursor.x = 0;
                // Increments level before the check, so level - 1 here is the level just played;
                // levels beyond 8 end the game.
                if (++level > 8) {
                    int moves = counter;
                    // The name box with its sound is shown only when the move count is below the
                    // stored difficulty value for that level.
                    if (moves >= SaveStore.getDifficulty(level - 1)) {
                        GameCanvas.gameOver = true;
                        GameCanvas.showBoard = true;
                        state = 0;
                    } else {
                        MusicPlayer.playHighScoreSound();
                        game.midlet.showLevelIntro(moves, level - 1);
                        GameCanvas.gameOver = true;
                        GameCanvas.showBoard = true;
                        state = 0;
                    }
                } else {
                    int moves = counter;
                    if (moves < SaveStore.getDifficulty(level - 1)) {
                        MusicPlayer.playHighScoreSound();
                        game.midlet.showLevelIntro(moves, level - 1);
                    }
                    // Progress is saved only for levels 2 to 8, never past the last one.
                    SoundSettings.saveLevel(level);
                    state = 6;
                }
            break;
            case 8:
                // Game over
                MusicPlayer.playGameOverSound();
                GameCanvas.gameOver = true;
                GameCanvas.showBoard = true;
            break;
            case 9:
                // Delay used to keep the two matching pieces visible for a
                // fixed period of time.
                if (delay-- > 0)
                    break;
                state = 4;
                GameCanvas.gameState = 0;
            break;
            case 10:
                // Delay used to keep the two matching pieces visible for a
                // fixed period of time.
                if (delay-- > 0)
                    break;
                state = 5;
                GameCanvas.gameState = 0;
            break;
            default:
                break;
        }
    }
    
    /**
     * Computes how many moves may be made for getting to the next
     * level.
     */
    private void computeLimit(int level) {
        // Level 1 allows 55 moves and each level 2 fewer, e.g. level 8 allows 41.
        limit = 55 -
        2 * (level - 1);
    }
}
