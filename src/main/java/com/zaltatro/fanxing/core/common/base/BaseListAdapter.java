/*
 * Generic adapter base holding its rows in one ArrayList that subclasses read through items. The
 * setters replace or extend that list and ignore null input, and none of them calls
 * notifyDataSetChanged, so callers must call it to refresh an attached view.
 */
package com.zaltatro.fanxing.core.common.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> items = new ArrayList<T>();
	
	public BaseListAdapter() {
		
	}
	
	public BaseListAdapter(final List<T> items) {
		setItems(items);
	}
	
	public final void clear() {
		items.clear();
	}
	
	public final void removeItem(final T item) {
		if(item != null) {
			items.remove(item);
		}
	}
	
    /**
     * The references are copied into the adapter's own list, so later changes to newItems don't
     * reach it; null leaves the list empty.
     */
    public final void setItems(final List<T> newItems) {
		items.clear();
		if(newItems != null) {
			items.addAll(newItems);
		}
	}
    
    public final void setItemsArray(final T[] tArr) {
    	items.clear();
    	if(tArr != null) {
    		for(T t : tArr) {
    			items.add(t);
    		}
    	}
    }
    
    /**
     * Returns the live list, not a copy, so changes made through it change the adapter.
     */
    public final ArrayList<T> getItems() {
		return items;
	}
    
	public final void addItems(final List<T> newItems) {
		if(newItems != null && newItems.size() > 0) {
			items.addAll(newItems);
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(final int position) {
		// Out-of-range positions, such as -1 or getCount(), give null instead of throwing.
		return (position >= 0 && position < items.size()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}
}
