/*
 * One programme slot: id, title, start and end strings, manifest and live flag.
 */
package app.telnenia.corbit.model;

public class EpgItem {
    public int id;
    public String title;
    public String start;
    public String end;
    public String time;
    public String views;
    public int image_id;
    public String manifest;
    public boolean isLive;
}
