/*
 * Feeds a RecyclerView from a list of ListItem objects and picks a layout for each one from
 * getViewType: 0 is a header, 1 an image grid cell and 2 an fps cell. A tap on an image cell calls
 * showSetting on the listener with that item's group and size. A tap on an fps cell calls
 * onFpsSelected and then selectFps. highlightGroup and selectFps walk the list with a
 * ListIterator, replace matching items with new instances that carry retinted icons, and notify
 * the adapter so the next bind shows the change. setupSpanLookup must be given the grid's layout
 * manager before headers can span a full row.
 */
package com.fenrenix.webeecam.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenix.webeecam.AppSettings;
import com.fenrenix.webeecam.R;
import com.fenrenix.webeecam.WebeecamActivity;
import com.fenrenix.webeecam.listener.GridSelectionListener;
import com.fenrenix.webeecam.settings.CameraSettingsFragment;
import com.fenrenix.webeecam.settings.GalleryListener;
import com.fenrenix.webeecam.settings.ModeListener;

import java.util.List;
import java.util.ListIterator;

/**
 * Adapter for gallery and setting menu list
 */
public class GridListAdapter extends RecyclerView.Adapter {


    /**
     * This is the caller's own list, not a copy, so addItem, clear and the iterator set calls in
     * highlightGroup and selectFps all change the list the caller passed in.
     */
    private List<ListItem> items;
    /**
     * Holds the fps value last passed to selectFps, and bindFpsItem colours the text of the cell
     * with this fps. Items that are not fps cells carry fps -1, so the starting value 0 never
     * matches them.
     */
    private int selectedFps = 0;
    /**
     * Rebuilt at the start of each highlightGroup and selectFps call, because set() has to go
     * through an iterator over the live list.
     */
    private ListIterator<ListItem> iterator;
    /**
     * Receives every click callback. Each constructor stores its listener argument here, so all
     * three listener types go through this one field.
     */
    GridSelectionListener listener;
    private int spanCount;
    private WebeecamActivity activity;
	
	/**
	 * Constructs the adapter over a list of {@link ListItem} with a {@link GalleryListener} as selection listener
	 */
	public GridListAdapter(List<ListItem> items, GalleryListener lis, WebeecamActivity act, int spanCount) {
        // The number of columns a header spans is taken from setupSpanLookup, not from this
        // constructor.
        Log.d("GridListAdapter", "Constructor");
        this.items = items;
        activity = act;
        listener = lis;
	}

    /**
     * Constructs the adapter over a list of {@link ListItem} with a {@link ModeListener} as selection listener
     */
    public GridListAdapter(List<ListItem> items, ModeListener lis, WebeecamActivity act, int spanCount) {
        Log.d("GridListAdapter", "Constructor");
        this.items = items;
        activity = act;
        listener = lis;
    }

    /**
     * Constructs the adapter over a list of {@link ListItem} with a {@link CameraSettingsFragment} as selection listener
     */
    public GridListAdapter(List<ListItem> items, CameraSettingsFragment lis, WebeecamActivity act, int spanCount) {
        Log.d("GridListAdapter", "Constructor");
        this.items = items;
        activity = act;
        listener = lis;
    }

