/*
 * Start-up layer that shows two centred logos in turn, each for 42 update ticks, then replaces
 * itself with the main menu; stage selects the logo and timer counts ticks within it.
 */
package com.dordetor.richman;

import com.dordetor.sprite.GameCanvas;
import com.dordetor.sprite.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the start-up logos.
 */
public class SplashScreen extends Screen {

  private int stage;
  private int timer;
  private Image firstLogo;
  private Image secondLogo;
  public SplashScreen(GameCanvas parent) {
    super(parent);
      try{
      firstLogo = Image.createImage("/dordetor.png");
        secondLogo = Image.createImage("/002-ui60-01.png");
      }
    catch (Exception ex) {
      System.out.println("Logo Level Error:" + ex.getMessage());
    }
  }
    public void draw(Graphics g) {
        switch(this.stage){
        case 0:
            g.drawImage(firstLogo, (canvas.width - firstLogo.getWidth()) / 2, (canvas.height - firstLogo.getHeight()) / 2, Graphics.LEFT|Graphics.TOP);
            break;
        case 1:
            int px = (canvas.width - secondLogo.getWidth()) / 2+10;
            // The text sits 5 pixels below the second logo and 10 pixels right of its left edge.
            int py = (canvas.height - secondLogo.getHeight()) / 2 +secondLogo.getHeight() +5;
            g.setColor(0,0,0);
            g.drawString("www.mobilegames.example", px, py, Graphics.LEFT|Graphics.TOP) ;

            g.drawImage(secondLogo, (canvas.width - secondLogo.getWidth()) / 2, (canvas.height - secondLogo.getHeight()) / 2, Graphics.LEFT|Graphics.TOP);
            break;
        }
     }
    public void update(int delta) {
        switch(stage){
        case 0:
            // timer++ > 40 is first true on the 42nd tick, when timer was 41 before the increment.
            if(timer++>40){
                timer=0;
                stage++;
            }
            break;
        case 1:
            if(timer++>40){
                timer=0;
                canvas.setScreen(new MainMenu(canvas));
                  }
            break;
        }
    }

}
