/*
 * Loads every game image and sound from the JAR into public static fields that other code reads
 * directly. load() does the one-time bulk pass; loadHouseIcons/unloadHouseIcons manage the three
 * house images on their own. Unit and base strips are decoded once per color and passed through
 * recolorImage, which moves the listed pure-red pixels into the red, green or blue channel, giving
 * three team-colored variants per row. Collections are requested between batches so decoded
 * originals can be freed. The shared loaded flag turns later load() calls into no-ops only after a
 * pass has finished.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Global asset manager. Loads and stores resources (images/sounds)
 * that are used throughout the game.
 */
public final class Assets {

    /** Flag indicating that resources are initialized. */
    private static boolean loaded = false;

    /** Hidden surface tile images. */
    public static Image[] hiddenTiles = new Image[10];

    /** House images of the menu, loaded on demand by loadHouseIcons. */
    public static Image[] houseIcons = new Image[3];

    /** Menu interface image. */
    public static Image menuIcon = null;

    /** Info interface image. */
    public static Image infoIcon = null;

    /** Up arrow interface image. */
    public static Image arrowUpIcon = null;

    /** Down arrow interface image. */
    public static Image arrowDownIcon = null;

    /** Ground tile images. */
    public static Image[] surfaceTiles = null;

    /** Unit animation frame strips (indexed by unit type and color). */
    public static Image[][] unitFrames = new Image[9][3];

    /** Base animation frame strips (indexed by type and color). */
    public static Image[][] baseFrames = new Image[8][3];

    /** Menu icons from the icon_1 set. */
    public static Image[] buildingIcons = new Image[8];

    /** Menu icons from the icon_0 set. */
    public static Image[] unitIcons = new Image[9];

    /** Repair button icon. */
    public static Image repairIcon = null;

    /** Money icon used by the HUD. */
    public static Image moneyIcon = null;

    /** Energy/Power icon used by the HUD. */
    public static Image energyIcon = null;

    /** Building placeholder images of varying sizes. */
    public static Image[] prebuildImages = new Image[3];

    /** Cursor sprites used by the map. */
    public static Image[] cursorImages = new Image[3];

    /** Projectile/shell sprite images. */
    public static Image[] shellImages = new Image[6];

    /** Explosion animation frames. */
    public static Image[] explosionImages = new Image[5];

    /** Damage effect sprites. */
    public static Image[] damageImages = new Image[3];

    /** Command post music. */
    public static SoundResource commandPostSound;

    /** Sound responses (acknowledge/reporting). */
    public static SoundResource acknowledgeSound;
    public static SoundResource reportingSound;

