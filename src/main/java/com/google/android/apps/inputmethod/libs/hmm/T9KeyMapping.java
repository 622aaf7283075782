/*
 * Maps a phone-keypad digit key to the letter keys it stands for, in lower or upper case, and to a
 * matching array of per-letter scores. getNumber reads the first code point of the key's string
 * value as a digit. containsKey, mapKeyData and mapScores all accept only 2 to 9 and index their
 * tables by number - 2, so the three tables must stay in the same row order. Rows for 7 and 9 hold
 * four letters and pair with a four-element score array; every other row holds three.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import android.view.KeyEvent;

import unnamed.InputKey;
import unnamed.KeyAction;

public class T9KeyMapping {
  /**
   * Subtracting '0' from the first code point turns "5" into 5 and ignores any later characters,
   * so "52" also gives 5. A non-digit such as "a" gives 49, which the callers' 2–9 check rejects.
   * A non-String or empty value gives -1.
   */
  private static int getNumber(final InputKey inputKey) {
    return (inputKey.value instanceof String && ((String) inputKey.value).length() > 0)
      ? (((String) inputKey.value).codePointAt(0) - '0')
      : -1;
  }

  /**
   * True only for digits 2 to 9; 0, 1 and anything that is not a digit map to no letters.
   */
  public static boolean containsKey(final InputKey inputKey) {
    final int number = getNumber(inputKey);
    return (number >= 2) && (number <= 9);
  }

  public static InputKey[] mapKeyData(final InputKey inputKey, final boolean uppercase) {
    final int number = getNumber(inputKey);
    // Example: "7" gives index 5, the row p, q, r, s, or P, Q, R, S when uppercase is set. The
    // shared row array itself is returned, not a copy. Out-of-range input returns null.
    return ((number >= 2) && (number <= 9)) ? (uppercase ? KEY_DATA_2_9_UPPER_CASE : KEY_DATA_2_9)[number - 2] : null;
  }

  public static float[] mapScores(final InputKey inputKey) {
    final int number = getNumber(inputKey);
    // The returned array has the same length as the key row for the same digit, so position i
    // scores letter i.
    return ((number >= 2) && (number <= 9)) ? SCORES_2_9[number - 2] : null;
  }

  /**
   * Row i belongs to digit i + 2; each key pairs the Android letter key code with a lower-case
   * string.
   */
  public static final InputKey[][] KEY_DATA_2_9 = {
    {
      new InputKey(KeyEvent.KEYCODE_A, KeyAction.DECODE, "a"),
      new InputKey(KeyEvent.KEYCODE_B, KeyAction.DECODE, "b"),
      new InputKey(KeyEvent.KEYCODE_C, KeyAction.DECODE, "c")
    },
    {
      new InputKey(KeyEvent.KEYCODE_D, KeyAction.DECODE, "d"),
      new InputKey(KeyEvent.KEYCODE_E, KeyAction.DECODE, "e"),
      new InputKey(KeyEvent.KEYCODE_F, KeyAction.DECODE, "f")
    },
    {
      new InputKey(KeyEvent.KEYCODE_G, KeyAction.DECODE, "g"),
      new InputKey(KeyEvent.KEYCODE_H, KeyAction.DECODE, "h"),
      new InputKey(KeyEvent.KEYCODE_I, KeyAction.DECODE, "i")
    },
    {
      new InputKey(KeyEvent.KEYCODE_J, KeyAction.DECODE, "j"),
      new InputKey(KeyEvent.KEYCODE_K, KeyAction.DECODE, "k"),
      new InputKey(KeyEvent.KEYCODE_L, KeyAction.DECODE, "l")
    },
    {
      new InputKey(KeyEvent.KEYCODE_M, KeyAction.DECODE, "m"),
      new InputKey(KeyEvent.KEYCODE_N, KeyAction.DECODE, "n"),
      new InputKey(KeyEvent.KEYCODE_O, KeyAction.DECODE, "o")
    },
    {
      new InputKey(KeyEvent.KEYCODE_P, KeyAction.DECODE, "p"),
      new InputKey(KeyEvent.KEYCODE_Q, KeyAction.DECODE, "q"),
      new InputKey(KeyEvent.KEYCODE_R, KeyAction.DECODE, "r"),
      new InputKey(KeyEvent.KEYCODE_S, KeyAction.DECODE, "s")
    },
    {
      new InputKey(KeyEvent.KEYCODE_T, KeyAction.DECODE, "t"),
      new InputKey(KeyEvent.KEYCODE_U, KeyAction.DECODE, "u"),
      new InputKey(KeyEvent.KEYCODE_V, KeyAction.DECODE, "v")
    },
    {
      new InputKey(KeyEvent.KEYCODE_W, KeyAction.DECODE, "w"),
      new InputKey(KeyEvent.KEYCODE_X, KeyAction.DECODE, "x"),
      new InputKey(KeyEvent.KEYCODE_Y, KeyAction.DECODE, "y"),
      new InputKey(KeyEvent.KEYCODE_Z, KeyAction.DECODE, "z")
    },
  };

  /**
   * Same key codes as KEY_DATA_2_9, row for row; only the strings are upper case.
   */
  public static final InputKey[][] KEY_DATA_2_9_UPPER_CASE = {
    {
      new InputKey(KeyEvent.KEYCODE_A, KeyAction.DECODE, "A"),
      new InputKey(KeyEvent.KEYCODE_B, KeyAction.DECODE, "B"),
      new InputKey(KeyEvent.KEYCODE_C, KeyAction.DECODE, "C")
    },
    {
      new InputKey(KeyEvent.KEYCODE_D, KeyAction.DECODE, "D"),
      new InputKey(KeyEvent.KEYCODE_E, KeyAction.DECODE, "E"),
      new InputKey(KeyEvent.KEYCODE_F, KeyAction.DECODE, "F")
    },
    {
      new InputKey(KeyEvent.KEYCODE_G, KeyAction.DECODE, "G"),
      new InputKey(KeyEvent.KEYCODE_H, KeyAction.DECODE, "H"),
      new InputKey(KeyEvent.KEYCODE_I, KeyAction.DECODE, "I")
    },
    {
      new InputKey(KeyEvent.KEYCODE_J, KeyAction.DECODE, "J"),
      new InputKey(KeyEvent.KEYCODE_K, KeyAction.DECODE, "K"),
      new InputKey(KeyEvent.KEYCODE_L, KeyAction.DECODE, "L")
    },
    {
      new InputKey(KeyEvent.KEYCODE_M, KeyAction.DECODE, "M"),
      new InputKey(KeyEvent.KEYCODE_N, KeyAction.DECODE, "N"),
      new InputKey(KeyEvent.KEYCODE_O, KeyAction.DECODE, "O")
    },
    {
      new InputKey(KeyEvent.KEYCODE_P, KeyAction.DECODE, "P"),
      new InputKey(KeyEvent.KEYCODE_Q, KeyAction.DECODE, "Q"),
      new InputKey(KeyEvent.KEYCODE_R, KeyAction.DECODE, "R"),
      new InputKey(KeyEvent.KEYCODE_S, KeyAction.DECODE, "S")
    },
    {
      new InputKey(KeyEvent.KEYCODE_T, KeyAction.DECODE, "T"),
      new InputKey(KeyEvent.KEYCODE_U, KeyAction.DECODE, "U"),
      new InputKey(KeyEvent.KEYCODE_V, KeyAction.DECODE, "V")
    },
    {
      new InputKey(KeyEvent.KEYCODE_W, KeyAction.DECODE, "W"),
      new InputKey(KeyEvent.KEYCODE_X, KeyAction.DECODE, "X"),
      new InputKey(KeyEvent.KEYCODE_Y, KeyAction.DECODE, "Y"),
      new InputKey(KeyEvent.KEYCODE_Z, KeyAction.DECODE, "Z")
    },
  };

  /**
   * All scores are zero, and each array is shared by several rows, so writing into one row changes
   * every digit that uses it.
   */
  public static final float[] SCORES_3 = {0, 0, 0};
  public static final float[] SCORES_4 = {0, 0, 0, 0};

  /**
   * Entries run from digit 2 to 9; positions 5 and 7 (digits 7 and 9) use SCORES_4 to match their
   * four letters.
   */
  public static final float[][] SCORES_2_9 = {SCORES_3, SCORES_3, SCORES_3, SCORES_3, SCORES_3,
      SCORES_4, SCORES_3, SCORES_4};
}
