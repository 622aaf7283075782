package unnamed;

import android.view.View;

/** Handles a key's touches, clicks, long clicks and hovers. */
public interface SoftKeyListener
    extends View.OnTouchListener, View.OnClickListener, View.OnLongClickListener,
        View.OnHoverListener {}
