import java.util.TimerTask;

// marks a frame due: GameScreen2.run() then updates and renders it
public final class UpdateTask extends TimerTask {
    private final GameScreen game;

    public UpdateTask(GameScreen game) {
        this.game = game;
    }

    /**
     * Runs on the timer's thread, so it only sets the flag.
     */
    public final void run() {
        game.pendingRender = 1;
    }
}
