/*
 * Fills the title, subtitle and body of a details description for Channel items only; any other
 * item type leaves the views unchanged. The body is a metadata line with parts joined by " • ",
 * where views, time and a LIVE marker are each optional.
 */
package app.telnenia.corbit;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import app.telnenia.corbit.model.Channel;

/**
 * A {@link AbstractDetailsDescriptionPresenter} implementation to display the channel details.
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        if (item instanceof Channel) {
            Channel channel = (Channel) item;

            viewHolder.getTitle().setText(channel.name);
            viewHolder.getSubtitle().setText(channel.title);

            // Build Metadata Line: Category • Views • Time
            StringBuilder metadata = new StringBuilder();
            // Category is appended unconditionally, so a null category produces the text "null".
            metadata.append(channel.category);
            
            if (channel.views != null && !channel.views.isEmpty()) {
                metadata.append(" • ").append(channel.views);
            }
            
            if (channel.time != null && !channel.time.isEmpty()) {
                metadata.append(" • ").append(channel.time);
            }
            
            // The marker is added only when isLive is set and time is not already "LIVE" in any
            // letter case. For example, category News with time "live" gives "News • live" and no
            // second marker.
            if (channel.isLive && (channel.time == null || !channel.time.equalsIgnoreCase("LIVE"))) {
                metadata.append(" • LIVE");
            }

            viewHolder.getBody().setText(metadata.toString());
        }
    }
}
