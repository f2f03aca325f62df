package com.elnoren.fanya.aphone.ui.webapp;

import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter cards on screen; a change one card reports is passed to the others as a refresh
 * they run when they are shown again.
 */
public class WebAppRegistry {

    private static WebAppRegistry instance;
    private final List<CardContentFragment> cards = new ArrayList<>();

    /**
     * There is one registry per process, created on first use.
     */
    public static synchronized WebAppRegistry getInstance() {
        if (instance == null) {
            instance = new WebAppRegistry();
        }
        return instance;
    }

    /**
     * A card registered twice is kept once, so it is marked only once per change.
     */
    public void register(CardContentFragment card) {
        if (!cards.contains(card)) {
            cards.add(card);
        }
    }

    public void unregister(CardContentFragment card) {
        // Cards must unregister when they go away, or they keep being marked and searched.
        cards.remove(card);
    }

    /** Marks every card but the sender to refresh with type when it resumes. */
    public void refreshOthers(CardContentFragment sender, int type) {
        for (CardContentFragment card : cards) {
            // The comparison is by identity. A null sender matches no card, so all cards are
            // marked.
            if (card != sender) {
                card.setRefreshPending(true, type);
            }
        }
    }

    /** The card whose page is that web view, or null. */
    public CardContentFragment findCard(android.webkit.WebView webView) {
        for (CardContentFragment card : cards) {
            // A card matches when its view's wvCard is this exact WebView object. Cards without a
            // view are skipped.
            if (card.getView() != null && card.getView().findViewById(com.elnoren.mobile.R.id.wvCard) == webView) {
                return card;
            }
        }
        return null;
    }
}
