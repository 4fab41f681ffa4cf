/*
 * Stand-in for the motionstudio library, which no registry serves: what a Screen draws from, an
 * image and the rectangles of its frames. Animation fills it.
 */
package com.motionstudio;

import javax.microedition.lcdui.Image;

public abstract class ScreenManager {

    Image image;
    /**
     * x, y, width and height of each frame in the image.
     */
    short[][] frames;
}
