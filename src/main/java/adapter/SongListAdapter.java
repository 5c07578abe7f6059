package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.birdsounds.audiobunny.R;
import com.ixletro.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.ads.AudioUtils;
import app.ads.FontStyler;
import model.SongItem;

/**
 * Rows of the song list: the icon and name of each sound, with the playing one marked. A tap on a
 * row in the song list starts that sound.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongHolder> {
    /**
     * Shared by the adapters of the list and of the player, so the player can mark the sound that
     * plays. -1 marks none.
     */
    private static int selectedPosition = -1;
    private final Context context;
    private final Activity owner;
    private List<SongItem> items = new ArrayList<>();

    public SongListAdapter(Context context, Activity owner) {
        this.context = context;
        this.owner = owner;
    }

    public void setItems(List<SongItem> items) {
        this.items = items;
        refresh();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void stopPlayback() {
        setSelectedPosition(-1);
        refresh();
    }

    @NonNull
    @Override
    public SongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false);
        new FontStyler().applyFont(row, context);
        return new SongHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull SongHolder holder, int position) {
        SongItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.name.setText(AudioUtils.parseBaseName(item.getName()));
        holder.itemView.setActivated(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            if (owner instanceof MainActivity) {
                ((MainActivity) owner).startPlayback(holder.getAdapterPosition(), item.getPath());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        SongHolder(View row) {
            super(row);
            icon = row.findViewById(R.id.iv_song_icon);
            name = row.findViewById(R.id.tv_song_name);
        }
    }
}
