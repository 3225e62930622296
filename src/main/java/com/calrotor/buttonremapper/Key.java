/*
 * Holds one key's name, code, state, current binding and original binding, plus shared tables of
 * action labels and states. It also converts between the stored upper-case underscore form and the
 * display label. For every listed label, prettyPrint and reformat undo each other. That lets
 * EditKey find a spinner position from a stored binding and turn the chosen label back into it.
 */
package com.calrotor.buttonremapper;

public class Key {

    private String mKeyName;
    private String mKeyState;
    private String mKeyBinding;
    private String mOriginalBinding;
    private int mKeyCode;

    /**
     * "NONE" is the display entry for no state; EditKey turns it into an empty string.
     */
    static String[] States = { "NONE", "WAKE", "WAKE_DROPPED" };

    public String getKeyName() {
        return mKeyName;
    }
    public void setKeyName(String keyName) {
        this.mKeyName = keyName;
    }
    public String getKeyBinding() {
        return mKeyBinding;
    }
    public void setKeyBinding(String keyBinding){
        this.mKeyBinding = keyBinding;
    }
    public String getKeyState() {
        return mKeyState;
    }
    public void setKeyState(String keyState){
        this.mKeyState = keyState;
    }
    public int getKeyCode() {
        return mKeyCode;
    }
    public void setKeyCode(int keyCode) {
        this.mKeyCode = keyCode;
    }
    public void setOriginalBinding(String originalBinding) {
        this.mOriginalBinding = originalBinding;
    }
    public String getOriginalBinding() {
        return mOriginalBinding;
    }

    /**
     * Display labels; reformat of each must yield the stored binding name, e.g. "Media play pause"
     * to "MEDIA_PLAY_PAUSE".
     */
    static String[] Actions = {
        "Power",
        "Home",
        "Menu",
        "Back",
        "Search",
        "Volume up",
        "Volume down",
        "Camera",
        "Focus",
        "Endcall",
        "Call",
        "Media play pause",
        "Media stop",
        "Media next",
        "Media previous",
        "Media rewind",
        "Media fast forward",
        "Dpad center",
        "Dpad up",
        "Dpad down",
        "Dpad left",
        "Dpad right",
    };

    /**
     * Does a linear, case-sensitive search for an exact label. An unknown label falls back to
     * index 0, "Power".
     */
    static int getActionPostion(String action) {

        for (int i = 0; i < Key.Actions.length; i++) {
            if (Key.Actions[i].equals(action))
                return i;
        }
        return 0;
    }

    /**
     * For example, "DPAD_CENTER" becomes "dpad center" and then "Dpad center". An empty input
     * makes substring(0,1) throw.
     */
    static public String prettyPrint(String action) {
        action = action.toLowerCase();
        action = action.replace("_", " ");
        String firstLetter = action.substring(0,1).toUpperCase();
        action = firstLetter.concat(action.substring(1));
        return action;
    }

    /**
     * For example, "Dpad left" becomes "DPAD LEFT" and then "DPAD_LEFT", which matches the stored
     * form prettyPrint reads.
     */
    static public String reformat(String action) {
        action = action.toUpperCase();
        action = action.replace(" ", "_");
        return action;
    }

}
