/*
 * Stand-in for the motionstudio library, which no registry serves: a sprite animation whose
 * frames are rectangles of one image, read from a data file of a big-endian short frame count
 * followed by x, y, width and height shorts for each frame.
 */
package com.motionstudio;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Animation extends ScreenManager {

    public Animation(String path, Image image, boolean unused) throws IOException {
        this.image = image;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            frames = new short[in.readShort()][4];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 4; j++) {
                    frames[i][j] = in.readShort();
                }
            }
        } finally {
            in.close();
        }
    }
}
