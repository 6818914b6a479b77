package com.altavex.net.videoconferencing.bean;

/**
 * The video-account service's reply to GetAccountNumber: how many meeting accounts are free.
 */
public class VideoCountBean {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int account_num;

        public int getAccount_num() {
            return account_num;
        }
    }
}
