package com.github.lorsavan.http;

/**
 * A request option for HttpUtils.get.
 */
public interface HttpFeature {
}
