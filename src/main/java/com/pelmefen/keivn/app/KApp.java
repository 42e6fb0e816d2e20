package com.pelmefen.keivn.app;

import android.app.Application;

/**
 * Base application class of BLEApp.
 */
public class KApp extends Application {
}
