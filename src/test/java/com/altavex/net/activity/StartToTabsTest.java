package com.altavex.net.activity;

import com.altavex.net.StandInTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.altavex.net.StartWalk.start;
import static com.altavex.net.StartWalk.tabs;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The program from its start to each tab of the home screen, for staff and for a student. */
public class StartToTabsTest extends StandInTestBase {

    @Test
    public void staffReachEachTab() {
        Map<String, List<String>> tabs = tabs(start("zhangwei", "123456", false));
        // the login's permissions (98, menus 300 and 100) allow the security map and the monitor tiles only
        assertTrue(tabs.get("工作台").containsAll(Arrays.asList("工作台", "学校要闻", "视频会议", "安防专题图", "视频监控", "+ 添加")));
        assertFalse(tabs.get("工作台").contains("三维能耗"));
        assertTrue(tabs.get("我的").contains("张伟"));
    }

    @Test
    public void studentReachesEachTab() {
        Map<String, List<String>> tabs = tabs(start("2024001", "111111", true));
        assertTrue(tabs.get("首页").containsAll(Arrays.asList("首页", "学校要闻", "通讯录", "学生综合服务", "可视化图书馆")));
        assertTrue(tabs.get("个人中心").contains("王芳"));
    }
}
