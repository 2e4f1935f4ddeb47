/*
 * Keeps the multi-tap state between key taps: processKey updates the pending letter and output,
 * update ends a pending letter after the timeout, and the caller collects letters with getChar and
 * isReplacing. setActive(true) must be called first, or processKey changes nothing.
 */
package unnamed;

import android.os.SystemClock;

/**
 * Multi-tap letters for TextInput, as on a phone keypad: '2' abc, '3' def ... '9' wxyz, '1' '.',
 * '0' space. Tapping the same digit again within a second cycles the pending letter; another key
 * or a second without taps commits it.
 */
public class Caret {
   /**
    * Indexed by digit; '1' has one letter, so cycling it always yields '.'.
    */
   private static final String[] LETTERS = {" ", ".", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
   private static final long TIMEOUT = 1000L;
   /** Taps on the pending letter's digit so far; 0 when no letter is pending. */
   public int pendingCount;
   /**
    * True when the last tap committed the pending letter and began a new one, false when it
    * cycled the pending letter.
    */
   public boolean pendingCommit;
   boolean active;
   int pendingDigit;
   long lastTap;
   /** The letter for getChar, 0 when none. */
   char output;
   boolean replacing;

   /**
    * Takes a key while active: a digit ('0'..'9', or the key codes 16..25) begins or cycles a
    * letter, any other key commits the pending one. Returns the key unchanged.
    */
   public int processKey(int key) {
      if(this.active) {
         // Both ASCII digits and the key codes 16..25 from toGameKey map to 0..9; anything else is
         // -1.
         int digit = key >= '0' && key <= '9' ? key - '0' : (key >= 16 && key <= 25 ? key - 16 : -1);
         long now = SystemClock.uptimeMillis();
         if(digit == -1) {
            // A non-digit commits: the letter already in output stays for getChar.
            this.pendingCount = 0;
         } else if(this.pendingCount > 0 && digit == this.pendingDigit && now - this.lastTap < TIMEOUT) {
            // Same digit within TIMEOUT cycles: three taps on 7 give p, q, r; a fifth gives (5 -
            // 1) % 4 = 0, p again.
            ++this.pendingCount;
            this.pendingCommit = false;
            // A letter not yet taken by getChar is still new, not a replacement.
            if(this.output == 0) {
               this.replacing = true;
            }

            this.output = LETTERS[digit].charAt((this.pendingCount - 1) % LETTERS[digit].length());
         } else {
            // A new digit, or the same one after the timeout or a commit, begins a fresh letter.
            this.pendingDigit = digit;
            this.pendingCount = 1;
            this.pendingCommit = true;
            this.replacing = false;
            this.output = LETTERS[digit].charAt(0);
         }

         this.lastTap = now;
      }

      return key;
   }

   /**
    * Called every frame: commits the pending letter once a second has passed without a tap. The
    * key code is not needed, taps come through processKey.
    */
   public void update(int keyCode) {
      // Only clears pendingCount; output is left for getChar, and the next tap of the same digit
      // starts a new letter.
      if(this.pendingCount > 0 && SystemClock.uptimeMillis() - this.lastTap >= TIMEOUT) {
         this.pendingCount = 0;
      }

   }

   /**
    * The letter produced since the last call, or 0.
    */
   public char getChar() {
      char c = this.output;
      // Cleared on read, so each letter is returned once.
      this.output = 0;
      return c;
   }

   /**
    * True when the letter getChar returned replaces the previous one (a cycle).
    */
   public boolean isReplacing() {
      return this.replacing;
   }

   /**
    * Starts or ends input; either way nothing is pending.
    */
   public void setActive(boolean active) {
      this.active = active;
      this.pendingCount = 0;
      this.pendingCommit = false;
      this.replacing = false;
      this.output = 0;
   }
}
