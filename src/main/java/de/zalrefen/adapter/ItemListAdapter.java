package de.zalrefen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Keeps the rows in one private list. Subclasses change it only through the protected methods and
 * draw each entry in bindView.
 */
public abstract class ItemListAdapter extends BaseAdapter {

    private final ArrayList items = new ArrayList();
    
    public ItemListAdapter() {
        super();
    }
    
    /**
     * None of these methods notifies observers. The caller calls notifyDataSetChanged after
     * changing the list.
     */
    protected final void addItem(final Object item) {
        items.add(item);
    }
    
    protected final void addAllItems(final Collection collection) {
        items.addAll(collection);
    }
    
    protected final void setItem(final int position, final Object item) {
        items.set(position, item);
    }

    protected final Object removeItem(final int position) {
        return items.remove(position);
    }
    
    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The id is the row position, so an item's id changes when an earlier item is removed.
        return position;
    }

    @Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
        return bindView(getItem(position), convertView, parent);
	}

	/**
	 * Bind the specified data-item to a view.
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 * @param item          The data-item that should be bound to the view.
	 * @param convertView   The view-object.
	 * @param parent        The parent view-group.
	 * 
	 * @return
     * 	The bound view.
	 */
	public abstract View bindView(final Object item, final View convertView, final ViewGroup parent);
	
}
