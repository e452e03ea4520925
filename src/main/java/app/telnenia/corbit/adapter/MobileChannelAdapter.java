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

import app.telnenia.corbit.MobileVideoDetailsActivity;
import app.telnenia.corbit.R;
import app.telnenia.corbit.model.Channel;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The phone's channel list. A tap opens the channel's details.
 */
public class MobileChannelAdapter extends RecyclerView.Adapter<MobileChannelAdapter.ViewHolder> {

    private final Context context;
    private final List<Channel> channels;

    public MobileChannelAdapter(Context context, List<Channel> channels) {
        this.context = context;
        this.channels = channels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mobile_channel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Channel channel = channels.get(position);
        holder.title.setText(channel.name);
        holder.subtitle.setText(channel.category != null && !channel.category.isEmpty()
                ? channel.category : channel.title);
        Glide.with(context)
                .load(channel.image)
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .into(holder.image);

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, MobileVideoDetailsActivity.class);
            intent.putExtra("Movie", channel);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView subtitle;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }
}
