package com.elnoren.mobile.chat.bean;

/**
 * One expression (a picture sticker) of the expression panel, handed to
 * ExpressionPanelListener.onExpressionClicked. The screens that take it read nothing from it yet.
 */
public class ExpressionInfo {
}
