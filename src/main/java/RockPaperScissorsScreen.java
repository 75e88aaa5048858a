/*
 * Runs a three-round hand game against the partner in the given slot. paint() draws it and
 * update() advances it; they share the state and a frame counter that paint() increments and that
 * setState() and reset() zero. Each round goes from a pick (state 0) to a reveal (1), a timed
 * reply (2) and a result (3), and running out of frames in state 0 or 2 loses the round. KEY_NUM5
 * in state 3 scores the round and then either resets for the next round or, after the third,
 * enters state 4 and shifts the slot's affection by +1 for at least two wins or -1 otherwise.
 */
import javax.microedition.lcdui.Graphics;

public class RockPaperScissorsScreen {
   public GameScreen screen;
   public Animation playerSprite;
   public Animation partnerSprite;
   public Animation choiceSprite;
   public Animation textBox;
   public int state = 0;
   /**
    * reset() raises this, so it is 1 during the first round, and finishRound() ends the game when
    * it has reached 3.
    */
   public int roundCount = 0;
   /**
    * Survives reset(), so wins add up across all three rounds.
    */
   public int winCount = 0;
   /**
    * Set only when the reply index matches result. reset() and both timeouts clear it.
    */
   public boolean playerWon = false;
   public int playerChoice = -1;
   public int partnerChoice = -1;
   /**
    * Stays -1 until the reveal, and also after a pick timeout.
    */
   public int result = -1;
   /**
    * Picks the partner animation (11 + slot) and whose affection finishRound() changes.
    */
   public int slot = -1;
   /**
    * Counts paint() calls since the last setState() or reset(). Every timeout in update() is
    * measured against it.
    */
   public int frame = 0;
   /**
    * Index i is the value readPlayerChoice stores in playerChoice and the choiceSprite frame drawn
    * in state 1.
    */
   public static final String[] choiceNames = new String[]{"1:剪子", "2:石头", "3:布"};
   /**
    * Index i is the reply that wins when result equals i.
    */
   public static final String[] actionNames = new String[]{"1:打人", "2:亲吻", "3:被打"};

   public RockPaperScissorsScreen(GameScreen screen, int slot) {
      this.screen = screen;
      this.slot = slot;
      this.state = 0;
      this.winCount = 0;
      this.roundCount = 0;
      this.playerSprite = Animation.play(10, 0, 95, 240);
      this.partnerSprite = Animation.play(11 + slot, 0, 145, 240);
      this.choiceSprite = Animation.play(14, 0, 95, 190);
      this.textBox = Animation.play(15, 0, 120, 180);
      // Raises roundCount from 0 to 1 and puts every sprite on frame 0, so the constructor starts
      // round one.
      this.reset();
   }

   /**
    * Prepares a round. The constructor calls it for round 1 and finishRound() for rounds 2 and 3.
    */
   public final void reset() {
      this.frame = 0;
      ++this.roundCount;
      this.playerWon = false;
      this.state = 0;
      this.textBox.setFrame(0, true);
      this.playerSprite.setFrame(0, true);
      this.partnerSprite.setFrame(0, true);
      this.playerChoice = -1;
      this.partnerChoice = -1;
      this.result = -1;
   }

   /**
    * paint(), update() and reset() all dereference these fields, so none of them may run after
    * this call.
    */
   public final void releaseSprites() {
      this.playerSprite = null;
      this.partnerSprite = null;
      this.choiceSprite = null;
      this.textBox = null;
   }

   /**
    * Zeroing frame makes every threshold in paint() and update() count from entry into the new
    * state.
    */
   public final void setState(int state) {
      this.state = state;
      this.frame = 0;
   }

