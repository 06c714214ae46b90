/*
 * Runs the start-up screens on its own thread: run draws a loading screen, loads Assets, places
 * three house icons, then loops until running is false, showing a two-item menu (state 0) and then
 * a house picker (state 1). keyPressed only records the key code, and the loop reads and clears
 * it, so each frame acts on at most one key, the latest one pressed. Choices are passed to
 * menu.onValue, which must be set before FIRE is pressed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main menu system
 */
public final class GameView
  extends GameCanvas
  implements Runnable
{
  /**
   * Set by DuneRebirth.startApp.
   */
  public static GameView instance;
  /**
   * 0 shows the menu and 1 the house picker; the code only ever moves from 0 to 1.
   */
  private int state = 0;
  /**
   * Written by keyPressed on the event thread and reset to 0 by run; a second press before the
   * loop reads it replaces the first.
   */
  private int lastKey;
  /**
   * The loop runs while this is true; state 1 clears it when the house icons are missing.
   */
  public boolean running = true;
  public CommandListener menu;
  private Graphics graphics;
  private int w;
  private int h;
  private Image logo;
  private Font gameFont;
  private String loading = "Loading...";
  /**
   * Index into menuItem, wrapped at both ends.
   */
  private int selMenuItem;
  private String[] menuItem = {
    "Start Game", "Exit"
  };
  /**
   * Default 2 selects the top-left icon at pos[2].
   */
  public int selectedHouse = 2;
  private int[][] pos = new int[3][2];
  
  public GameView() {
    super(false);
    // Switched before getWidth and getHeight so w and h are read in full-screen mode.
    setFullScreenMode(true);
    w = getWidth();
    h = getHeight();
    graphics = getGraphics();
    // The same font sizes both the menu text and the highlight box.
    gameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    graphics.setFont(gameFont);
    try {
      logo = Image.createImage("/data/interface/loading.png");
    } catch (IOException e) {
      e.printStackTrace();
    } 
  }

  
  public final void run() {
    int y = 0;
    this.clearScreen();
    this.graphics.drawImage(this.logo, this.w / 2 - this.logo.getWidth() / 2, this.h / 2 - this.logo.getHeight() / 2, 0);
    this.graphics.setColor(16711680);
    this.graphics.drawString(this.loading, this.w / 2 - this.gameFont.stringWidth(this.loading) / 2, this.h - 10 - this.gameFont.getHeight(), 0);
    // Flushed before loading so the loading screen shows while assets load.
    this.flushGraphics();
    try {
      Assets.load();
      Assets.loadHouseIcons();
      // Each pos row is the screen position of the Assets.houseIcons entry with the same index.
      // selectedHouse picks a row, so it must stay in 0..2.
      this.pos[0][0] = this.w - Assets.houseIcons[0].getWidth() - 2;
      this.pos[0][1] = 10;
      this.pos[1][0] = this.w / 2 - Assets.houseIcons[1].getWidth() / 2;
      this.pos[1][1] = this.h - Assets.houseIcons[1].getHeight() - 10;
      // Icon 2 sits top-left, mirroring icon 0 at the top-right; icon 1 is centred 10 px above the
      // bottom.
      this.pos[2][0] = 5;
      this.pos[2][1] = 10;
    } catch (Exception e)
    {
      // On failure, pos keeps its zeros. State 1 then stops the loop if houseIcons[0] is null.
      this.graphics.drawString("Error", 0, 0, 0);
      e.printStackTrace();
    } 
    try {
      while (this.running) {
        if (this.lastKey != 0)
        {

          // Handles the stored key first, then the same pass redraws the screen.
          switch (this.state) {
            case 0:
              switch (this.getGameAction(this.lastKey)) {
                case UP: 
                  this.selMenuItem--;
                  // With two items, UP from item 0 wraps to item 1.
                  if (this.selMenuItem < 0) {
                    this.selMenuItem = (menuItem.length - 1);
                  }
                  
                  break;
                case DOWN: 
                  this.selMenuItem++;
                  if (this.selMenuItem > this.menuItem.length - 1) {
                    this.selMenuItem = 0;
                  }
                  
                  break;
                case FIRE:
                  // Start Game moves to the picker, and Exit sends 0 to the listener.
                  switch (this.selMenuItem) {
                    case 0: 
                      this.state = 1;
                      break;
                    case 1: 
                      menu.onValue(0);
                      break;
                  } 
              } 
              break;
            case 1: 
              switch (this.getGameAction(this.lastKey)) {
                // Keys follow the icon layout: LEFT or UP goes to the top-left icon 2, RIGHT to
                // the top-right icon 0 and DOWN to the bottom icon 1.
                case LEFT: 
                  this.selectedHouse = 2;
                  break;
                case RIGHT: 
                  this.selectedHouse = 0;
                  break;
                case DOWN: 
                  this.selectedHouse = 1;
                  break;
                case UP: 
                  this.selectedHouse = 2;
                  break;
                case FIRE: 
                  // Confirms with 1; the chosen house stays in selectedHouse.
                  menu.onValue(1);
                  break;
              } 
              break;
          } 

          // Cleared so a single press is acted on only once.
          this.lastKey = 0;
        } 

        this.clearScreen();
        switch (this.state) {
          case 0: 
            this.graphics.drawImage(this.logo, this.w / 2 - this.logo.getWidth() / 2, this.h / 2 - this.logo.getHeight() / 2, 0);
            this.graphics.setColor(255, 128, 64);
            // Box top is 1 px above its text. With a 320 px screen and 12 px font, item 0 text is
            // at y 291 (320 - 24 - 5) and its box at y 290, 13 px tall.
            this.graphics.drawRect(this.w / 2 - this.gameFont.stringWidth(this.menuItem[this.selMenuItem]) / 2 - 2, this.h - this.gameFont.getHeight() * this.menuItem.length + this.gameFont.getHeight() * this.selMenuItem - 4 - 2, this.gameFont.stringWidth(this.menuItem[this.selMenuItem]) + 2, this.gameFont.getHeight() + 1);
            this.graphics.setColor(16711680);
            for (y = 0; y < this.menuItem.length; y++) {
              this.graphics.drawString(this.menuItem[y], this.w / 2 - this.gameFont.stringWidth(this.menuItem[y]) / 2, this.h - this.gameFont.getHeight() * this.menuItem.length + this.gameFont.getHeight() * y - 5, 0);
            }
            break;
          case 1: 
            // Icons are missing if loading failed, so the loop stops instead of drawing.
            if (Assets.houseIcons[0] == null) {
              running = false; 
              break;
            }
            this.graphics.setColor(16777215);
            // Outline drawn one pixel outside the selected icon, before the icons themselves.
            this.graphics.drawRect(this.pos[this.selectedHouse][0] - 1, this.pos[this.selectedHouse][1] - 1, Assets.houseIcons[this.selectedHouse].getWidth() + 1, Assets.houseIcons[this.selectedHouse].getHeight() + 1);
            this.graphics.drawImage(Assets.houseIcons[2], this.pos[2][0], this.pos[2][1], 0);
            this.graphics.drawImage(Assets.houseIcons[0], this.pos[0][0], this.pos[0][1], 0);
            this.graphics.drawImage(Assets.houseIcons[1], this.pos[1][0], this.pos[1][1], 0);
            break;

        } 
        try
        {
          // A 1 ms pause gives other threads time; an interrupt ends the loop.
          Thread.sleep(1L);
        } catch (InterruptedException e) {
          e.printStackTrace();
          break;
        } 
        this.flushGraphics();
      } 
      Thread.sleep(1L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    } 
    System.out.println("Thread ended");
  }

  /**
   * Runs on the platform's event thread and only records the key, leaving all handling to the
   * loop.
   */
  public final void keyPressed(int keyCode) {
    this.lastKey = keyCode;
  }
  
  private void clearScreen() {
    this.graphics.setColor(0);
    this.graphics.fillRect(0, 0, this.w, this.h);
  }
}
