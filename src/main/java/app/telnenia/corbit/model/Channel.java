/*
 * Describes one channel entry read by Gson, whose @SerializedName keys differ from several field
 * names, so JSON "channel" fills name and "manifest" fills manifestUrl. epgItems is transient, so
 * Java serialization and Gson both skip it; it starts empty and is filled in code.
 */
package app.telnenia.corbit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Channel implements Serializable {

    @SerializedName("channel")
    public String name;

    @SerializedName("channelImage")
    public String image;

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("manifest")
    public String manifestUrl;

    @SerializedName("realepgId")
    public int realepgId;

    @SerializedName("epgID")
    public String epgID;

    @SerializedName("category")
    public String category;

    @SerializedName("title")
    public String title;

    @SerializedName("time")
    public String time;

    @SerializedName("views")
    public String views;

    @SerializedName("isLive")
    public boolean isLive;

    @SerializedName("type")
    public String type;

    /**
     * Stays false when the JSON omits isCatchup, because Gson builds through the no-argument
     * constructor and keeps this initializer.
     */
    @SerializedName("isCatchup")
    public boolean isCatchup = false;

    /** List of EPG items for this channel */
    public transient List<EpgItem> epgItems = new ArrayList<>();

    @Override
    public String toString() {
        // Prints only name, category and title, leaving out URLs and flags.
        return "Channel{name='" + name + "', category='" + category + "', title='" + title + "'}";
    }
}
