package app.startmode;

/**
 * How a task is started; StartModeSwitchMap numbers these for switches.
 */
public enum StartMode {
    /**
     * The constants' order fixes their ordinal() values, so reordering them changes those numbers.
     */
    DEFAULT,
    UNDISPATCHED,
    LAZY
}
