/*
 * Binds each catalog item's id and name into a row and turns a tap on the name into a launch of
 * HLNaviTestActivity, with the row position passed as the "type" extra. Rows at positions 8, 9 and
 * 10 show a short toast instead. The adapter keeps the caller's list object and never calls a
 * notify method, so that list should not change while it is shown.
 */
package com.cytavel.map.test;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cytavel.map.R;
import com.cytavel.map.test.data.ItemCatalog;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ItemCatalog.Item}.
 */
public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> {

  /**
   * The caller's list itself; its size gives the row count.
   */
  private final List<ItemCatalog.Item> items;



  public MyItemRecyclerViewAdapter(List<ItemCatalog.Item> items) {
    this.items = items;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.fragment_map_item, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    // Recycled holders are rebound here, so the item, both texts and the click listener are
    // replaced for the new position.
    holder.item = items.get(position);
    holder.numberView.setText(items.get(position).id);
    holder.contentView.setText(items.get(position).name);
    setItemClickListener(holder, position);

  }

  /**
   * The position is captured when the row is bound, and only the content text gets a listener.
   */
  private void setItemClickListener(ViewHolder holder, int position) {
    holder.contentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Positions start at 0, so these are the ninth to eleventh rows.
        if (position == 8 || position == 9 ||position == 10){
          showComingSoonToast(holder.contentView.getContext());
        }else {
          Context context = holder.contentView.getContext();

          Intent intent = new Intent(context, HLNaviTestActivity.class);
          // Lets the launch work even when the view's context is not an Activity.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // Tapping the first row sends type 0, and tapping the fifth sends 4.
          intent.putExtra("type", position);
          context.startActivity(intent);
        }

      }
    });
  }

  private void showComingSoonToast(Context context) {
    Toast.makeText(context, "拼命开发中... 马上就来", Toast.LENGTH_SHORT).show();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public final TextView numberView;
    public final TextView contentView;
    public ItemCatalog.Item item;

    public ViewHolder(View view) {
      super(view);
      numberView = (TextView) view.findViewById(R.id.item_number);
      contentView = (TextView) view.findViewById(R.id.content);
    }

    @Override
    public String toString() {
      // Adds the row's current content text to the default holder description.
      return super.toString() + " '" + contentView.getText() + "'";
    }
  }



}
