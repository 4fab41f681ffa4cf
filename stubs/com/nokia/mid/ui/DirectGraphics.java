/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. MIDP's Graphics has
 * no alpha, so fillPolygon blends its ARGB colour by drawing an image made with
 * Image.createRGBImage over the polygon's bounds, transparent outside the polygon.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            left = Math.min(left, xPoints[xOffset + i]);
            top = Math.min(top, yPoints[yOffset + i]);
            right = Math.max(right, xPoints[xOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        left = Math.max(left, g.getClipX());
        top = Math.max(top, g.getClipY());
        right = Math.min(right, g.getClipX() + g.getClipWidth());
        bottom = Math.min(bottom, g.getClipY() + g.getClipHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        int width = right - left;
        int[] pixels = new int[width * (bottom - top)];
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                // Even-odd rule at the pixel's centre.
                boolean inside = false;
                for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                    int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                    int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                    if ((yi * 2 > y * 2 + 1) != (yj * 2 > y * 2 + 1)
                            && (x + 0.5) < xi + (xj - xi) * (y + 0.5 - yi) / (double) (yj - yi)) {
                        inside = !inside;
                    }
                }
                pixels[(y - top) * width + x - left] = inside ? argbColor : 0;
            }
        }
        g.drawImage(Image.createRGBImage(pixels, width, bottom - top, true), left, top, Graphics.TOP | Graphics.LEFT);
    }
}
