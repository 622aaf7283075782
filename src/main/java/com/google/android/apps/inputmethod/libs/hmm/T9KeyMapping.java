package com.google.android.apps.inputmethod.libs.hmm;

import unnamed.InputKey;
import unnamed.KeyAction;

public class T9KeyMapping {
  private static int getNumber(final InputKey inputKey) {
    return (inputKey.value instanceof String && ((String) inputKey.value).length() > 0)
      ? (((String) inputKey.value).codePointAt(0) - 48)
      : -1;
  }

  public static boolean containsKey(final InputKey inputKey) {
    final int number = getNumber(inputKey);
    return (number >= 2) && (number <= 9);
  }

  public static InputKey[] mapKeyData(final InputKey inputKey, final boolean uppercase) {
    final int number = getNumber(inputKey);
    return ((number >= 2) && (number <= 9)) ? (uppercase ? KEY_DATA_2_9_UPPER_CASE : KEY_DATA_2_9)[number - 2] : null;
  }

  public static float[] mapScores(final InputKey inputKey) {
    final int number = getNumber(inputKey);
    return ((number >= 2) && (number <= 9)) ? SCORES_2_9[number - 2] : null;
  }

  public static final InputKey[][] KEY_DATA_2_9 = {
    {
      new InputKey(29, KeyAction.DECODE, "a"),
      new InputKey(30, KeyAction.DECODE, "b"),
      new InputKey(31, KeyAction.DECODE, "c")
    },
    {
      new InputKey(32, KeyAction.DECODE, "d"),
      new InputKey(33, KeyAction.DECODE, "e"),
      new InputKey(34, KeyAction.DECODE, "f")
    },
    {
      new InputKey(35, KeyAction.DECODE, "g"),
      new InputKey(36, KeyAction.DECODE, "h"),
      new InputKey(37, KeyAction.DECODE, "i")
    },
    {
      new InputKey(38, KeyAction.DECODE, "j"),
      new InputKey(39, KeyAction.DECODE, "k"),
      new InputKey(40, KeyAction.DECODE, "l")
    },
    {
      new InputKey(41, KeyAction.DECODE, "m"),
      new InputKey(42, KeyAction.DECODE, "n"),
      new InputKey(43, KeyAction.DECODE, "o")
    },
    {
      new InputKey(44, KeyAction.DECODE, "p"),
      new InputKey(45, KeyAction.DECODE, "q"),
      new InputKey(46, KeyAction.DECODE, "r"),
      new InputKey(47, KeyAction.DECODE, "s")
    },
    {
      new InputKey(48, KeyAction.DECODE, "t"),
      new InputKey(49, KeyAction.DECODE, "u"),
      new InputKey(50, KeyAction.DECODE, "v")
    },
    {
      new InputKey(51, KeyAction.DECODE, "w"),
      new InputKey(52, KeyAction.DECODE, "x"),
      new InputKey(53, KeyAction.DECODE, "y"),
      new InputKey(54, KeyAction.DECODE, "z")
    },
  };

  public static final InputKey[][] KEY_DATA_2_9_UPPER_CASE = {
    {
      new InputKey(29, KeyAction.DECODE, "A"),
      new InputKey(30, KeyAction.DECODE, "B"),
      new InputKey(31, KeyAction.DECODE, "C")
    },
    {
      new InputKey(32, KeyAction.DECODE, "D"),
      new InputKey(33, KeyAction.DECODE, "E"),
      new InputKey(34, KeyAction.DECODE, "F")
    },
    {
      new InputKey(35, KeyAction.DECODE, "G"),
      new InputKey(36, KeyAction.DECODE, "H"),
      new InputKey(37, KeyAction.DECODE, "I")
    },
    {
      new InputKey(38, KeyAction.DECODE, "J"),
      new InputKey(39, KeyAction.DECODE, "K"),
      new InputKey(40, KeyAction.DECODE, "L")
    },
    {
      new InputKey(41, KeyAction.DECODE, "M"),
      new InputKey(42, KeyAction.DECODE, "N"),
      new InputKey(43, KeyAction.DECODE, "O")
    },
    {
      new InputKey(44, KeyAction.DECODE, "P"),
      new InputKey(45, KeyAction.DECODE, "Q"),
      new InputKey(46, KeyAction.DECODE, "R"),
      new InputKey(47, KeyAction.DECODE, "S")
    },
    {
      new InputKey(48, KeyAction.DECODE, "T"),
      new InputKey(49, KeyAction.DECODE, "U"),
      new InputKey(50, KeyAction.DECODE, "V")
    },
    {
      new InputKey(51, KeyAction.DECODE, "W"),
      new InputKey(52, KeyAction.DECODE, "X"),
      new InputKey(53, KeyAction.DECODE, "Y"),
      new InputKey(54, KeyAction.DECODE, "Z")
    },
  };

  public static final float[] SCORES_3 = {0, 0, 0};
  public static final float[] SCORES_4 = {0, 0, 0, 0};

  public static final float[][] SCORES_2_9 = {SCORES_3, SCORES_3, SCORES_3, SCORES_3, SCORES_3,
      SCORES_4, SCORES_3, SCORES_4};
}
