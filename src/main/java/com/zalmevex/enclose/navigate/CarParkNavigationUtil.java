/*
 * Keeps a target, the user's position and a route start point, each a coordinate array paired with
 * a key string. setUserPoint records the user position and lets changeSource move the start point
 * there, and it asks the caller to recompute only when a target exists and the start point moved.
 * canCaculate reports whether a route has all its inputs.
 */
package com.zalmevex.enclose.navigate;

public class CarParkNavigationUtil {
    public boolean isNavigation;
    public double[] targetPoint;
    public double[] userPoint;
    public double[] sourcePoint;
    public String targetDataKeys;
    public String sourceDataKeys;
    public String userDataKeys;

    public void reset() {
        isNavigation = false;
        targetDataKeys = null;
        targetPoint = null;
        sourceDataKeys = null;
        sourcePoint = null;
        userDataKeys = null;
        userPoint = null;
    }

    /**
     * Nothing here sets isNavigation to true, so that field must be set directly before this can
     * return true.
     */
    public boolean canCaculate() {
        return isNavigation &&
                targetDataKeys != null &&
                targetPoint != null &&
                sourceDataKeys != null &&
                sourcePoint != null;
    }

    public void setTarget(double[] target, String targetKeys) {
        if (target != null && targetKeys != null) {
            targetPoint = target;
            targetDataKeys = targetKeys;
        }
    }

    //Manager 是否重新计算
    public boolean setUserPoint(double[] point, String pointKeys) {
        boolean result = false;
        if (point != null && pointKeys != null) {
            userPoint = point;
            userDataKeys = pointKeys;
            if (targetPoint != null) {
                result = true;
            }
            // The non-short-circuit & still runs changeSource when no target is set, so the start
            // point follows the user anyway.
            result =result & changeSource();
        }
        return result;
    }

    private boolean changeSource() {
        boolean result = true;
        if (sourcePoint == null) {
            sourcePoint = userPoint;
            sourceDataKeys = userDataKeys;
        } else if (!sourceDataKeys.equalsIgnoreCase(userDataKeys)) {
            sourcePoint = userPoint;
            sourceDataKeys = userDataKeys;
        } else {
            double disX = sourcePoint[0] - userPoint[0];
            double disY = sourcePoint[1] - userPoint[1];
            double dis = Math.sqrt(disX * disX + disY * disY);
            //距离超过阈值时替换起点
            if (dis / 111319.49079327358 > 6) {
                sourcePoint = userPoint;
                sourceDataKeys = userDataKeys;
            } else {
                result = false;
            }
        }
        return result;
    }
}
