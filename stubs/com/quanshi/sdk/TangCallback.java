// Stands in for the Quanshi TangMeeting SDK's com.quanshi.sdk.TangCallback.
package com.quanshi.sdk;

public interface TangCallback<T> {
    void onCallback(BaseResp<T> baseResp);
}
