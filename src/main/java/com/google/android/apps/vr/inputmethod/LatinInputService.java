package com.google.android.apps.vr.inputmethod;

import java.io.File;

import unnamed.BaseInputService;
import unnamed.InputMethod;
import unnamed.LatinInputMethod;

public class LatinInputService extends BaseInputService {
  private LatinInputMethod latinInputMethod;

  @Override
  protected void preFirstClientRegister() {
    // One instance is shared by every client until the last one unregisters.
    latinInputMethod = new LatinInputMethod(this);
  }

  @Override
  protected void postLastClientUnregister() {
    // The file cleanup reads this instance's context, so it has to run before release() and before
    // the field is cleared.
    LatinInputMethod latinInputMethod = this.latinInputMethod;
    File layoutsDir = new File(latinInputMethod.context.getFilesDir(), "layouts");
    File texturesDir = new File(latinInputMethod.context.getFilesDir(), "textures");
    // Delete every cached layout and texture file written by this input method.
    String pattern = "^" + latinInputMethod.buildFileNamePattern(".*");
    LatinInputMethod.deleteMatchingFiles(layoutsDir, pattern);
    LatinInputMethod.deleteMatchingFiles(texturesDir, pattern);
    this.latinInputMethod.release();
    this.latinInputMethod = null;
  }

  @Override
  protected InputMethod createInputMethod() {
    // Null before the first client registers and after the last one unregisters.
    return latinInputMethod;
  }

  @Override
  protected void destroyInputMethod(InputMethod inputMethod) {
    // Don't destroy the latin input method so that it can be reused. It will be cleaned up in
    // postLastClientUnregister when there are no more users.
  }
}
