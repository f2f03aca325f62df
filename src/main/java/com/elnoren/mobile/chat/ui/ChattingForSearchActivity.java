package com.elnoren.mobile.chat.ui;

/**
 * 信息搜索结果中点击进入的聊天页面
 */
public class ChattingForSearchActivity extends ChattingActivity {
	
}
