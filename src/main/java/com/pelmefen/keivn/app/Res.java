/*
 * Exposes the generated R resource classes as static instances, so ids can be read as Res.string.x
 * or Res.layout.x as well as through R.
 */
package com.pelmefen.keivn.app;

import com.pelmefen.kevin.ledcontrol.R;

public class Res {
    public static final R.string    string   = new R.string();
    public static final R.drawable  drawable = new R.drawable();
    public static final R.id        id       = new R.id();
    public static final R.layout    layout   = new R.layout();
    public static final R.dimen     dimen    = new R.dimen();
    public static final R.style     style    = new R.style();
    public static final R.color     color    = new R.color();
}
