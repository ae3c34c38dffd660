package com.zalvevik.app713744883.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

/**
 * Image gallery, one image after another (CONTAINER_IMAGES_LIST), scrolled to the "position"
 * argument. The images are the feature's own list when given, else the gallery the grid showed.
 */
public class ImagesListFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CardListView list = new CardListView(requireContext(), 1, 360);
        ArrayList<String> urls = ImagesGridFragment.readImages(getArguments());
        if (urls.isEmpty()) urls = new ArrayList<>(ImagesGridFragment.gallery);
        ArrayList<CardListView.Card> cards = new ArrayList<>();
        for (String url : urls) cards.add(new CardListView.Card("", null, url, null));
        list.setCards(cards);
        int position = getArguments() == null ? 0 : getArguments().getInt("position", 0);
        if (position > 0 && position < cards.size()) {
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
        return list;
    }
}
