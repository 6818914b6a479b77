// Stands in for the Quanshi TangMeeting SDK's com.quanshi.sdk.BaseResp: the result the SDK hands
// its callbacks.
package com.quanshi.sdk;

public class BaseResp<T> {
    private final boolean result;
    private final int errorCode;
    private final String errorMessage;
    private final T data;

    BaseResp(boolean result, int errorCode, String errorMessage, T data) {
        this.result = result;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public boolean getResult() {
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
