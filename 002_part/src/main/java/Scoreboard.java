import javax.microedition.lcdui.Graphics;

/**
 * Lives and score, drawn over the play.
 */
public class Scoreboard {
    public static Scoreboard instance;

    public int score;
    public int lives;
    public int bonusItems;
    public int bonusTotal;
    // Frames spent dead: the death prompt shows for two seconds of them, then the game is over
    private int deathFrames;

    public Scoreboard() {
        instance = this;
    }

    public void reset() {
        score = 0;
        lives = 3;
        bonusItems = 0;
        deathFrames = 0;
    }

    public void startLevel() {
        bonusItems = 0;
        bonusTotal = Level.instance.countPickups(1);
    }

    public void update() {
        if (lives < 0) {
            deathFrames++;
            if (deathFrames == 2 * App.fps) {
                Game.instance.gameOver();
            }
        }
    }

    /**
     * Below 0 lives the player stays dead and update ends the game; otherwise play goes on from
     * the level's start.
     */
    public void loseLife() {
        lives--;
        if (lives >= 0) {
            Player.instance.placeAtStart();
        }
    }

    public void addScore(int n) {
        score += n;
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        App.font.drawString(g, App.text[262] + ": " + lives, 2, 2, Graphics.TOP | Graphics.LEFT);
        App.font.drawString(g, App.text[252] + ": " + score, App.screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
    }
}
