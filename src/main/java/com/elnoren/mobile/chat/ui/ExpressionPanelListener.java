package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * Callbacks of the expression panel: the panel opening and closing, and the emoji or expression
 * the user picks in it.
 */
public interface ExpressionPanelListener {

    void onChatPanelOpened();

    void onChatPanelClosed();

    /**
     * visible is the panel's state after the toggle.
     */
    void onExpressionPanelToggled(boolean visible);

    void onExpressionSelected(SmileUtils.Emoji emoji);

    /**
     * The delete key of the panel; returns true when the listener removed the text itself.
     */
    boolean onExpressionDeleteRequested(CharSequence text);

    /**
     * A picked expression item, as against an emoji, which comes through onExpressionSelected.
     */
    void onExpressionClicked(ExpressionInfo expressionInfo);
}