   /**
    * Draws the current state, then counts one frame. update() reads that count, so both methods'
    * thresholds move with the paint rate.
    */
   public final void paint(Graphics g) {
      switch (this.state) {
         case 0:
            if (this.frame < 30) {
               // frame / 10 steps the text box through frames 0, 1 and 2 over 30 frames; for
               // example, frame 25 shows frame 2.
               this.textBox.setFrame(this.frame / 10, false);
               this.textBox.paint(g);
               this.textBox.advance();
               this.partnerSprite.paint(g);
               this.partnerSprite.advance();
               this.playerSprite.paint(g);
               this.playerSprite.advance();
            }

            // The labels stay drawn even after 30 frames, until update() acts on the timeout.
            this.drawOptionLabels(g, 0);
            break;
         case 1:
            if (this.frame <= 15) {
               this.partnerSprite.paint(g);
               this.partnerSprite.advance();
               this.playerSprite.paint(g);
               this.playerSprite.advance();
               // One choiceSprite draws both hands. It is moved 55 pixels above each body, set to
               // that side's choice and mirrored only for the partner.
               this.choiceSprite.playLooping(this.playerChoice, this.playerSprite.posX, this.playerSprite.posY - 55);
               this.choiceSprite.mirrorX = false;
               this.choiceSprite.paint(g);
               this.choiceSprite.playLooping(this.partnerChoice, this.partnerSprite.posX, this.partnerSprite.posY - 55);
               this.choiceSprite.mirrorX = true;
               this.choiceSprite.paint(g);
            }
            break;
         case 2:
            if (this.frame <= 15) {
               // The bar empties over the same 15 frames that update() allows for a reply.
               this.drawProgressBar(g, this.frame, 15);
               this.partnerSprite.paint(g);
               this.partnerSprite.advance();
               this.playerSprite.paint(g);
               this.playerSprite.advance();
            }

            this.drawOptionLabels(g, 1);
            break;
         case 3:
            this.partnerSprite.paint(g);
            if (!this.partnerSprite.isFinished()) {
               this.partnerSprite.advance();
            }

            this.playerSprite.paint(g);
            if (!this.playerSprite.isFinished()) {
               this.playerSprite.advance();
            }

            // The result text, frame 3 if playerWon and 4 otherwise, starts only after both body
            // animations report finished.
            if (this.playerSprite.isFinished() && this.partnerSprite.isFinished()) {
               this.textBox.playAt(this.playerWon ? 3 : 4, 120, 175, false);
            }

            if (!this.textBox.isFinished()) {
               this.textBox.paint(g);
               this.textBox.advance();
            }
            break;
         case 4:
            this.playerSprite.paint(g);
            this.playerSprite.advance();
      }

      ++this.frame;
   }

   // States: 0 choose, 1 reveal, 2 react, 3 round result, 4 final result
   public final void update() {
      switch (this.state) {
         case 0:
            // The player has 30 frames to pick. After that the round is lost without a reveal, and
            // both choices and result stay -1.
            if (this.frame < 30) {
               this.readPlayerChoice();
            } else {
               this.playerWon = false;
               this.setState(3);
            }
            break;
         case 1:
            // This is an equality test: the reveal lasts exactly 15 frames, then both bodies
            // rewind for the reply stage.
            if (this.frame == 15) {
               this.setState(2);
               this.playerSprite.setFrame(0, true);
               this.partnerSprite.setFrame(0, true);
            }
            break;
         case 2:
            // Missing the 15-frame reply window loses the round.
            if (this.frame < 15) {
               this.handleReplyChoice();
            } else {
               this.playerWon = false;
               this.setState(3);
            }
            break;
         case 3:
            // KEY_NUM5 is checked only after more than 10 frames in the result state.
            if (this.frame > 10) {
               this.finishRound();
            }
            break;
         case 4:
            if (this.frame > 10) {
               this.handleExit();
            }
      }

   }

