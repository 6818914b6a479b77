/*
 * Declares the Retrofit endpoints for the sign service. Each method sends a GET to a sign/v1.1
 * path resolved against BASE_URL, passes all query parameters through one map, and returns the raw
 * response body as a String Call.
 */
package com.zalmevex.school.sign.utils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface RetrofitService {
    public static final String BASE_URL = "http://sign.campus.example/";

    @GET("sign/v1.1/port_classSignLaunch")
    Call<String> startClassRule(@QueryMap Map<String, String> paramMap);

    @GET("sign/v1.1/port_change")
    Call<String> commitClassSet(@QueryMap Map<String, String> paramMap);

    @GET("sign/v1.1/port_meetingSignLaunch")
    Call<String> startMeetRule(@QueryMap Map<String, String> paramMap);

    @GET("sign/v1.1/port_meetingSignUpdate")
    Call<String> updataMeetRule(@QueryMap Map<String, String> paramMap);

    @GET("sign/v1.1/port_meetingSignLaunchOne")
    Call<String> startOneMeetRule(@QueryMap Map<String, String> paramMap);

    @GET("sign/v1.1/port_meetingSignUpdateOne")
    Call<String> updataOneMeetRule(@QueryMap Map<String, String> paramMap);
}
