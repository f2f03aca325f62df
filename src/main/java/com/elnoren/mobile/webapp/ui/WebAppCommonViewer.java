package com.elnoren.mobile.webapp.ui;

/**
 * The web viewer opened for apps whose useClientTool is 2, and for the login, feedback and shared
 * topic pages. It is the same screen as WebAppViewerActivity, under its own name so that it runs as
 * a separate activity; the viewer fragment reads useClientTool from the WebViewerParams itself.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
