/*
 * Serializable callback that receives the changed data pushed to it.
 */
package com.altavex.net.observer;

import java.io.Serializable;

public interface Observer extends Serializable {
    void notifyChanged(Object updateData);
}
