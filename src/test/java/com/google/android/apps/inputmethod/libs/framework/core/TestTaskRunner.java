package com.google.android.apps.inputmethod.libs.framework.core;

import java.util.function.BooleanSupplier;

import unnamed.TaskRunner;
import unnamed.ListenableFuture;

/** The runner that the tests' jobs name: counts its runs and returns what the test set. */
public class TestTaskRunner implements TaskRunner {
  static ListenableFuture<Boolean> result;
  static boolean stopResult;
  static int runs;

  static void reset(ListenableFuture<Boolean> next) {
    stopResult = false;
    result = next;
    runs = 0;
  }

  @Override
  public ListenableFuture<Boolean> run() {
    runs++;
    return result;
  }

  @Override
  public boolean onStop() {
    return stopResult;
  }

  /** Waits for the background executor to deliver a future's outcome. */
  static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
    }
  }
}
