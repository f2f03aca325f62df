package com.elnoren.mobile.chat.ui;

/**
 * 从搜索结果中点击进入的课程聊天页面
 */
public class CourseChatForSearchActivity extends CourseChatActivity {

}
