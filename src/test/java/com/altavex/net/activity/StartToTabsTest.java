package com.altavex.net.activity;

import com.altavex.net.StandInTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.altavex.net.StartWalk.start;
import static com.altavex.net.StartWalk.tabs;
import static org.junit.Assert.assertTrue;

/** The program from its start to each tab of the home screen, for staff and for a student. */
public class StartToTabsTest extends StandInTestBase {

    @Test
    public void staffReachEachTab() {
        Map<String, List<String>> tabs = tabs(start("zhangwei", "123456", false));
        assertTrue(tabs.get("我的").contains("张伟"));
    }

    @Test
    public void studentReachesEachTab() {
        Map<String, List<String>> tabs = tabs(start("2024001", "111111", true));
        assertTrue(tabs.get("首页").containsAll(Arrays.asList("首页", "学校要闻", "通讯录", "学生综合服务", "可视化图书馆")));
        assertTrue(tabs.get("个人中心").contains("王芳"));
    }
}
