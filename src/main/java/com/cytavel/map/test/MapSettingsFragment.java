/*
 * Shows the test item catalog in a RecyclerView, either as a single list or as a grid. newInstance
 * stores the column count in the argument Bundle, and onCreate reads it back. onCreateView then
 * uses it to choose the layout manager, so the count is kept when the framework recreates the
 * fragment from its arguments.
 */
package com.cytavel.map.test;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytavel.map.R;
import com.cytavel.map.test.data.ItemCatalog;

/**
 * A fragment representing a list of Items.
 */
public class MapSettingsFragment extends Fragment {

  private static final String COLUMN_COUNT_ARG = "column-count";
  /**
   * Stays 1 when no arguments were set, as with the bare constructor.
   */
  private int columnCount = 1;


  /**
   * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
   */
  public MapSettingsFragment() {
  }

  @SuppressWarnings("unused")
  public static MapSettingsFragment newInstance(int columnCount) {
    MapSettingsFragment fragment = new MapSettingsFragment();
    Bundle args = new Bundle();
    args.putInt(COLUMN_COUNT_ARG, columnCount);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      // getInt gives 0 when the key is absent, and onCreateView treats 0 like 1.
      columnCount = getArguments().getInt(COLUMN_COUNT_ARG);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_map_settings_list, container, false);

    // Set the adapter
    if (view instanceof RecyclerView) {
      Context context = view.getContext();
      RecyclerView recyclerView = (RecyclerView) view;
      // Counts of 0 or 1 give a vertical list; a count of 3 gives a three-column grid.
      if (columnCount <= 1) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
      } else {
        recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
      }
      // The adapter reads ItemCatalog.ITEMS by position, so rows follow that list's order.
      recyclerView.setAdapter(new MyItemRecyclerViewAdapter(ItemCatalog.ITEMS));
    }
    // If the inflated root is not a RecyclerView, it is returned as is with no adapter.
    return view;
  }
}
