// Stand-in for an in-app message's button action (com.google.firebase.inappmessaging.model.Action);
// b() = getActionUrl.
package com.google.firebase.inappmessaging.model;

public class Action {
    private final String actionUrl;

    public Action(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
