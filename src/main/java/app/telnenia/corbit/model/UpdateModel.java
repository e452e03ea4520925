/*
 * Update descriptor: version_code, version_name, apk_url, changelog lines and a force_update flag.
 */
package app.telnenia.corbit.model;

import java.util.List;

public class UpdateModel {
    public int version_code;
    public String version_name;
    public String apk_url;
    public List<String> changelog;
    public boolean force_update;
}
