/*
 * Wraps one CatchupData payload in data alongside a status string.
 */
package app.telnenia.corbit.model;

public class CatchupResponse {
    public CatchupData data;
    public String status;
}
