package app.telnenia.corbit;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import app.telnenia.corbit.model.Channel;

/**
 * A {@link AbstractDetailsDescriptionPresenter} implementation to display the channel details.
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        // Items that are not Channel leave the view holder untouched.
        if (item instanceof Channel) {
            Channel video = (Channel) item;

            viewHolder.getTitle().setText(video.name);
            viewHolder.getSubtitle().setText(video.title);

            // Build Metadata Line: Category • Views • Time
            StringBuilder metadata = new StringBuilder();
            metadata.append(video.category);
            
            if (video.views != null && !video.views.isEmpty()) {
                metadata.append(" • ").append(video.views);
            }
            
            if (video.time != null && !video.time.isEmpty()) {
                metadata.append(" • ").append(video.time);
            }
            
            // Adds the LIVE marker only when time does not already read LIVE in any case. For
            // example, time "live" gives "News • live", not "News • live • LIVE".
            if (video.isLive && (video.time == null || !video.time.equalsIgnoreCase("LIVE"))) {
                metadata.append(" • LIVE");
            }

            viewHolder.getBody().setText(metadata.toString());
        }
    }
}
