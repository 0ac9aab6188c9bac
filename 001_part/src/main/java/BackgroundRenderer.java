/*
 * Plays a timed background sequence in stages. init loads the sky and ground sheets and the
 * horizon image, binds each stage's tile numbers to sheet frames through the game, and sets a
 * length for each stage. update switches stage once that length is used up and moves the current
 * stage's tiles. draw paints that stage's backdrop and tiles. Mode 0 has four stages that
 * alternate sky and ground; any other mode has two. update and draw share one offsets array of
 * tile positions, so init must run before either, and draw paints nothing once finished is set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgroundRenderer {
    /**
     * Sky sheets are drawn in stages 0 and 2 and ground sheets in stages 1 and 3; release frees
     * both.
     */
    private TileSheet[] skyTiles;
    private TileSheet[] groundTiles;
    private Image horizon;
    private boolean finished = false;
    private GameScreen game;
    /**
     * Time spent in the current stage, in the units of dt; it is set back to 0 at each stage
     * change.
     */
    private int elapsed;
    private int stage;
    /**
     * One length per stage; a stage ends on the first update after elapsed has passed it.
     */
    private int[] thresholds;
    /**
     * Interleaved x,y pairs, one pair per tile across all stages; update only adds to them and
     * never resets them.
     */
    private int[] offsets;
    /**
     * Inclusive first and last tile numbers for each stage.
     */
    private int[][] ranges;
    /**
     * Index of each stage's first pair in offsets, which is twice the tile count of the earlier
     * stages; in mode 0, stage 2 starts at 2 × (3 + 6) = 18.
     */
    private int[] startIndices;
    /**
     * Chosen by draw from the stage and passed to drawTile.
     */
    private TileSheet[] currentTiles;

    private int mode;

    public BackgroundRenderer(GameScreen game) {
        this.game = game;
    }

    /**
     * After this call horizon is null, and draw reads it in every stage, so init must run again
     * before the next draw.
     */
    public final void release() {
        horizon = null;
        TrigTables.releaseTiles(groundTiles);
        TrigTables.releaseTiles(skyTiles);
    }

    public final void init(int mode) {

        this.mode = mode;
        this.skyTiles = ResourceLoader.loadSheets(3074);
        this.groundTiles = ResourceLoader.loadSheets(3075);

        this.horizon = ResourceLoader.loadImage(8193);

        // These sheets are loaded into the game so that the mapTile calls below can bind tile
        // numbers to their frames.
        this.game.loadSheet(3072);
        this.game.loadSheet(3073);

        if (mode == 0) {

            // Four stages cover tiles 49 to 73, which is 25 tiles and so 50 offsets.
            this.thresholds = new int[4];
            this.offsets = new int[50];

            this.ranges = new int[][]{{49, 51}, {52, 57}, {58, 67}, {68, 73}};
            this.startIndices = new int[]{0, 6, 18, 38};

            this.game.mapTile(49, 3072, 0);
            this.game.mapTile(50, 3072, 1);
            this.game.mapTile(51, 3072, 2);

            this.game.mapTile(52, 3073, 0);
            this.game.mapTile(53, 3073, 1);
            this.game.mapTile(54, 3073, 2);
            this.game.mapTile(55, 3073, 3);
            this.game.mapTile(56, 3073, 4);
            this.game.mapTile(57, 3073, 5);

            this.game.mapTile(58, 3072, 3);
            this.game.mapTile(59, 3072, 4);
            this.game.mapTile(60, 3072, 5);
            this.game.mapTile(61, 3072, 6);
            this.game.mapTile(62, 3072, 7);
            this.game.mapTile(63, 3072, 8);
            this.game.mapTile(64, 3072, 9);
            this.game.mapTile(65, 3072, 10);
            this.game.mapTile(66, 3072, 11);
            this.game.mapTile(67, 3072, 12);

            this.game.mapTile(68, 3073, 6);
            this.game.mapTile(73, 3073, 7);
            this.game.mapTile(69, 3073, 8);
            this.game.mapTile(70, 3073, 9);
            this.game.mapTile(71, 3073, 10);
            this.game.mapTile(72, 3073, 11);

            // Each threshold is the largest of its listed candidates: 5900 here, then 11051, 12375
            // and 13295 for stages 1 to 3.
            this.thresholds[0] = Integer.MIN_VALUE;
            this.thresholds[0] = Math.max(this.thresholds[0], 5300);
            this.thresholds[0] = Math.max(this.thresholds[0], 5900);
            this.thresholds[0] = Math.max(this.thresholds[0], 5400);

            this.thresholds[1] = Integer.MIN_VALUE;
            this.thresholds[1] = Math.max(this.thresholds[1], 4001);
            this.thresholds[1] = Math.max(this.thresholds[1], 11051);
            this.thresholds[1] = Math.max(this.thresholds[1], 11051);
            this.thresholds[1] = Math.max(this.thresholds[1], 11051);
            this.thresholds[1] = Math.max(this.thresholds[1], 11051);
            this.thresholds[1] = Math.max(this.thresholds[1], 4001);

            this.thresholds[2] = Integer.MIN_VALUE;
            this.thresholds[2] = Math.max(this.thresholds[2], 12275);
            this.thresholds[2] = Math.max(this.thresholds[2], 12275);
            this.thresholds[2] = Math.max(this.thresholds[2], 12075);
            this.thresholds[2] = Math.max(this.thresholds[2], 12275);
            this.thresholds[2] = Math.max(this.thresholds[2], 4900);
            this.thresholds[2] = Math.max(this.thresholds[2], 4700);
            this.thresholds[2] = Math.max(this.thresholds[2], 4125);
            this.thresholds[2] = Math.max(this.thresholds[2], 2000);
            this.thresholds[2] = Math.max(this.thresholds[2], 12375);

            this.thresholds[3] = Integer.MIN_VALUE;
            this.thresholds[3] = Math.max(this.thresholds[3], 1000);
            this.thresholds[3] = Math.max(this.thresholds[3], 13205);
            this.thresholds[3] = Math.max(this.thresholds[3], 13295);
            this.thresholds[3] = Math.max(this.thresholds[3], 13245);
            this.thresholds[3] = Math.max(this.thresholds[3], 13270);
            this.thresholds[3] = Math.max(this.thresholds[3], 5050);

            // A new init restarts the sequence, but offsets is a fresh zeroed array only because
            // it is reallocated above.
            this.finished = false;
            this.elapsed = 0;
            this.stage = 0;

        } else {

            // Two stages cover tiles 74 to 81 and 82 to 87, 14 tiles and so 28 offsets; stage 1
            // starts at 2 × 8 = 16.
            this.thresholds = new int[2];
            this.offsets = new int[28];
            this.ranges = new int[][]{{74, 81}, {82, 87}};
            this.startIndices = new int[]{0, 16};

            this.game.mapTile(74, 3072, 13);
            this.game.mapTile(75, 3072, 14);
            this.game.mapTile(76, 3072, 15);
            this.game.mapTile(77, 3072, 16);
            this.game.mapTile(78, 3072, 17);
            this.game.mapTile(79, 3072, 18);
            this.game.mapTile(80, 3072, 19);
            this.game.mapTile(81, 3072, 20);

            this.game.mapTile(82, 3073, 12);
            this.game.mapTile(83, 3073, 17);
            this.game.mapTile(84, 3073, 13);
            this.game.mapTile(85, 3073, 14);
            this.game.mapTile(86, 3073, 15);
            this.game.mapTile(87, 3073, 16);

            // The largest candidate gives 6000 for stage 0, and stage 1 gets 4900.
            this.thresholds[0] = Integer.MIN_VALUE;
            this.thresholds[0] = Math.max(this.thresholds[0], 6000);
            this.thresholds[0] = Math.max(this.thresholds[0], 2000);
            this.thresholds[0] = Math.max(this.thresholds[0], 5800);
            this.thresholds[0] = Math.max(this.thresholds[0], 2800);
            this.thresholds[0] = Math.max(this.thresholds[0], 2500);
            this.thresholds[0] = Math.max(this.thresholds[0], 2100);
            this.thresholds[0] = Math.max(this.thresholds[0], 2630);
            this.thresholds[0] = Math.max(this.thresholds[0], 4900);

            this.thresholds[1] = Integer.MIN_VALUE;
            this.thresholds[1] = Math.max(this.thresholds[1], 4900);
            this.thresholds[1] = Math.max(this.thresholds[1], 4900);
            this.thresholds[1] = Math.max(this.thresholds[1], 4900);
            this.thresholds[1] = Math.max(this.thresholds[1], 4900);
            this.thresholds[1] = Math.max(this.thresholds[1], 4900);
            this.thresholds[1] = Math.max(this.thresholds[1], 4900);

            this.finished = false;
            this.elapsed = 0;
            this.stage = 0;

        }
    }

    public final void update(int dt) {

        // Strictly greater than: in mode 1 with dt 50, elapsed 6000 is not over 6000, so stage 1
        // begins on the step that sees 6050.
        if (this.elapsed > this.thresholds[this.stage]) {
            ++this.stage;
            this.elapsed = 0;
        }

        // This check follows the advance so that an out-of-range stage never indexes ranges; the
        // step that ends the sequence moves no tiles.
        if (this.mode == 0) {
            if (this.stage == 4) {
                this.finished = true;
                return;
            }
        } else if (this.stage == 2) {
            this.finished = true;
            return;
        }


        int index = this.ranges[this.stage][0];

        int offsetIndex = this.startIndices[this.stage];

        // For each tile, moveTile runs first and then the game's current scrollX and scrollY are
        // added to that tile's pair, so positions build up over every update of the stage.
        while (index <= this.ranges[this.stage][1]) {
            this.game.moveTile(index, dt);
            this.offsets[offsetIndex++] += this.game.scrollX;
            this.offsets[offsetIndex++] += this.game.scrollY;
            ++index;
        }

        // Time is added after the tiles move, so this step counts toward the threshold tested on
        // the next call.
        this.elapsed += dt;
        // hasFinished with 29 can end the sequence at any stage without changing stage.
        if (this.game.hasFinished((byte) 29)) {
            this.finished = true;
        }
    }


    public final void draw(Graphics graphics) {
        if (this.finished) {
            return;
        }

        // Even stages fill the screen with a flat colour and use the sky sheets; odd stages draw
        // the horizon and use the ground sheets. Mode 1 only reaches stages 0 and 1.
        if (this.stage == 0) {

            graphics.setColor(0x354E4B);
            graphics.fillRect(0, 0, Config.width, Config.height);

            this.currentTiles = this.skyTiles;
        } else if (this.stage == 1) {

            // The second copy covers screens up to twice the horizon's width; wider screens get no
            // third copy.
            graphics.drawImage(this.horizon, 0, 0, Graphics.TOP | Graphics.LEFT);

            if (Config.width > this.horizon.getWidth()) {
                graphics.drawImage(this.horizon, this.horizon.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            }

            this.currentTiles = this.groundTiles;
        } else if (this.stage == 2) {

            graphics.setColor(0x354E4B);
            graphics.fillRect(0, 0, Config.width, Config.height);

            this.currentTiles = this.skyTiles;
        } else if (this.stage == 3) {

            graphics.drawImage(this.horizon, 0, 0, Graphics.TOP | Graphics.LEFT);

            if (Config.width > this.horizon.getWidth()) {
                graphics.drawImage(this.horizon, this.horizon.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            }

            this.currentTiles = this.groundTiles;
        }

        // This walks the same tile range and pair order as update, two offsets per tile.
        int index = this.ranges[this.stage][0];

        int offsetIndex = this.startIndices[this.stage];

        while (index <= this.ranges[this.stage][1]) {
            // The y offset is shifted by the screen height minus the horizon height, so a tile
            // with y offset 0 sits where a bottom-aligned horizon would start; with a height of
            // 240 and a horizon 80 high, that is y 160.
            this.game.drawTile(graphics,
                    this.currentTiles, index,
                    this.offsets[offsetIndex],
                    this.offsets[offsetIndex + 1] + Config.height - this.horizon.getHeight(), 0);
            offsetIndex += 2;
            ++index;
        }

    }

    public final boolean isFinished() {
        return this.finished;
    }
}
