/**
 * What owns the Game: told when a level has ended, so it can let go of what the level used.
 */
public interface GameOwner {
    void releaseGame();
}
