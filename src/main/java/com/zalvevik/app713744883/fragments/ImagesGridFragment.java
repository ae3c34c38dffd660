/*
 * readImages turns the "feature_details" JSON into a list of URL strings. onCreateView copies
 * those URLs into the static gallery and shows them as a three-column grid of image-only cards,
 * each of which opens the list container at its index through MainActivityContainer.
 * ImagesListFragment reads the same static gallery whenever its own arguments yield no images, so
 * it shows this grid's images only if a grid was created earlier in the process.
 */
package com.zalvevik.app713744883.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Image gallery (CONTAINER_IMAGES_GRID): the images of the feature's "images" list (in the
 * "feature_details" argument; each a URL or an object with "url"/"src"/"image") as a grid. A tap
 * opens CONTAINER_IMAGES_LIST at that "position".
 */
public class ImagesGridFragment extends BaseFragment {

    /** The gallery last shown, which ImagesListFragment pages through. */
    static final ArrayList<String> gallery = new ArrayList<>();

    /**
     * Returns an empty list for null arguments, empty details, a missing "images" array or
     * unparseable JSON. A failure partway through keeps the URLs already read. For example, ["a",
     * {"src":"b"}, {"x":1}, 5] gives [a, b].
     */
    static ArrayList<String> readImages(Bundle arguments) {
        ArrayList<String> urls = new ArrayList<>();
        try {
            String details = arguments == null ? null : arguments.getString("feature_details");
            JSONArray images = TextUtils.isEmpty(details) ? null : new JSONObject(details).optJSONArray("images");
            if (images != null) {
                for (int i = 0; i < images.length(); i++) {
                    Object item = images.get(i);
                    if (item instanceof JSONObject) {
                        JSONObject o = (JSONObject) item;
                        // Prefers "url", then "src", then "image"; an empty result is skipped.
                        String url = o.optString("url", o.optString("src", o.optString("image", "")));
                        if (!TextUtils.isEmpty(url)) urls.add(url);
                    } else if (item instanceof String) {
                        urls.add((String) item);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return urls;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CardListView grid = new CardListView(requireContext(), 3, 110);
        ArrayList<String> urls = readImages(getArguments());
        // Cleared before refilling, so the gallery holds only this grid's images.
        gallery.clear();
        gallery.addAll(urls);
        ArrayList<CardListView.Card> cards = new ArrayList<>();
        for (int i = 0; i < gallery.size(); i++) {
            final int position = i;
            // Cards have no title or subtitle, and each lambda captures its own index as position.
            cards.add(new CardListView.Card("", null, gallery.get(i), () -> openImage(position)));
        }
        grid.setCards(cards);
        return grid;
    }

    /**
     * The feature JSON carries no "images", so the list screen falls back to the static gallery
     * and scrolls to position. Any exception is shown through showMessage.
     */
    private void openImage(int position) {
        try {
            JSONObject feature = new JSONObject();
            feature.put("container_id", "CONTAINER_IMAGES_LIST");
            feature.put("feature_name", "");
            Intent intent = new Intent();
            intent.setClassName(requireContext(), "com.zalvevik.app713744883.activities.MainActivityContainer");
            intent.putExtra("feature_details", feature.toString());
            intent.putExtra("position", position);
            startActivity(intent);
        } catch (Exception e) {
            showMessage(e.getMessage());
        }
    }
}
