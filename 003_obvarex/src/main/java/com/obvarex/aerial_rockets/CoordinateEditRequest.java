/*
 * Tracks one coordinate-field edit at a time: begin records the action, edited marks that the user
 * changed the field meanwhile, and finish maps the server status to what the UI should do with its
 * draft.
 */
package com.obvarex.aerial_rockets;

/** Correlates UI-initiated field edits with their server replies. */
final class CoordinateEditRequest {
    enum Reply { IGNORE, KEEP_DRAFT, APPLY }

    private int action = -1;
    private boolean edited;

    boolean begin(int action) {
        if (pending()) return false;
        this.action = action;
        edited = false;
        return true;
    }

    boolean pending() {
        return action >= 0;
    }

    void edited() {
        if (pending()) edited = true;
    }

    Reply finish(int status) {
        if (!pending()) return Reply.IGNORE;
        // Example: action 1 with status 3 fails and returns KEEP_DRAFT. Action 2 with status 0 is
        // neither success nor failure, so it returns IGNORE and the request stays pending.
        boolean success = (status == 0 && (action == 0 || action == 1))
                || (status == 1 && (action == 0 || action == 2));
        boolean failure = status == 7 || status == 8
                || (action == 1 && (status == 3 || status == 4));
        if (!success && !failure) return Reply.IGNORE;
        action = -1;
        // A success that arrived after a local edit still keeps the draft, so the user's newer
        // typing is not overwritten.
        return success && !edited ? Reply.APPLY : Reply.KEEP_DRAFT;
    }
}
