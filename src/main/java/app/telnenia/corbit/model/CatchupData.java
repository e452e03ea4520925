/*
 * Plain holder for a catchup stream's url, wv_license_proxy_url and title.
 */
package app.telnenia.corbit.model;

public class CatchupData {
    public String url;
    public String wv_license_proxy_url;
    public String title;
}