    /** Loads all graphic and audio resources into memory.
     *  Safe to call multiple times; will only load once. */
    public static final void load() throws IOException {
        // loaded is set only after the last resource, so an IOException partway through leaves it
        // false. The next call then repeats the whole load from the start and replaces any images
        // already stored.
        if (loaded) {
            return;
        }

        // Surface/terrain tiles
        surfaceTiles = new Image[47];

        // The 47 slots allocated just above are filled in index order, so surfaceTiles[i] comes
        // from "/data/surface/i.png" for i from 0 to 46.
        for (int i = 0; i < 47; i += 1) {
            String path = "/data/surface/".concat(String.valueOf(i)).concat(".png");
            surfaceTiles[i] = Image.createImage(path);
        }

        // Requests a collection between batches; each recolorImage call leaves behind a decoded
        // source image and a pixel array that become unreachable once the result is stored.
        System.gc();

        // Unit animation strips — recolor per house/color
        for (int i = 0; i < 3; i += 1) {
            // The row is the unit-type index and the column is the color index given to
            // recolorImage. The source strip is decoded afresh for each of the three colors, and
            // only the recolored copy is kept.
            unitFrames[0][i] = recolorImage(Image.createImage("/data/units/rtank.png"), i);

            System.gc();

            unitFrames[3][i] = recolorImage(Image.createImage("/data/units/htank.png"), i);
            unitFrames[1][i] = recolorImage(Image.createImage("/data/units/mcv.png"), i);
            unitFrames[2][i] = recolorImage(Image.createImage("/data/units/harvester.png"), i);
            unitFrames[4][i] = recolorImage(Image.createImage("/data/units/quad.png"), i);
            unitFrames[5][i] = recolorImage(Image.createImage("/data/units/trike.png"), i);
            unitFrames[6][i] = recolorImage(Image.createImage("/data/units/troopers.png"), i);
            unitFrames[7][i] = recolorImage(Image.createImage("/data/units/devastator.png"), i);
            unitFrames[8][i] = recolorImage(Image.createImage("/data/units/stank.png"), i);

            System.gc();
        }

        // Prebuild placeholders
        prebuildImages[0] = Image.createImage("/data/bases/prebuild1x1.png");
        prebuildImages[1] = Image.createImage("/data/bases/prebuild2x2.png");
        prebuildImages[2] = Image.createImage("/data/bases/prebuild3x2.png");

        // Base structure strips — load then recolor per house
        for (int i = 0; i < 3; i += 1) {
            // The first assignment holds the decoded file only until the recolored result, copied
            // through Image.createImage(Image), replaces it in the same slot. Each slot therefore
            // ends up holding a recolored immutable image.
            baseFrames[0][i] = Image.createImage("/data/bases/base.png");
            baseFrames[0][i] = Image.createImage(recolorImage(baseFrames[0][i], i));

            System.gc();

            baseFrames[1][i] = Image.createImage("/data/bases/vetr.png");
            baseFrames[1][i] = Image.createImage(recolorImage(baseFrames[1][i], i));

            System.gc();

            baseFrames[2][i] = Image.createImage("/data/bases/elev.png");
            baseFrames[2][i] = Image.createImage(recolorImage(baseFrames[2][i], i));

            System.gc();

            baseFrames[3][i] = Image.createImage("/data/bases/lightf.png");
            baseFrames[3][i] = Image.createImage(recolorImage(baseFrames[3][i], i));

            System.gc();

            baseFrames[4][i] = Image.createImage("/data/bases/heavyf.png");
            baseFrames[4][i] = Image.createImage(recolorImage(baseFrames[4][i], i));

            System.gc();

            baseFrames[5][i] = Image.createImage("/data/bases/bar.png");
            baseFrames[5][i] = Image.createImage(recolorImage(baseFrames[5][i], i));
            baseFrames[6][i] = Image.createImage("/data/bases/rturret.png");
            baseFrames[6][i] = Image.createImage(recolorImage(baseFrames[6][i], i));
            baseFrames[7][i] = Image.createImage("/data/bases/avanpost.png");
            baseFrames[7][i] = Image.createImage(recolorImage(baseFrames[7][i], i));
        }

        System.gc();

        // icon_0 set
        for (int i = 0; i < 9; i += 1) {
            // icon_0_0.png to icon_0_8.png fill unitIcons[0..8]; the loop bound must stay equal
            // to the array length of 9.
            unitIcons[i] = Image.createImage("/data/icons/icon_0_".concat(String.valueOf(i)).concat(".png"));
        }

        // icon_1 set
        for (int i = 0; i < 8; i += 1) {
            buildingIcons[i] = Image.createImage("/data/icons/icon_1_".concat(String.valueOf(i)).concat(".png"));
        }

        // Misc interface icons
        repairIcon = Image.createImage("/data/icons/icon_repair.png");
        moneyIcon = Image.createImage("/data/icons/icon_money.png");
        energyIcon = Image.createImage("/data/icons/icon_energy.png");

        System.gc();

        // Cursors
        cursorImages[0] = Image.createImage("/data/cursors/cursor.png");
        cursorImages[1] = Image.createImage("/data/cursors/move.png");
        cursorImages[2] = Image.createImage("/data/cursors/select.png");

        System.gc();

        // Interface images
        menuIcon = Image.createImage("/data/interface/menu.png");
        infoIcon = Image.createImage("/data/interface/info.png");
        arrowDownIcon = Image.createImage("/data/interface/arrow_down.png");
        arrowUpIcon = Image.createImage("/data/interface/arrow_up.png");

        // Projectile shells
        for (int i = 0; i < 6; i += 1) {
            shellImages[i] = Image.createImage("/data/effects/shell_".concat(String.valueOf(i)).concat(".png"));
        }

        // Explosion frames
        for (int i = 0; i < explosionImages.length; i += 1) {
            // The loop is bounded by the array length, so expl_0.png to expl_4.png are loaded.
            explosionImages[i] = Image.createImage("/data/effects/expl_".concat(String.valueOf(i)).concat(".png"));
        }

        // Damage sprites
        damageImages[0] = Image.createImage("/data/effects/damage_1.png");
        damageImages[1] = Image.createImage("/data/effects/damage_2.png");
        damageImages[2] = Image.createImage("/data/effects/damage_3.png");

        // Music and responses
        commandPostSound = new SoundResource("/data/music/command_post.mid");
        acknowledgeSound = new SoundResource("/data/music/acknowledge.wav");
        reportingSound = new SoundResource("/data/music/reporting.wav");
        new SoundResource("/data/music/placeStructure.wav");

        // Hidden surface tiles
        for (int i = 0; i < hiddenTiles.length; i += 1) {
            // Files are numbered from 1 while slots start at 0, so hiddenTiles[0] holds
            // hidden_1.png and hiddenTiles[9] holds hidden_10.png.
            hiddenTiles[i] = Image.createImage("/data/surface/hidden_".concat(String.valueOf(i + 1)).concat(".png"));
        }

        System.gc();

        loaded = true;
    }

