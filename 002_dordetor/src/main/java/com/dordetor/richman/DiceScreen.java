/*
 * Dice sprite on the board, driven by a tick-based step machine kept in positionY, with positionX
 * as its tick counter. It starts at step 4, which plays the dice sound for player 0, then waits at
 * step 0 for a key or a short delay. It tosses upward for five ticks, picks a random face and
 * holds it before update returns true. diceValue keeps the rolled face for the caller.
 */
package com.dordetor.richman;

import com.dordetor.engine.SoundManager;
import com.dordetor.engine.SpriteManager;
import com.dordetor.ui.AnimImage;
import com.dordetor.ui.KeyState;
import javax.microedition.lcdui.Graphics;

public class DiceScreen extends BoardItem {
    public static final int[] DICE_FRAMES = {0xBEEF, 11, 7, 5,
        0, 1, 1,
        1, 2, 1,
        3, 1, 4,
        1, 1, 5,
        3, 1, 6,
        3, 1, 7,
        3, 1, 8,
        3, 1, 9,
        3, 1, 10,
        3};
    public int diceValue = 0;
    protected boolean waitForInput = true;
    protected AnimImage diceSprite = null;
    protected int playerIndex = 0;
    protected int phase;

    public DiceScreen(SpriteManager manager, BoardConfig map, int player,
                      boolean waitForInput) {
        super(manager, map);
        this.phase = 100;
        this.playerIndex = player;
        this.waitForInput = waitForInput;
        this.image = new AnimImage("/shaizi.png");
        image.loadData(this.DICE_FRAMES);
        image.setAnimation(0);
        this.positionY = 4;
    }

    public void draw(Graphics g) {
        if (!visible) {
            return; //invisible
        }
        // Player 0's dice position goes through map.toScreen; for other players x and
        // y are used as screen coordinates directly.
        if (playerIndex == 0){
            int[] position = {x, y};
             position = map.toScreen(position);
            image.setPosition(position[0],position[1]);
             image.draw(g);
         }
        else{
            int[] position = {x, y};
            image.setPosition(position[0], position[1]);
            image.draw(g);
        }
    }

    public boolean update(int delta) {
        super.update(delta);
        System.out.println("dice step:"+positionY);
        switch (positionY) {
            case -1:
            case 0:
                // Rolls by itself unless waitForInput is set for player 1; from positionX 0,
                // positionX++ > 5 is first true on the seventh tick.
                if (!waitForInput || playerIndex != 1) {
                    if (positionX++ > 5) {
                        // Launch speed for the toss in step 1.
                        velocityY = -65;
                        if (playerIndex == 0) {
                            SoundManager sound = manager.canvas.sound;
                            sound.stopPlayer();
                            sound.reset();
                        }
                        positionX = 0;
                        positionY++;
                    }
                }
                else {
                    if (isRollKeyPressed()) {
                        velocityY = -65;
                        if (this.playerIndex == 0) {
                            manager.canvas.sound.reset();
                        }
                        positionX = 0;
                        positionY++;
                    }
                }
                break;

            case 1:
                // Adds 22 per tick over five ticks, giving speeds -43, -21, 1, 23 and 45, so
                // y moves a net 5 pixels: the dice rises and lands slightly lower.
                velocityY += 22;
                y += velocityY;
                if (positionX++ > 3) {
                    positionX = 0;
                    positionY++;
                }
                break;

            case 2:
                // Maps the canvas random value to a face number, e.g. -13 gives 13 % 6 + 1 = 2,
                // and that number selects the face animation.
                diceValue = Math.abs(manager.canvas.nextRandom()) % 6 +
                    1;
                image.setAnimation(diceValue);
                // Moves to step 3 and falls through so the hold counter starts this same tick.
                positionY++;
                // fall through
            case 3:
                // Holds the face for seven ticks, then resets positionX and signals completion
                // with positionY left at 3.
                if (positionX++ > 5) {
                    positionX = 0;
                    return true;
                }
                break;

            case 4:
                if (playerIndex == 0) {
                    manager.canvas.sound.play("/dice.mid", false);
                }
                positionY = 0;
                break;
        }
        return false;
    }

    private boolean isRollKeyPressed() {
        KeyState ks = manager.canvas.keyState;
        if (ks.getPendingKey() == 53 || ks.getPendingKey() == -3 ||
            ks.getPendingKey() == -2) {
            return true;
        }
        return false;
    }
}
