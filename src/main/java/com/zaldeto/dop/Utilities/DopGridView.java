/*
 * Adds footer views to a GridView. addFooterView only collects views; setAdapter then wraps a
 * non-null adapter in FooterAdapter when there are footers. FooterAdapter places the footers as
 * extra positions after the wrapped adapter's items and passes every other call through to that
 * adapter. getVerticalScrollOffset exposes GridView's protected scroll offset so callers can read
 * how far the grid has scrolled.
 */
package com.zaldeto.dop.Utilities;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/*
 * A GridView with footer views (shown as cells after the adapter's items, so the item positions
 * stay those of the adapter) and its scroll position, so the grids can page on scroll.
 */
public class DopGridView extends GridView {

    private final ArrayList<View> footers = new ArrayList<>();

    public DopGridView(Context context) {
        super(context);
    }

    public DopGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DopGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* Takes effect with the next setAdapter */
    public void addFooterView(View view) {
        footers.add(view);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter, or one set while there are no footers, is passed through unwrapped.
        super.setAdapter(adapter == null || footers.isEmpty() ? adapter : new FooterAdapter(adapter));
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    private class FooterAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        /**
         * Copied when the wrapper is made, so footers added later do not show until the next
         * setAdapter.
         */
        private final ArrayList<View> footerViews = new ArrayList<>(footers);

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        private boolean isFooter(int position) {
            // Footers come after the items: with 10 items and 2 footers, positions 10 and 11 are
            // footers 0 and 1.
            return position >= adapter.getCount();
        }

        @Override
        public int getCount() {
            return adapter.getCount() + footerViews.size();
        }

        @Override
        public Object getItem(int position) {
            return isFooter(position) ? null : adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return isFooter(position) ? -1 : adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (isFooter(position)) {
                // Position minus item count picks the footer; position 11 with 10 items gives
                // footer 1. convertView is not used for footers.
                return footerViews.get(position - adapter.getCount());
            }
            return adapter.getView(position, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE keeps the grid from recycling footer views into item cells, so no extra view
            // type is needed and getViewTypeCount stays that of the wrapped adapter.
            return isFooter(position) ? AdapterView.ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            // Counts only the wrapped items; a grid that shows only footers still reports empty.
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because footer positions are disabled, which makes the grid ask isEnabled for
            // each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !isFooter(position) && adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register with the wrapped adapter, so its change notifications refresh the
            // grid, and the footer positions move with the new item count.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