   public final void readPlayerChoice() {
      // Keys 1, 2 and 3 (masks 128, KEY_NUM2 and 2) choose 0, 1 and 2, matching choiceNames. The
      // partner's pick comes from nextRandom(3).
      if (MainCanvas.isPressed(128)) {
         this.playerChoice = 0;
         this.partnerChoice = GameMIDlet.nextRandom(3);
         this.setState(1);
         // result is computed once here, and handleReplyChoice later reads it to decide the win
         // and the partner's reaction.
         this.result = this.judgeChoices(this.playerChoice, this.partnerChoice);
         this.playerSprite.setFrame(1, true);
         this.partnerSprite.setFrame(1, true);
      } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM2)) {
         this.playerChoice = 1;
         this.partnerChoice = GameMIDlet.nextRandom(3);
         this.setState(1);
         this.result = this.judgeChoices(this.playerChoice, this.partnerChoice);
         this.playerSprite.setFrame(1, true);
         this.partnerSprite.setFrame(1, true);
      } else if (MainCanvas.isPressed(2)) {
         this.playerChoice = 2;
         this.partnerChoice = GameMIDlet.nextRandom(3);
         this.setState(1);
         this.result = this.judgeChoices(this.playerChoice, this.partnerChoice);
         this.playerSprite.setFrame(1, true);
         this.partnerSprite.setFrame(1, true);
      }

   }

   /**
    * The player wins only when the pressed reply's index equals result. The partner's frame is 2 +
    * (2 - result), so result 0, 1 or 2 gives frame 4, 3 or 2, whichever key is pressed.
    */
   public final void handleReplyChoice() {
      if (MainCanvas.isPressed(128)) {
         this.playerSprite.setFrame(2, true);
         this.partnerSprite.setFrame(2 + (2 - this.result), true);
         // Looping is turned off because state 3 in paint() waits for isFinished() on both bodies.
         this.playerSprite.loop = false;
         this.partnerSprite.loop = false;
         this.textBox.playAt(6, 120, 220, false);
         if (this.result == 0) {
            this.playerWon = true;
         }

         this.setState(3);
      } else if (MainCanvas.isPressed(MainCanvas.KEY_NUM2)) {
         this.playerSprite.setFrame(3, true);
         this.partnerSprite.setFrame(2 + (2 - this.result), true);
         this.playerSprite.loop = false;
         this.partnerSprite.loop = false;
         if (this.result == 1) {
            this.playerWon = true;
            this.textBox.playAt(5, 120, 230, false);
         } else if (this.result == 0) {
            this.textBox.playAt(7, 120, 220, false);
         } else if (this.result == 2) {
            this.textBox.playAt(6, 120, 220, false);
         }

         this.setState(3);
      } else if (MainCanvas.isPressed(2)) {
         this.playerSprite.setFrame(4, true);
         this.partnerSprite.setFrame(2 + (2 - this.result), true);
         this.playerSprite.loop = false;
         this.partnerSprite.loop = false;
         if (this.result == 2) {
            this.playerWon = true;
            this.textBox.playAt(6, 120, 220, false);
         } else {
            this.textBox.playAt(7, 120, 220, false);
         }

         this.setState(3);
      }

   }

   /**
    * Example: wins in rounds 1 and 3 make winCount 2 after round 3, so the game gives message 50
    * and affection +1 for slot. A single win gives message 51 and -1.
    */
   public final void finishRound() {
      if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
         if (this.playerWon) {
            ++this.winCount;
         }

         if (this.roundCount < 3) {
            this.reset();
         } else {
            this.setState(4);
            // Body frame 5 shows two or more wins, and frame 6 shows fewer.
            this.playerSprite.setFrame(this.winCount > 1 ? 5 : 6, true);
            if (this.winCount > 1) {
               this.screen.showMessage((byte)50);
               this.screen.calendar.changeAffection((byte)1, this.slot);
            } else {
               this.screen.showMessage((byte)51);
               this.screen.calendar.changeAffection((byte)-1, this.slot);
            }
         }
      }

   }

   public final void handleExit() {
      if (MainCanvas.isPressed(MainCanvas.KEY_NUM5)) {
         // The return value is ignored; the call is made for its screen state change.
         this.getWinCount();
      }

   }

   // Maps the player's and partner's choices to a round result (0-2), or -1 for invalid input
   public final int judgeChoices(int playerChoice, int partnerChoice) {
      // The table equals (partnerChoice - playerChoice + 1) mod 3. Equal picks give 1. Player 1
      // against partner 0 gives (0 - 1 + 1) = 0, and player 0 against partner 1 gives 2.
      switch (partnerChoice) {
         case 0:
            if (playerChoice == 2) {
               return 2;
            } else if (playerChoice == 0) {
               return 1;
            } else if (playerChoice == 1) {
               return 0;
            }
            break;
         case 1:
            if (playerChoice == 2) {
               return 0;
            } else if (playerChoice == 0) {
               return 2;
            } else if (playerChoice == 1) {
               return 1;
            }
            break;
         case 2:
            if (playerChoice == 2) {
               return 1;
            } else if (playerChoice == 0) {
               return 0;
            } else if (playerChoice == 1) {
               return 2;
            }
      }

      return -1;
   }

   /**
    * labelSet 0 draws the hand names for state 0 and 1 draws the replies for state 2, at x 60, 120
    * and 180. Any other value draws nothing.
    */
   public final void drawOptionLabels(Graphics g, int labelSet) {
      if (labelSet == 0) {
         this.screen.drawOutlinedText(g, 16515022, 9917696, choiceNames[0], 60, 290, Graphics.TOP | Graphics.HCENTER);
         this.screen.drawOutlinedText(g, 16515022, 9917696, choiceNames[1], 120, 290, Graphics.TOP | Graphics.HCENTER);
         this.screen.drawOutlinedText(g, 16515022, 9917696, choiceNames[2], 180, 290, Graphics.TOP | Graphics.HCENTER);
      } else if (labelSet == 1) {
         this.screen.drawOutlinedText(g, 16515022, 9917696, actionNames[0], 60, 290, Graphics.TOP | Graphics.HCENTER);
         this.screen.drawOutlinedText(g, 16515022, 9917696, actionNames[1], 120, 290, Graphics.TOP | Graphics.HCENTER);
         this.screen.drawOutlinedText(g, 16515022, 9917696, actionNames[2], 180, 290, Graphics.TOP | Graphics.HCENTER);
      }

   }

   /**
    * The 102x4 outline at (69, 79) surrounds a fill up to 100 pixels wide that shrinks by elapsed
    * * 100 / total, using integer division. For example, 6 of 15 leaves 100 - 40 = 60. total must
    * not be 0.
    */
   public final void drawProgressBar(Graphics g, int elapsed, int total) {
      g.setColor(8139597);
      g.drawRect(69, 79, 102, 4);
      g.setColor(16738718);
      g.fillRect(70, 80, 100 - elapsed * 100 / total, 3);
   }

   /**
    * Switches the owning screen to state 85 before returning the count.
    */
   public final int getWinCount() {
      this.screen.setState((byte)85);
      return this.winCount;
   }
}
