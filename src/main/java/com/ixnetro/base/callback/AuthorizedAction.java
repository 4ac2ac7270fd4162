package com.ixnetro.base.callback;

/**
 * An action that needs a logged-in account.
 */
public interface AuthorizedAction {
    void run();
}
