package com.zalmevex.yb.welcome.home;

/**
 * One tile of the welcome hub: title, icon, card colour and the screen it stands for.
 */
public class HomeItem {
    private String title;
    private Class<?> activity;
    private int imageResource;
    private int colorBg;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActivity(Class<?> activity) {
        this.activity = activity;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getColorBg() {
        return colorBg;
    }

    public void setColorBg(int colorBg) {
        this.colorBg = colorBg;
    }
}
