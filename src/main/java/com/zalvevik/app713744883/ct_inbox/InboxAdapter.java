/*
 * Shows inbox messages in a RecyclerView and sends taps back to the owning InboxFragment. Binding
 * a row takes its text and image from the message's first content entry where one exists,
 * otherwise from the message's own fields. It shows the date relative to now and reads the entry's
 * action key-values once, so the click listener can pass them on. A click reports the row's
 * current adapter position, not the position it was bound at.
 */
package com.zalvevik.app713744883.ct_inbox;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.fragments.InboxFragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The CleverTap inbox list (InboxFragment): one row per message with the title, text and image of
 * its first content entry and its date. A tap hands the message index and the custom key-values
 * of the entry's action ("kv") to the fragment, which acts on them and opens the link.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.MessageHolder> {

    /**
     * The list is held, not copied; the owner must notify the adapter after changing it for the
     * rows to follow.
     */
    private final ArrayList<CTInboxMsg> messages;
    private final InboxFragment fragment;

    public InboxAdapter(ArrayList<CTInboxMsg> messages, InboxFragment fragment) {
        // A null list acts as an empty one, so getItemCount returns 0 instead of failing.
        this.messages = messages == null ? new ArrayList<>() : messages;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_line_item, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        CTInboxMsg message = messages.get(position);
        CTInboxMsgContent content = message.getContents() != null && !message.getContents().isEmpty()
                ? message.getContents().get(0) : null;

        // An empty or missing content title falls back to the message title. A null result becomes
        // "" so that a recycled row never keeps its old text.
        String title = content != null && !TextUtils.isEmpty(content.getTitle()) ? content.getTitle() : message.getTitle();
        String body = content != null && !TextUtils.isEmpty(content.getMessage()) ? content.getMessage() : message.getBody();
        holder.title.setText(title == null ? "" : title);
        holder.message.setText(body == null ? "" : body);

        // When a content entry exists, its media is used even if null, with no fall back to
        // getImageUrl. The message image is used only when there are no entries.
        String media = content != null ? content.getMedia() : message.getImageUrl();
        // Rows are recycled, so the image is hidden on purpose for rows without media; otherwise a
        // previous picture would stay visible.
        if (!TextUtils.isEmpty(media)) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(holder.image.getContext()).load(media).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        if (message.getDate() > 0) {
            // CleverTap dates are in seconds.
            holder.time.setText(DateUtils.getRelativeTimeSpanString(message.getDate() * 1000L));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            // Hidden when the date is 0 or negative.
            holder.time.setVisibility(View.GONE);
        }

        // Built once per bind and captured by the listener, so a tap does not parse the JSON
        // again.
        final HashMap<String, String> kv = keyValues(content);
        holder.itemView.setOnClickListener(v -> {
            // Read at click time because the row may have moved since it was bound. NO_POSITION
            // means the row is being removed or is not laid out yet, and the tap is dropped.
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                fragment.handleMessageClick(index, "", null, kv);
            }
        });
    }

    /** The custom key-values of a content entry's action; empty when it has none. */
    private static HashMap<String, String> keyValues(CTInboxMsgContent content) {
        HashMap<String, String> kv = new HashMap<>();
        // Covers both a message with no content entries and an entry without JSON.
        if (content == null || content.getJson() == null) {
            return kv;
        }
        JSONObject action = content.getJson().optJSONObject("action");
        JSONObject values = action == null ? null : action.optJSONObject("kv");
        if (values != null) {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text, e.g. the number 5 becomes "5".
                kv.put(key, values.optString(key));
            }
        }
        return kv;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Looks up the four views once per inflated row, so binding a row does no view searches.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView message;
        final ImageView image;
        final TextView time;

        MessageHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notificationTitle);
            message = view.findViewById(R.id.notificationMessage);
            image = view.findViewById(R.id.notificationImage);
            time = view.findViewById(R.id.notificationTime);
        }
    }
}
