package app.telnenia.corbit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.telnenia.corbit.MobilePlayerActivity;
import app.telnenia.corbit.R;
import app.telnenia.corbit.model.Channel;
import app.telnenia.corbit.model.EpgItem;

import com.bumptech.glide.Glide;

/**
 * The programmes of channel.epgItems. A tap plays the live one as the channel itself and any
 * other as catch-up through its own manifest.
 */
public class CatchupAdapter extends RecyclerView.Adapter<CatchupAdapter.ViewHolder> {

    private final Context context;
    private final Channel channel;

    public CatchupAdapter(Context context, Channel channel) {
        this.context = context;
        this.channel = channel;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_catchup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EpgItem item = channel.epgItems.get(position);
        holder.title.setText(item.title);
        holder.time.setText(item.time);
        holder.status.setVisibility(item.isLive ? View.VISIBLE : View.GONE);
        Glide.with(context)
                .load(channel.thumbnail)
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .into(holder.thumbnail);

        holder.itemView.setOnClickListener(v -> {
            Channel play = channel;
            if (!item.isLive) {
                play = new Channel();
                play.name = channel.name;
                play.title = item.title;
                play.image = channel.image;
                play.category = channel.category;
                play.manifestUrl = item.manifest;
                play.isCatchup = true;
            }
            Intent intent = new Intent(context, MobilePlayerActivity.class);
            intent.putExtra("Movie", play);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return channel.epgItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView time;
        final TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            status = itemView.findViewById(R.id.status);
        }
    }
}
