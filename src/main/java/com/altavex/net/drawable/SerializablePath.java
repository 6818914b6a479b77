package com.altavex.net.drawable;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One stroke of a drawing: a Path that also keeps its points, so the stroke can be saved and drawn
 * again.
 */
public class SerializablePath extends Path implements Serializable {

    private final ArrayList<float[]> points = new ArrayList<float[]>();

    /** The first point starts the stroke, every later one draws a line to it. */
    public void addPoint(float x, float y) {
        if (points.isEmpty()) {
            moveTo(x, y);
        } else {
            lineTo(x, y);
        }
        points.add(new float[]{x, y});
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (int i = 0; i < points.size(); i++) {
            float[] p = points.get(i);
            if (i == 0) {
                moveTo(p[0], p[1]);
            } else {
                lineTo(p[0], p[1]);
            }
        }
    }
}
