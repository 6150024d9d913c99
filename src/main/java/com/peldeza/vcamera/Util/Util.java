/*
 * Shrinks a width-by-height box to the largest size with inputSize's aspect ratio, cutting only
 * one side.
 */
package com.peldeza.vcamera.Util;

import android.util.Size;

public class Util {
    public static Size getFitRect(Size inputSize,int width,int height){
        float outputRatio = (float) (1.0 * inputSize.getWidth() / inputSize.getHeight());
        float maxRatio = (float) (1.0 * width / height);

        // With inputSize 1920x1080 in a 1000x1000 box, 1.0 is not above 1.78, so height becomes
        // (int)(1000 / 1.778) = 562.
        if (maxRatio > outputRatio) {
            width = (int) (height * outputRatio);
        } else {
            height = (int) (width / outputRatio);
        }
        return   new Size(width,height);
    }
}
