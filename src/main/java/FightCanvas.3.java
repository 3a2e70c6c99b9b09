import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class FightCanvas extends GameCanvas implements Runnable, PlayerListener {
   private boolean fullScreen;
   private Graphics backGraphics;
   private boolean blinking;
   private byte[] inputBuffer = new byte[4];
   private char[][] highScoreNames = new char[5][4];
   private int input;
   private TimerState[] moves;
   private boolean fillMode;
   private boolean flagM;
   private int clipX;
   private int clipY;
   private int clipW;
   private int clipH;

   private static String[] fighterNames = { "ryu", "ken", "ehonda", "chunli", "blanka", "zangief", "guile", "dhalsim", "balrog", "vega", "sagat", "bison" };
   private static int roundState = 0;
   private static int ROUND_TIME = 20;
   private static int GROUND_Y = 11;
   private static int roundLimit = 12;
   private static byte[] punchDamage = { 3, 9, 6 };
   private static byte[] kickDamage = { 5, 8, 7 };
   private static byte[] blockFrames = { 5, 8, 7 };
   private static byte[] spriteData;
   private static short[] fontBase;
   private static short[][] tableData;
   private static byte[] paletteData;
   private static byte[] moveCodes;
   private static String[] fighterLabels;

   private StreetFighterMIDlet midlet;
   private Graphics graphics;

   private boolean paused;
   private Random random = new Random();

   private boolean running;
   private boolean paused2;
   private byte gameState;
   private int canvasWidth;
   private int canvasHeight;

   private long clockMillis;
   private int lastInput;
   private int inputHold;
   private boolean menuActive;
   private EntityPool[] menus;

   private RecordStore recordStore;
   private byte[] saveBuffer;
   private Player audioPlayer;

   private byte nextAction;
   private byte pendingAction;
   private byte queuedAction;
   private byte queuedActionB;
   private boolean flagB;
   private boolean flagC;
   private long blinkStart;
   private int menuCursor;
   private boolean[] defeated;
   private LevelData player1 = new LevelData(this);
   private LevelData player2 = new LevelData(this);

   private byte effectCount;
   private int state;
   private long matchTimer;
   private boolean flashActive;
   private boolean bonusStage;
   private int[] bonusScores = new int[5];
   private int bonusScore;
   private int[] valueHolder = new int[1];

   private byte[] fontData;
   private Thread gameThread;

   public FightCanvas(StreetFighterMIDlet midlet) {
      // Passing false keeps key events flowing to keyPressed and keyReleased, which feed input and
      // inputHold.
      super(false);
      this.midlet = midlet;
      this.loadResources();
   }

   public final void startGame() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   final void shutdown(boolean exit) {
      // Saving comes first, so the record is written before the thread stops and the app is
      // destroyed.
      this.saveState();
      this.stopMusic();
      this.running = false;
      if(exit) {
         StreetFighterMIDlet app;
         (app = this.midlet).started = false;
         app.destroyApp(true);
         app.notifyDestroyed();
      }

   }

   /**
    * Pausing remembers the track to resume: the playing one, else the one starting, else the one
    * deferred after a failed restart. 17 means none.
    */
   final void pauseGame() {
      if(!this.fullScreen) {
         this.fullScreen = true;
         if(this.nextAction != 17) {
            this.queuedAction = this.nextAction;
         } else if(this.pendingAction != 17) {
            this.queuedAction = this.pendingAction;
         } else if(this.queuedActionB != 17) {
            this.queuedAction = this.queuedActionB;
         } else {
            this.queuedAction = 17;
         }

         // stopMusic resets nextAction and pendingAction to 17, so the track must be captured
         // before this call.
         this.stopMusic();
         // The pause menu opens only during play (gameState 2) when state bit 0x4000 is clear.
         if(this.gameState == 2 && (this.state & 0x4000) == 0) {
            this.paused2 = true;
            this.blinkStart = System.currentTimeMillis();
            this.menuActive = false;
            this.menuCursor = 0;
         }

         this.clockMillis = System.currentTimeMillis();
      }
   }

   final void resumeGame() {
      if(this.fullScreen) {
         if(!this.paused2) {
            // Outside the pause menu, blinkStart is shifted by the time spent hidden so its timer
            // does not jump.
            this.blinkStart += System.currentTimeMillis() - this.clockMillis;
         }

         this.clockMillis = System.currentTimeMillis();
         this.flashActive = true;
         // Clearing input drops any key seen before the pause.
         this.lastInput = 0;
         this.input = 0;
         if(this.gameState == 4) {
            this.blinkStart = this.clockMillis;
         }

         this.fullScreen = false;
         this.flagM = true;
      }

   }

   protected final void showNotify() {
      this.resumeGame();
   }

   protected final void hideNotify() {
      this.pauseGame();
   }

   /**
    * Returns 0 for unmapped keys. Digits 0-9 map to 1-10, '*' to 11 and '#' to 12. Known codes are
    * tried before getGameAction.
    */
   private int mapKeyToAction(int keyCode) {
      int action = 0;
      switch(keyCode) {
         case -99999:
            action = 13;
            break;
         case -99997:
            action = 19;
            break;
         case -99996:
            action = 18;
            break;
         case -11:
            action = 20;
            break;
         case -8:
            action = 20;
            break;
         case -5:
            action = 13;
            break;
         case 1:
            action = 17;
            break;
         case 2:
            action = 14;
            break;
         case 5:
            action = 15;
            break;
         case 6:
            action = 16;
            break;
         case 8:
            action = 13;
            break;
         case 35:
            action = 12;
            break;
         case 42:
            action = 11;
            break;
         case 48:
            action = 1;
            break;
         case 49:
            action = 2;
            break;
         case 50:
            action = 3;
            break;
         case 51:
            action = 4;
            break;
         case 52:
            action = 5;
            break;
         case 53:
            action = 6;
            break;
         case 54:
            action = 7;
            break;
         case 55:
            action = 8;
            break;
         case 56:
            action = 9;
            break;
         case 57:
            action = 10;
            break;
         default:
            try {
               // getGameAction throws IllegalArgumentException for an invalid key code; such keys
               // stay unmapped.
               switch(this.getGameAction(keyCode)) {
                  case 1:
                     action = 17;
                     break;
                  case 2:
                     action = 14;
                     break;
                  case 5:
                     action = 15;
                     break;
                  case 6:
                     action = 16;
                     break;
                  default:
                     break;
               }
            } catch (Exception e) {
            }
      }

      // arrow actions fold onto the keypad codes of 2, 5, 4 and 6
      if(action == 17) {
         action = 3;
      } else if(action == 16) {
         action = 6;
      } else if(action == 14) {
         action = 5;
      } else if(action == 15) {
         action = 7;
      }

      return action;
   }

   protected final void keyPressed(int keyCode) {
      this.input = this.mapKeyToAction(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      this.inputHold = this.mapKeyToAction(keyCode);
   }

   private boolean isActionHeld(int action) {
      // While blinking, no held action is reported.
      if(this.blinking) {
         return false;
      } else {
         return this.lastInput == action;
      }
   }

   private boolean isKeyMapped(int index) {
      // Like matchCommand, this ignores input while either fighter has hitType 7 or matchTimer is
      // zero.
      return this.player1.hitType != 7 && this.player2.hitType != 7 && this.matchTimer != 0L ? this.isActionHeld(moveCodes[index]) : false;
   }

   /**
    * Matches a command of up to four inputs, oldest first, against the four-slot move history
    * ending at effectCount. Each input must come within maxGap ms of the next newer one, or of the
    * current clock for the newest. A nonzero minLead is the least hold time the first input needs.
    */
   private boolean matchCommand(byte first, byte second, byte third, byte fourth, byte flipMode, int minLead, int maxGap) {
      if(this.player1.hitType != 7 && this.player2.hitType != 7 && this.matchTimer != 0L) {
         // With minLead above 1, a command starting with direction 0 is first tried with 4 in its
         // place, so either start is accepted.
         if(minLead > 1 && first == 0 && this.matchCommand((byte)4, second, third, fourth, flipMode, minLead, maxGap)) {
            return true;
         } else {
            this.inputBuffer[0] = first;
            this.inputBuffer[1] = second;
            this.inputBuffer[2] = third;
            this.inputBuffer[3] = fourth;

            // flipMode 1 mirrors the directions 0/1 and 4/5; 127 ends the command
            int count;
            for(count = 0; count < 4; ++count) {
               if(flipMode == 1) {
                  if(this.inputBuffer[count] == 1) {
                     this.inputBuffer[count] = 0;
                  } else if(this.inputBuffer[count] == 0) {
                     this.inputBuffer[count] = 1;
                  } else if(this.inputBuffer[count] == 5) {
                     this.inputBuffer[count] = 4;
                  } else if(this.inputBuffer[count] == 4) {
                     this.inputBuffer[count] = 5;
                  }
               }

               if(this.inputBuffer[count] == 127) {
                  break;
               }
            }

            // step indexes the newest input of the command; the 127 terminator itself is never
            // compared.
            int step = count - 1;
            long time = this.clockMillis;
            // The newest history entry must have been recorded in the same mode as player1's
            // current hitType == 2 test, or nothing matches.
            if(this.moves[this.effectCount].mode != (this.player1.hitType == 2)) {
               return false;
            } else {
               // walk the move history backwards, newest entry first
               for(int slot = this.effectCount; this.inputBuffer[step] == this.moves[slot].phase; --slot) {
                  if(minLead != 0 && step == 0) {
                     // For the first input, the hold (limit) must reach minLead, and its release
                     // (timer plus limit) must lie within maxGap of the next input.
                     if(this.moves[slot].limit < minLead || time - (this.moves[slot].timer + this.moves[slot].limit) > maxGap) {
                        return false;
                     }
                  } else if(time - this.moves[slot].timer > maxGap) {
                     return false;
                  }

                  // Gaps are measured between neighbours, so each accepted entry becomes the
                  // reference time for the older one.
                  time = this.moves[slot].timer;
                  --step;
                  // The history is a ring of four: after slot 0, the loop's decrement lands on
                  // slot 3. Reaching effectCount+1 again means every slot was walked.
                  if(slot <= 0) {
                     slot = 4;
                  }

                  if(slot == this.effectCount + 1 || step < 0) {
                     return true;
                  }
               }

               return false;
            }
         }
      } else {
         return false;
      }
   }

   private void clearMoves() {
      for(int i = 0; i < 4; ++i) {
         // 127 marks an empty slot. A compared command input is never 127, so cleared slots never
         // match.
         this.moves[i].phase = 127;
         this.moves[i].limit = 0;
         this.moves[i].timer = 0L;
      }

   }

   private int randomByte() {
      // Yields a value from 0 to 255.
      return this.random.nextInt() & 255;
   }

   private void drawLine(int x1, int y1, int x2, int y2) {
      this.graphics.drawLine(x1, y1, x2, y2);
   }

   private void drawBox(int x, int y, int w, int h) {
      // While paused, drawing goes to backGraphics instead of the screen graphics.
      if(this.paused) {
         if(this.fillMode) {
            this.backGraphics.fillRect(x, y, w, h);
         } else {
            // MIDP drawRect covers width+1 by height+1 pixels, so subtracting 1 makes an outline
            // cover the same area as fillRect.
            this.backGraphics.drawRect(x, y, w - 1, h - 1);
         }
      } else if(this.fillMode) {
         this.graphics.fillRect(x, y, w, h);
      } else {
         this.graphics.drawRect(x, y, w - 1, h - 1);
      }

   }

   private void setDrawColor(int red, int green, int blue, boolean fill) {
      this.fillMode = fill;
      if(this.paused) {
         this.backGraphics.setColor(red, green, blue);
      } else {
         this.graphics.setColor(red, green, blue);
      }

   }

   private void setClipRect(int x, int y, int w, int h) {
      this.graphics.setClip(x, y, w, h);
   }

   private void intersectClip(int x, int y, int width, int height) {
      // An already empty clip is left as it is.
      if(this.graphics.getClipWidth() != 0 && this.graphics.getClipHeight() != 0) {
         this.graphics.clipRect(x, y, width, height);
      }

   }

   private static int absValue(int b) {
      return b > 0?b:-b;
   }

   private static int maxOf(int first, int second) {
      return first > second?first:second;
   }

   private static int minOf(int first, int second) {
      return first < second?first:second;
   }

   private int measureText(char[] text, int len, short fontId, int flags) {
      int width = 0;
      if((flags & 4) != 0) {
         for(int i = 0; i < len; ++i) {
            char ch;
            if((ch = text[i]) >= ' ') {
               char c = (char)(ch - 32);
               // The glyph table holds two bytes per character from the space onwards. A zero
               // entry for a code above '@' falls back 32 characters, so a missing 'a' (offset
               // 130) uses 'A' (offset 66).
               int index = fontBase[fontId] + c * 2;
               if(this.fontData[index] == 0 && c > '@') {
                  index -= 64;
               }

               if(this.fontData[index] != 0) {
                  // The two table bytes form a 7-bits-per-byte offset from the font base; entry
                  // (2, 5) points at fontBase+261.
                  int src = fontBase[fontId] + (this.fontData[index] << 7) + this.fontData[index + 1];
                  if(c != 0) {
                     // Proportional width is the low nibble of the glyph's second byte plus 1
                     // pixel of spacing; the space uses the fixed cell width instead.
                     width += (this.fontData[src + 1] & 15) + 1;
                  } else {
                     width += punchDamage[fontId] + 1;
                  }
               }
            }
         }
      } else {
         // On this path punchDamage[fontId] serves as the fixed cell width, plus 1 pixel of
         // spacing.
         width = len * (punchDamage[fontId] + 1);
      }

      return width;
   }

   private static int measureChars(int count, short fontId) {
      return count * (punchDamage[fontId] + 1);
   }

   private int drawGlyph(char ch, int x, int y, short fontId, int flags) {
      if(ch < ' ') {
         return 0;
      } else {
         char c = (char)(ch - 32);
         int index = fontBase[fontId] + c * 2;
         if(this.fontData[index] == 0 && c > '@') {
            index -= 64;
         }

         if(this.fontData[index] == 0) {
            return 0;
         } else {
            int addr = fontBase[fontId] + (this.fontData[index] << 7) + this.fontData[index + 1];
            int offset;
            int advance;
            if((flags & 4) != 0) {
               // The high nibble is a left bearing subtracted from every rectangle's x; the low
               // nibble is the advance.
               offset = this.fontData[addr + 1] >> 4 & 15;
               advance = this.fontData[addr + 1] & 15;
            } else {
               offset = 0;
               advance = punchDamage[fontId];
            }

            // each glyph is a list of packed rectangles
            for(int i = 0; i < this.fontData[addr]; ++i) {
               int dataOff = addr + 2 + i * 2;
               this.clipW = this.fontData[dataOff] & 15;
               this.clipH = this.fontData[dataOff + 1] & 15;
               if((flags & 1) != 0) {
                  this.clipX = punchDamage[fontId] - (this.fontData[dataOff] >> 4 & 15) - this.clipW + x;
               } else {
                  this.clipX = (this.fontData[dataOff] >> 4 & 15) + x;
               }

               if((flags & 2) != 0) {
                  this.clipY = kickDamage[fontId] - (this.fontData[dataOff + 1] >> 4 & 15) - this.clipH + y;
               } else {
                  this.clipY = (this.fontData[dataOff + 1] >> 4 & 15) + y;
               }

               this.clipX -= offset;
               this.drawBox(this.clipX, this.clipY, this.clipW, this.clipH);
            }

            if(c == 0) {
               advance = punchDamage[fontId];
            }

            return advance;
         }
      }
   }

   private void drawChar(char ch, int x, int y, short fontId) {
      if(ch >= 'a') {
         ch = (char)(ch - 32);
      }

      char c = (char)(ch - 32);
      // Bitmap fonts are sheets eight cells wide, indexed from the space, so 'A' (33 after the
      // shift) sits at row 4, column 1. Lowercase is folded to uppercase first.
      int row = c / 8;
      int col = c - (row << 3);
      int sx = col * punchDamage[fontId];
      int sy = row * kickDamage[fontId];
      this.drawSprite(fontBase[fontId], x, y, punchDamage[fontId], kickDamage[fontId], sx, sy, 0);
   }

   private int drawBytes(byte[] data, int src, int len, int x, int y, short spriteId) {
      int idx = 0;

      for(; len > 0; --len) {
         // spriteData selects the font kind: 0 for rectangle glyphs, 1 for a bitmap sheet. Any
         // other value draws nothing and leaves x unchanged.
         if(spriteData[spriteId] == 0) {
            x += this.drawGlyph((char)data[src + idx], x, y, spriteId, 0) + 1;
         } else if(spriteData[spriteId] == 1) {
            this.drawChar((char)data[src + idx], x, y, spriteId);
            x += punchDamage[spriteId];
         }

         ++idx;
      }

      return x;
   }

   private int drawCharsAligned(char[] chars, int x, int y, short spriteId, int flags) {
      int len = chars.length;

      // len ends at the last NUL in the array, not the first.
      for(int i = 0; i < len; ++i) {
         if(chars[i] == 0) {
            len = i;
         }
      }

      int glyphFlags;
      if((flags & 4) != 0) {
         glyphFlags = 4;
      } else {
         glyphFlags = 0;
      }

      // 32 centres the text on x, 64 right-aligns it
      if((flags & 32) != 0) {
         if(spriteData[spriteId] == 0) {
            x -= this.measureText(chars, len, spriteId, flags) / 2;
         } else if(spriteData[spriteId] == 1) {
            x -= len * punchDamage[spriteId] / 2 - 1;
         }
      }

      if((flags & 64) != 0) {
         if(spriteData[spriteId] == 0) {
            x -= this.measureText(chars, len, spriteId, flags);
         } else if(spriteData[spriteId] == 1) {
            x -= len * punchDamage[spriteId] - 1;
         }
      }

      int idx = 0;

      for(; len > 0; --len) {
         if(spriteData[spriteId] == 0) {
            x += this.drawGlyph(chars[idx], x, y, spriteId, glyphFlags) + 1;
         } else if(spriteData[spriteId] == 1) {
            this.drawChar(chars[idx], x, y, spriteId);
            x += punchDamage[spriteId];
         }

         ++idx;
      }

      return x;
   }

   private int drawString(String text, int x, int y, short spriteId, int flags) {
      return this.drawCharsAligned(text.trim().toCharArray(), x, y, spriteId, flags);
   }

   private int drawWrappedText(String text, int x, int y, int left, int top, int right, int bottom, short spriteId, int flags) {
      return this.wrapText(text.trim().getBytes(), 0, x, y, left, top, right, bottom, spriteId, 16);
   }

   /**
    * Wraps text at spaces inside the box and returns the height used, one cell height plus 1 per
    * line. With a 7-pixel cell height, three lines return 24. '~' forces a break, and a NUL or the
    * end of the array ends the text. Flag 8 measures without drawing or clipping.
    */
   private int wrapText(byte[] text, int offset, int x, int y, int left, int top, int right, int bottom, short fontId, int flags) {
      if((flags & 8) == 0) {
         this.intersectClip(left, top, right - left, bottom - top);
      }

      int lineY = y;
      int lineLen = 0;
      int end = offset + text.length;

      for(int pos = 0; ; ++pos) {
         char ch = (char)(offset + pos < end ? text[offset + pos] : (byte)0);
         if(ch == ' ' || ch == '~' || ch == '\0') {
            int wordEnd = pos;
            boolean overflow;
            if((flags & 32) != 0) {
               // Widths here use the fixed cell width even for proportional fonts. Flag 32 checks
               // only half the run, matching centred text.
               overflow = x + (measureChars(wordEnd, fontId) >> 1) >= right;
            } else {
               overflow = x + measureChars(wordEnd, fontId) >= right;
            }

            if(overflow || ch == '\0' || ch == '~') {
               // The first word of a line is always kept, even when it alone overflows, so
               // wrapping always advances.
               if(lineLen == 0 || (ch == '\0' || ch == '~') && !overflow) {
                  lineLen = wordEnd;
               }

               // flag 2 stops once the lines run below the box
               boolean belowBox = false;
               if(lineY < bottom && lineY + kickDamage[fontId] >= top && wordEnd != 0 && (flags & 8) == 0) {
                  this.drawBytes(text, offset, lineLen, x, lineY, fontId);
               } else if(lineY >= bottom && (flags & 2) != 0) {
                  belowBox = true;
               }

               if(!belowBox) {
                  lineY += kickDamage[fontId] + 1;
                  offset += lineLen + 1;
                  int rest = wordEnd - (lineLen + 1);
                  pos -= lineLen + 1;
                  lineLen = rest;
                  if((ch == '~' || ch == '\0') && rest > 0) {
                     if(lineY < bottom && lineY + kickDamage[fontId] >= top && (flags & 8) == 0) {
                        this.drawBytes(text, offset, rest, x, lineY, fontId);
                     }

                     offset += rest + 1;
                     pos -= rest + 1;
                     lineLen = 0;
                     lineY += kickDamage[fontId] + 1;
                  }

                  if(ch != '\0') {
                     continue;
                  }
               }

               if((flags & 8) == 0) {
                  // The clip is reset to the whole canvas, not restored to any earlier clip.
                  this.setClipRect(0, 0, this.canvasWidth, this.canvasHeight);
               }

               return lineY - y;
            }

            lineLen = wordEnd;
         }
      }
   }

   private boolean createRecordStore(String name) {
      try {
         this.recordStore = RecordStore.openRecordStore(name, true);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   private boolean openRecordStore(String name) {
      try {
         this.recordStore = RecordStore.openRecordStore(name, false);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   private boolean closeStore() {
      try {
         this.recordStore.closeRecordStore();
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Always writes the fixed 58-byte layout. A new store receives it through addRecord, which in a
    * fresh store gets record ID 1, the ID that later rewrites and loads use.
    */
   private boolean saveRecord(String name, byte[] data, int length) {
      try {
         if(!this.openRecordStore(name)) {
            this.createRecordStore(name);
            this.recordStore.addRecord(data, 0, 58);
         } else {
            this.recordStore.setRecord(1, data, 0, 58);
         }
      } catch (Exception e) {
         this.closeStore();
         return false;
      }

      this.closeStore();
      return true;
   }

   private boolean loadRecord(String name, byte[] data, int length) {
      if(!this.openRecordStore(name)) {
         return false;
      } else {
         byte[] record;

         try {
            // The copy happens before the length check, so data may be overwritten even when false
            // is returned.
            System.arraycopy(record = this.recordStore.getRecord(1), 0, data, 0, record.length);
         } catch (Exception e) {
            this.closeStore();
            return false;
         }

         this.closeStore();
         if(record == null) {
            return false;
         } else if(record.length != 58) {
            return false;
         } else {
            return true;
         }
      }
   }

   public final void playerUpdate(Player player, String event, Object data) {
      // "started" moves the requested track into nextAction, the one now playing; 17 marks the
      // request slot free.
      if(event == "started") {
         this.nextAction = this.pendingAction;
         this.pendingAction = 17;
      } else if(event == "endOfMedia") {
         // The track loops while state bit 0x80 is set or gameState is 1 or 3; otherwise it stops
         // at its end.
         if((this.state & 0x80) == 0 && this.gameState != 1 && this.gameState != 3) {
            this.stopMusic();
         } else {
            try {
               this.pendingAction = this.nextAction;
               player.start();
            } catch (Exception e) {
               // A failed restart is kept in queuedActionB so pauseGame can still pick it up.
               this.flagC = true;
               this.setPendingMusic(this.nextAction);
            }

         }
      } else if(event != "stopped" && event != "closed" && event != "deviceUnavailable" && event == "deviceAvailable") {
         this.stopMusic();
      }

   }

   private void playMusic(byte track) {
      InputStream input = null;
      // Any nonzero value in the third option entry keeps music off.
      if(this.menus[1].entries[2].hp != 0) {
         return;
      }
      // Requesting the track already pending does not restart it.
      if(this.pendingAction == track) {
         return;
      }
      this.stopMusic();
      // pendingAction is set before start so the "started" callback can promote it.
      this.pendingAction = track;
      this.flagC = false;
      try {
         input = this.getClass().getResourceAsStream("/01/" + fighterLabels[track] + ".mid");
         this.audioPlayer = Manager.createPlayer(input, "audio/midi");
         this.audioPlayer.realize();
         this.audioPlayer.prefetch();
         this.audioPlayer.addPlayerListener(this);
         this.audioPlayer.start();
      } catch (Exception e) {
         this.stopMusic();
      } finally {
         try {
            if(input != null) {
               input.close();
            }
         } catch (IOException e) {
         }
      }
   }

   private void stopMusic() {
      // 17 means no track. The fields are reset even when no player exists.
      nextAction = 17;
      pendingAction = 17;
      flagB = false;
      if(audioPlayer == null) {
         return;
      }
      try {
         audioPlayer.stop();
         audioPlayer.deallocate();
         audioPlayer.close();
      } catch (Exception e) {
      }
      audioPlayer = null;
   }

   private boolean hasMusic() {
      return this.nextAction != 17 || this.pendingAction != 17;
   }

   private void setPendingMusic(byte track) {
      this.queuedActionB = track;
      this.stopMusic();
   }

   // save layout: 12 defeat flags, score, five high scores, five 3-letter names, options, fighter states
   private boolean saveState() {
      // Nothing is saved until saveBuffer exists.
      if(this.saveBuffer == null) {
         return false;
      } else {
         this.saveBuffer[0] = (byte)(this.defeated[0]?1:0);
         this.saveBuffer[1] = (byte)(this.defeated[1]?1:0);
         this.saveBuffer[2] = (byte)(this.defeated[2]?1:0);
         this.saveBuffer[3] = (byte)(this.defeated[3]?1:0);
         this.saveBuffer[4] = (byte)(this.defeated[4]?1:0);
         this.saveBuffer[5] = (byte)(this.defeated[5]?1:0);
         this.saveBuffer[6] = (byte)(this.defeated[6]?1:0);
         this.saveBuffer[7] = (byte)(this.defeated[7]?1:0);
         this.saveBuffer[8] = (byte)(this.defeated[8]?1:0);
         this.saveBuffer[9] = (byte)(this.defeated[9]?1:0);
         this.saveBuffer[10] = (byte)(this.defeated[10]?1:0);
         this.saveBuffer[11] = (byte)(this.defeated[11]?1:0);
         // Ints are stored big-endian, so a score of 300 becomes 0, 0, 1, 44.
         this.saveBuffer[12] = (byte)(this.bonusScore >>> 24);
         this.saveBuffer[13] = (byte)(this.bonusScore >> 16);
         this.saveBuffer[14] = (byte)(this.bonusScore >> 8);
         this.saveBuffer[15] = (byte)this.bonusScore;
         // High score i starts at byte 16 + 4*i, so score 2 fills bytes 24 to 27.
         this.saveBuffer[16] = (byte)(this.bonusScores[0] >>> 24);
         this.saveBuffer[17] = (byte)(this.bonusScores[0] >> 16);
         this.saveBuffer[18] = (byte)(this.bonusScores[0] >> 8);
         this.saveBuffer[19] = (byte)this.bonusScores[0];
         this.saveBuffer[20] = (byte)(this.bonusScores[1] >>> 24);
         this.saveBuffer[21] = (byte)(this.bonusScores[1] >> 16);
         this.saveBuffer[22] = (byte)(this.bonusScores[1] >> 8);
         this.saveBuffer[23] = (byte)this.bonusScores[1];
         this.saveBuffer[24] = (byte)(this.bonusScores[2] >>> 24);
         this.saveBuffer[25] = (byte)(this.bonusScores[2] >> 16);
         this.saveBuffer[26] = (byte)(this.bonusScores[2] >> 8);
         this.saveBuffer[27] = (byte)this.bonusScores[2];
         this.saveBuffer[28] = (byte)(this.bonusScores[3] >>> 24);
         this.saveBuffer[29] = (byte)(this.bonusScores[3] >> 16);
         this.saveBuffer[30] = (byte)(this.bonusScores[3] >> 8);
         this.saveBuffer[31] = (byte)this.bonusScores[3];
         this.saveBuffer[32] = (byte)(this.bonusScores[4] >>> 24);
         this.saveBuffer[33] = (byte)(this.bonusScores[4] >> 16);
         this.saveBuffer[34] = (byte)(this.bonusScores[4] >> 8);
         this.saveBuffer[35] = (byte)this.bonusScores[4];
         // Name i takes three bytes at 36 + 3*i; the fourth char of each name is not stored.
         this.saveBuffer[36] = (byte)this.highScoreNames[0][0];
         this.saveBuffer[37] = (byte)this.highScoreNames[0][1];
         this.saveBuffer[38] = (byte)this.highScoreNames[0][2];
         this.saveBuffer[39] = (byte)this.highScoreNames[1][0];
         this.saveBuffer[40] = (byte)this.highScoreNames[1][1];
         this.saveBuffer[41] = (byte)this.highScoreNames[1][2];
         this.saveBuffer[42] = (byte)this.highScoreNames[2][0];
         this.saveBuffer[43] = (byte)this.highScoreNames[2][1];
         this.saveBuffer[44] = (byte)this.highScoreNames[2][2];
         this.saveBuffer[45] = (byte)this.highScoreNames[3][0];
         this.saveBuffer[46] = (byte)this.highScoreNames[3][1];
         this.saveBuffer[47] = (byte)this.highScoreNames[3][2];
         this.saveBuffer[48] = (byte)this.highScoreNames[4][0];
         this.saveBuffer[49] = (byte)this.highScoreNames[4][1];
         this.saveBuffer[50] = (byte)this.highScoreNames[4][2];
         // Bytes 51 to 53 hold the three option values from menus[1].
         this.saveBuffer[51] = this.menus[1].entries[0].hp;
         this.saveBuffer[52] = this.menus[1].entries[1].hp;
         this.saveBuffer[53] = this.menus[1].entries[2].hp;
         this.saveBuffer[54] = 0;
         this.saveBuffer[55] = (byte)(this.bonusStage?1:0);
         this.saveBuffer[56] = this.player1.state;
         this.saveBuffer[57] = this.player2.state;
         return this.saveRecord("STREETFIGHTER", this.saveBuffer, 58);
      }
   }
}