    /**
     * Wraps the icon with DrawableCompat and tints it. Callers first call mutate() on the drawable
     * so the tint applies to that drawable alone, not to every drawable sharing its resource
     * state.
     */
    public static Drawable tintDrawable(Drawable icon, int color){
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, color);
        return icon;
    }

    /**
     * Binds an FPS spinner item
     * @param holder view holder to bind
     * @param index position of the item
     */
    private void bindFpsItem (final ItemViewHolder holder, int index) {
        View view = holder.itemView;
        ImageView img = view.findViewById(R.id.fpsBackgroundImage);
        TextView text = view.findViewById(R.id.fpsDisplayText);
        img.setImageDrawable(items.get(index).getIcon());

        text.setText(Integer.toString(items.get(index).getFps()));
        RelativeLayout rel = view.findViewById(R.id.gridFPSSelectionItemLayout);
        RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The int cast applies before the multiply, so a 5.7 inch screen gives 5*10 = 50 px of
        // bottom margin and 5*20 = 100 px of left margin.
        relparams.bottomMargin = (int)AppSettings.screenSizeInches*10;
        relparams.leftMargin = (int)AppSettings.screenSizeInches*20;
        // Only applied when the inflated layout holds this id.
        if(rel != null)
            rel.setLayoutParams(relparams);
        text.setTextSize((float)(2 * AppSettings.screenSizeInches));
        // Only the cell whose fps equals selectedFps gets the highlight colour; every other fps
        // cell is drawn in white.
        text.setTextColor(((items.get(index).getFps() == selectedFps)?activity.getResources().getColor(R.color.selectedIconHighlightColor):Color.WHITE));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears about the new rate first; selectFps then retints all cells of
                // this item's size and records the rate for later binds.
                listener.onFpsSelected(items.get(index).getFps());
                selectFps(activity.getResources().getColor(R.color.selectedIconHighlightColor), items.get(index).getFps(), items.get(index).getSize());
            }
        });

    }

    /**
     * Binds an image grid item
     * @param holder view holder to bind
     * @param index position of the item
     */
    private void bindImageItem(final ItemViewHolder holder, int index) {
        View view = holder.itemView;
        ImageView img = view.findViewById(R.id.imageView);
        img.setImageDrawable(items.get(index).getIcon());
        RelativeLayout itemLayout = view.findViewById(R.id.gridItemLayout);
        RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relparams.bottomMargin = (int)AppSettings.screenSizeInches*10;
        relparams.leftMargin = (int)AppSettings.screenSizeInches*20;
        if(itemLayout != null)
            itemLayout.setLayoutParams(relparams);
        img.setImageDrawable(items.get(index).getIcon());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's group and size tell the listener which setting to show.
                listener.showSetting(items.get(index).getGroup(), items.get(index).getSize());
            }
        });

    }

    /**
     * Binds a header item; the text size follows the screen diagonal
     * @param holder view holder to bind
     * @param index position of the item
     */
    private void bindHeaderItem(final ItemViewHolder holder, int index) {
        View view = holder.itemView;
        TextView headerText = view.findViewById(R.id.headerTextView);
        headerText.setText(items.get(index).getTitle());
        RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Margins scale with both the screen diagonal and the text density, so a 5 inch screen at
        // 3.0 gives 30 px.
        relparams.leftMargin =  (int)(AppSettings.screenSizeInches * AppSettings.scaledDensity * 2);;
        relparams.topMargin = (int)(AppSettings.screenSizeInches * AppSettings.scaledDensity * 2);;
        headerText.setLayoutParams(relparams);
        // The diagonal is worked out from the display metrics. For example, 1080 px and 1920 px at
        // 420 dpi give sqrt(2.57² + 4.57²) ≈ 5.24 inches, so the text size is about 15.7 sp.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow((double) dm.widthPixels/dm.xdpi,2);
        double y = Math.pow((double) dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        headerText.setTextSize((float) screenInches * 3);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Highlights the grid items of a group and resets the others of the same size to white
     * @param group - group of the child views that will be highlighted
     * @param color - color highlight of the child view
     * @param size - size value of the items to update
     */
    public void highlightGroup(int group, int color, int size){
        iterator = null;
        iterator = items.listIterator();
        Drawable icon;
        while (iterator.hasNext()) {
            ListItem element = iterator.next();
            // Image items keep the default one-space title, while titles longer than two
            // characters belong to headers, which are skipped.
            if(element.getTitle().length() > 2)
                continue;
            // Items of the target group are replaced by a new GridItem that carries the tinted
            // icon and the size passed in.
            if(element.getGroup() == group) {
                icon = element.getIcon();
                icon = icon.mutate();
                tintDrawable(icon, color);
                iterator.set(new GridItem(icon, group, size));
                notifyDataSetChanged();

            }
            // Items of other groups with the same size go back to white, so only one group per
            // size looks selected. Items of other sizes keep their current tint.
            if(element.getGroup() != group && size == element.getSize() ) {
                icon = element.getIcon();
                icon = icon.mutate();
                tintDrawable(icon, Color.parseColor("#FFFFFF"));
                iterator.set(new GridItem(icon, element.getGroup(), element.getSize()));
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Makes header items span the full row
     * @param sc span count of a header item
     * @param layoutManager layout manager of the list
     */
    public void setupSpanLookup(final int sc, GridLayoutManager layoutManager){
        // Kept in a field that the lookup reads on every call. Headers take spanCount columns and
        // all other items take one, so with sc = 4 a header fills a whole row of four cells.
        spanCount = sc;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if(isHeaderAt(i)) return spanCount;
                return 1;
            }
        });
    }

    public void bindItem(final ItemViewHolder holder, int index) {
        // A view type other than 0, 1 or 2 binds nothing.
        switch (items.get(index).getViewType()) {
            case 0:
                bindHeaderItem(holder, index);
                break;
            case 1:
                bindImageItem(holder, index);
                break;
            case 2:
                bindFpsItem(holder, index);
        }
    }

    public void addItem(ListItem item) {
        // The whole data set is marked changed, so every visible row is rebound.
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int index) {
        return items.get(index).getViewType();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the header layout, type 1 the grid layout, and any other value the spinner
        // layout.
        if(viewType == 0)
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_type_layout, parent, false));
        else if(viewType == 1)
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_type_layout, parent, false));
        else
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_spinner_type_layout, parent, false));
    }

    /**
     * fps is a frame rate value, not a position.
     */
    public void selectFps(int color, int fps, int size){
        iterator = null;
        iterator = items.listIterator();
        Drawable icon;
        // Stored before the loop so that later binds colour the text of the matching fps cell.
        selectedFps = fps;
        while (iterator.hasNext()) {
            ListItem element = iterator.next();

            // Only cells of the given size are rebuilt, each as a new SpinnerItem. The cell with
            // the chosen fps gets the colour, and the others of that size reset to white.
            if(element.getSize() == size) {
                if(element.getFps() == fps) {
                    icon = element.getIcon();
                    icon = icon.mutate();
                    tintDrawable(icon, color);
                    iterator.set(new SpinnerItem(fps, size, icon));
                } else {
                    icon = element.getIcon();
                    icon = icon.mutate();
                    tintDrawable(icon, Color.parseColor("#FFFFFF"));
                    iterator.set(new SpinnerItem(element.getFps(), element.getSize(), icon));
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, int i) {
        // Every holder comes from onCreateViewHolder as an ItemViewHolder, so the cast holds.
        bindItem((ItemViewHolder)itemViewHolder, i);
    }

    public Boolean isHeaderAt(int index) {
        // Used by the span lookup, where view type 0 marks a header.
        return items.get(index).getViewType() == 0;
    }

    public void clear() {
        // Empties the caller's list; nothing here notifies the adapter.
        items.clear();
    }
	
}
