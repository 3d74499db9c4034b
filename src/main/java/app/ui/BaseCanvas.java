package app.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Common base class for the application's canvases.
 */
public abstract class BaseCanvas extends Canvas {

}
