/*
 * Carries one tab command over the EventBus: the tab index, the action to perform and, for
 * NAVIGATION_ITEM, the URL to load.
 */
package com.lannenex;

public class TabEvent {
    Action action;
    String url;
    int index = 0;

    /**
     * Leaves action null, and PlaceholderFragment.onTabEvent ignores an event with a null action.
     */
    public TabEvent(int index) {
        this.index = index;
    }

    public TabEvent(int index, Action action) {
        this.index = index;
        this.action = action;
    }

    public TabEvent(int index, Action action, String url) {
        this.index = index;
        this.action = action;
        this.url = url;
    }

    public Action getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl (String url) {
        this.url = url;
    }

    public int getIndex() {
        return index;
    }

    /**
     * PlaceholderFragment.onTabEvent handles each value in its own branch.
     */
    enum Action {
        CHAT_LOGOUT, SEARCH, REFRESH_FEED, UPDATE_CHAT_BUTTON, LOGOUT, NAVIGATION_ITEM, TAB_UNSELECTED,
        REFRESH_CURRENT_TAB_AFTER_SIGN_IN, REFRESH_CURRENT_TAB
    }
}
