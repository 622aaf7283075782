package com.google.vr.cardboard.annotations;

/** Marks a class or member that native code calls, so that it is kept. */
public @interface UsedByNative {}
