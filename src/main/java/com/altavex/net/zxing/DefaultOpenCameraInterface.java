/*
 * Default camera opener that simply returns Camera.open(), the first back-facing camera.
 */
package com.altavex.net.zxing;

import android.hardware.Camera;

final class DefaultOpenCameraInterface
  implements OpenCameraInterface
{
  public Camera open()
  {
    return Camera.open();
  }
}
