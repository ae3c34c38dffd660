/*
 * Shows a list of Card values in a RecyclerView driven by a GridLayoutManager whose span count is
 * the column count. setCards replaces the backing list and notifies the adapter. The adapter
 * builds each row as a vertical LinearLayout holding an optional image and two text views, then
 * binds a row by reading its children by position. The image child exists only when imageHeightDp
 * is above zero, and both creation and binding test that same field, so they always agree on where
 * the title and subtitle sit.
 */
package com.zalvevik.app713744883.fragments;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list (one column) or grid of cards with an image, a title and a subtitle; a tap runs the card's action. */
public class CardListView extends RecyclerView {

    /**
     * One card's data, fixed at construction; a null subtitle is shown as empty text and a null
     * onClick makes a tap do nothing.
     */
    public static final class Card {
        public final String title;
        public final String subtitle;
        public final String imageUrl;
        public final Runnable onClick;

        public Card(String title, String subtitle, String imageUrl, Runnable onClick) {
            this.title = title;
            this.subtitle = subtitle;
            this.imageUrl = imageUrl;
            this.onClick = onClick;
        }
    }

    /**
     * Owned by the view: setCards copies the entries in, so later changes to the caller's list do
     * not reach the adapter.
     */
    private final List<Card> cards = new ArrayList<>();
    /**
     * Zero or less means rows get no image child; it is final so every row is built and bound with
     * the same layout.
     */
    private final int imageHeightDp;

    public CardListView(Context context, int columns, int imageHeightDp) {
        super(context);
        this.imageHeightDp = imageHeightDp;
        // Zero or negative columns become one, so a span count of 1 lays the cards out as a plain
        // vertical list.
        setLayoutManager(new GridLayoutManager(context, Math.max(1, columns)));
        setAdapter(new CardAdapter());
    }

    /**
     * newCards must be non-null: addAll runs after clear, so a null would leave the view empty and
     * throw.
     */
    public void setCards(List<Card> newCards) {
        cards.clear();
        cards.addAll(newCards);
        // Rebinds every row; there is no diffing, so each call reloads every visible image.
        getAdapter().notifyDataSetChanged();
    }

    private class CardAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            int pad = ScreenUi.dp(context, 8);
            card.setPadding(pad, pad, pad, pad);
            card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The image, when present, is child 0; the title and subtitle follow it.
            if (imageHeightDp > 0) {
                card.addView(ScreenUi.image(context, null, imageHeightDp));
            }
            // Empty placeholders; the real title and subtitle are set in onBindViewHolder.
            card.addView(ScreenUi.text(context, "", 15, true));
            card.addView(ScreenUi.text(context, "", 13, false));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
            // hold the row.
            return new ViewHolder(card) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final Card card = cards.get(position);
            LinearLayout layout = (LinearLayout) holder.itemView;
            int index = 0;
            if (imageHeightDp > 0) {
                ImageView image = (ImageView) layout.getChildAt(index++);
                // Clearing first stops a recycled row from showing the previous card's image while
                // the new one loads.
                image.setImageDrawable(null);
                ScreenUi.load(layout.getContext(), card.imageUrl, image);
            }
            ((TextView) layout.getChildAt(index++)).setText(card.title);
            // index now points at the subtitle: with an image the children are 0 image, 1 title, 2
            // subtitle; without one, 0 title, 1 subtitle.
            TextView subtitle = (TextView) layout.getChildAt(index);
            subtitle.setText(card.subtitle == null ? "" : card.subtitle);
            // Set on every bind so a recycled row runs the action of the card it now shows.
            layout.setOnClickListener(v -> {
                if (card.onClick != null) card.onClick.run();
            });
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }
}
