/*
 * Stand-in for Nokia's full-screen canvas (com.nokia.mid.ui.FullCanvas), which no package
 * registry serves. It is a plain MIDP 2.0 Canvas in full screen mode, so that MicroEmulator hands
 * the canvas the whole display and the soft keys as key codes -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
