/*
 * Holds two public integer width constants shared across the app.
 */
package app.telnenia.corbit;

public class Constants {
    public static final int MINUTE_WIDTH = 6;
    public static final int SLOT_WIDTH = 180;
}