    /**
     * Loads the three house images apart from load(). An IOException is printed and swallowed, so
     * images read before the failure stay set, and the rest keep their previous value, which is
     * null after unloadHouseIcons.
     */
    public static final void loadHouseIcons() {
        try {
            houseIcons[0] = Image.createImage("/data/interface/har.png");
            houseIcons[1] = Image.createImage("/data/interface/ord.png");
            houseIcons[2] = Image.createImage("/data/interface/atr.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /** Starts the game music, the command post track, through the game's sound player. */
    public static final void playMusic() {
        SoundPlayer.instance.playRandom();
    }

    /** Release the house images from memory and request GC. */
    public static final void unloadHouseIcons() {
        // Dropping the references lets the images be collected once nothing else holds them;
        // loadHouseIcons must run again before they are drawn.
        houseIcons[0] = null;
        houseIcons[1] = null;
        houseIcons[2] = null;

        System.gc();
    }

    /** Recolors an image: pixels that are pure red with one of the listed
     *  intensities are moved into the red, green or blue channel chosen
     *  by colorIdx.
     */
    private static Image recolorImage(Image src, int colorIdx) {
        // The 1x1 mutable image exists only to supply a Graphics whose setColor and get*Component
        // calls split each packed pixel into red, green and blue.
        Image temp = Image.createImage(1, 1);
        Graphics g = temp.getGraphics();
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getRGB(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

        for (int i = 0; i < pixels.length; i += 1) {
            // setColor uses only the 0xRRGGBB part and ignores the alpha byte, so transparency
            // plays no part in the match.
            g.setColor(pixels[i]);

            int r = g.getRedComponent();
            int gr = g.getGreenComponent();
            int b = g.getBlueComponent();

            // A pixel changes only when its green and blue are both zero and its red is one of the
            // listed values. Every other pixel, alpha included, is kept exactly as read.
            if (gr == 0 && b == 0 && (
                    r == 214 || r == 123 || r == 125 || r == 153 || r == 89 ||
                    r == 90 || r == 156 || r == 57 || r == 181 || r == 208 ||
                    r == 88 || r == 176 || r == 120 || r == 60 || r == 182)) {

                // Move the red intensity into the selected color channel
                int[] rgb = new int[3];
                // colorIdx must be 0, 1 or 2, or this indexing throws; index 0 leaves a matched
                // pixel red but forces it opaque.
                rgb[colorIdx] = r;

                // For example, red 214 with colorIdx 1 gives rgb = {0, 214, 0}, and the pixel
                // becomes 0xFF00D600.
                pixels[i] = 0xff000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
            }
        }

        // processAlpha is true, so unmatched pixels keep their transparency in the returned image.
        return Image.createRGBImage(pixels, src.getWidth(), src.getHeight(), true);
    }

}
