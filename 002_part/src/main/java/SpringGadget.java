import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpringGadget extends GameObject {

    public static int launchSpeed = Player.speedUnit * 14;

    /**
     * Shared by all springs, loaded once, and released for every instance by releaseImages.
     */
    public static Image[] springImages = new Image[3];
    public int frameIndex;
    public int frameTimer;

    public SpringGadget(int type,
                 int posX,
                 int posY){
        super(type, posX, posY);

        launchSpeed = 34;

        for (int i = 0; i < 3; i++){
            if (springImages[i] == null){
                springImages[i] =Painter.loadImage("/gadget_spring_" +i +".png");
            }
        }

        // Should all be same size of course.
        width = springImages[0].getWidth();
        height = springImages[0].getHeight();

        // Shift the position by a sixteenth of the sprite width
        int totalSpringTravel = width/16;
        this.posY += totalSpringTravel;

        System.out.println("Added GOSpring @ " + posX + ":" + posY);
    }

    public void onStart() {
        // NOP
    }
    
    public void resetAnimation(){
        frameIndex = 0;
    }

    public void onDeactivate() {
        //  NOP
    }

    public boolean collidesWithPlayer() {
        return Selection.instance.intersects(posX, posY, width, height);
    }

    public boolean isActivatedBy(int op) {
        // Never activated manually
        return false;
    }

    public void launch() {
        // Launch the player up if he lands on the pad

    Player player = Player.instance;

    // For a 24 px tall sprite the pad top is 16 px above posY, the bottom anchor.
    int padDist = height * 2 / 3;

    // Has to hit pad
    int top = posY - padDist;

    if (player.posY < (top)) {
        // Too high
        return;
    }

    // Launches only when the player crosses the pad top this frame, so standing on it does not
    // relaunch.
    if (player.lastPosY > top) {
        // Too low.
        return;
    }

    // posX is the centre, as drawn with HCENTER, so the pad spans half a width each side.
    if (player.posX < (posX - width / 2)) {
        // Too far left
        return;
    }

    if (player.posX > (posX + width / 2)) {
        // Too far right
        return;
    }

    player.posY = top;
    player.velocityY = -launchSpeed;

    player.setAirborne();
    player.onGround = false;

    // Play animation
    frameIndex = 1;
    // With a timer of 1, the frame advances on every second paint, through 1 and 2 and back to
    // rest.
    frameTimer = 1;    
    }
    
    public void paint(Graphics g) {
        // Advance the animation every other frame until it returns to rest
        if (frameIndex > 0){
            frameTimer--;
            if (frameTimer < 0){
                frameTimer =1;
                frameIndex++;
                if (frameIndex >= 3){
                    frameIndex = 0;
                }
            }
        }

        g.drawImage(springImages[frameIndex],
                posX - Level.instance.scrollX, posY - Level.instance.scrollY,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

    public void releaseImages() {

        for (int i=0; i<3; i++){
            springImages[i] = null;
        }
    }
}
