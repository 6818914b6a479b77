/*
 * Abstraction for obtaining an opened Camera, so callers can swap how it is opened.
 */
package com.altavex.net.zxing;

import android.hardware.Camera;

public abstract interface OpenCameraInterface
{
  public abstract Camera open();
}
