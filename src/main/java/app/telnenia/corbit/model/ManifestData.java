/*
 * Holds three string links: url, injected_url and wv_license_proxy_url.
 */
package app.telnenia.corbit.model;

public class ManifestData {

    public String url;

    public String injected_url;

    public String wv_license_proxy_url;

}
