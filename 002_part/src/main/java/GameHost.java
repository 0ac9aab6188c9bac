/**
 * What hosts the Game on screen: told when a level has ended.
 */
public interface GameHost {
    void finishGame();
}
