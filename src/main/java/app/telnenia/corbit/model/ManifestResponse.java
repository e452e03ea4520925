/*
 * Wraps one ManifestData payload in data alongside a status string.
 */
package app.telnenia.corbit.model;

public class ManifestResponse {
    public ManifestData data;
    public String status;
}
