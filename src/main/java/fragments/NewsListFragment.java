/*
 * Builds a plain ListView in code and fills it from a live Realtime Database listener on "news".
 * Each change rebuilds two parallel lists, titles and urls, and the adapter redraws from titles.
 * The listener is attached in onCreateView and detached in onDestroyView, so updates arrive only
 * while the view exists. A tap passes the title and url at the tapped position on to the detail
 * activity.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import me.obratix.obratix.ui.news.NewsDetailActivity;

/**
 * The news screen's list: the entries under "news" in the database, each with a title and a url,
 * shown by title. Tapping one opens NewsDetailActivity with its "news_title" and "news_url".
 */
public final class NewsListFragment extends Fragment implements ValueEventListener {
    /**
     * titles and urls are parallel lists: index i in each belongs to the same entry, which the
     * click handler relies on.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private DatabaseReference newsRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        // The adapter wraps the titles list itself, so clearing and refilling that list changes
        // what the ListView shows once notifyDataSetChanged runs.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(requireContext(), NewsDetailActivity.class)
                        .putExtra("news_title", titles.get(position))
                        .putExtra("news_url", urls.get(position))));
        newsRef = FirebaseDatabase.getInstance().getReference().child("news");
        // Firebase delivers the current value once right after attaching, then again on every
        // change.
        newsRef.addValueEventListener(this);
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the same instance stops callbacks that would otherwise touch the adapter after
        // the view is gone.
        newsRef.removeEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Both lists are cleared together so they keep the same length.
        titles.clear();
        urls.clear();
        // Entries without a title or a url are skipped.
        for (DataSnapshot child : snapshot.getChildren()) {
            String title = child.child("title").getValue(String.class);
            String url = child.child("url").getValue(String.class);
            if (title != null && url != null) {
                titles.add(title);
                urls.add(url);
            }
        }
        // Firebase delivers value events on the main thread, so the adapter can be notified
        // directly here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
