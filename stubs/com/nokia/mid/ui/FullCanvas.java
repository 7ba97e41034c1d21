/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves:
 * a Canvas that is full-screen from the start, so the game draws on the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand is not overridden to throw.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
