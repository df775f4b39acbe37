package com.example.cbcscope.client;

/** Local head-aim toggle, enabled when a scope is activated and cleared when it is deactivated. */
public final class HeadAimToggleState {
    private boolean enabled;

    public void activateScope() {
        enabled = true;
    }

    public boolean toggle() {
        enabled = !enabled;
        return enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void deactivateScope() {
        enabled = false;
    }
}
