/*
 * Names three toolbar changes: changing the title, a chat-paused state and hiding the toolbar.
 */
package nl.brabezo.geon.parrocomlib.enums;

public enum ToolbarAction {
    CHANGE_TITLE, CHAT_PAUSED, HIDE_TOOLBAR;
}
