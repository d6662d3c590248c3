/*
 * Subclasses fill mRows in their constructors and supply profileOf, and this class does the rest.
 * Position 0 is the spacer, the rows follow, and the last position is the footer. Rows are bound
 * with optional Glide images, and a tapped row with an id pushes the profile chosen by profileOf
 * onto the given back stack.
 */
package com.zaldeto.dop.ProfileUtilities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a profile page under a spacer as tall as the profile's header, then a footer that
 * fills what the rows leave of the list, so that the header can always collapse. A row that names
 * a profile opens it in the given container and back stack. Every page shows its rows with
 * row_profile_entry.
 */
public abstract class ProfileRowsAdapter extends RecyclerView.Adapter<ProfileRowsAdapter.Holder> {
    /**
     * View types returned by getItemViewType.
     */
    private static final int HEADER = 0;
    private static final int ROW = 1;
    private static final int FOOTER = 2;

    private final int mContainer;
    protected final String mBackstack;
    private final FragmentManager mFragmentManager;
    private final int mHeaderHeight;
    private final RequestManager mGlide;
    protected final List<Row> mRows = new ArrayList<>();

    protected ProfileRowsAdapter(NavigationActivity activity, int container, String backstack, FragmentManager fragmentManager,
                                 int headerHeight, Fragment fragment) {
        mContainer = container;
        mBackstack = backstack;
        mFragmentManager = fragmentManager;
        mHeaderHeight = headerHeight;
        // Tying Glide to the fragment when one is given makes loads follow that fragment's
        // lifecycle instead of the activity's.
        mGlide = fragment != null ? Glide.with(fragment) : Glide.with(activity);
    }

    /* The profile that a row with an id opens */
    protected abstract Fragment profileOf(Row row);

    @Override
    public int getItemCount() {
        // The spacer and footer always exist, so an empty page still has two items.
        return mRows.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With three rows the count is 5: position 0 is the header, 1 to 3 are rows, and 4 is the
        // footer.
        return position == 0 ? HEADER : position == getItemCount() - 1 ? FOOTER : ROW;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View spacer = new View(parent.getContext());
            // The spacer is as tall as the header, so before any scroll the first row starts right
            // below it.
            spacer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
            return new Holder(spacer);
        }
        if (viewType == FOOTER) {
            TextView footer = new AutoFooter(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(footer);
        }
        // Only views inflated from this layout have the entry views, so the spacer and footer
        // holders have null fields, and bind only touches them for rows.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_profile_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int type = getItemViewType(position);
        if (type == FOOTER) {
            ((TextView) holder.itemView).setText(mRows.isEmpty() ? "A\u00fan no hay nada aqu\u00ed" : "");
        } else if (type == ROW) {
            // The row index is the position minus one, to skip the spacer.
            final Row row = mRows.get(position - 1);
            holder.title.setText(row.title);
            holder.text.setText(row.text);
            // Row text must never be null, because isEmpty is called on it; the "" default covers
            // rows that never set it.
            holder.text.setVisibility(row.text.isEmpty() ? View.GONE : View.VISIBLE);
            holder.itemView.setAlpha(row.alpha);
            if (row.image == null) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                // A failed load shows the error drawable in place of the image.
                mGlide.load(row.image).centerCrop().error(R.drawable.dop_error).into(holder.image);
            }
            // Holders are reused, so the listener and clickability are reset on every bind;
            // otherwise a recycled view could keep another row's click.
            holder.itemView.setOnClickListener(row.id < 0 ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(row);
                }
            });
            holder.itemView.setClickable(row.id >= 0);
        }
    }

    private void openProfile(Row row) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // add, not replace: the page underneath stays and the profile is drawn over it. Naming the
        // entry after the tab's back stack lets NavigationActivity.onBackPressed find and pop it.
        transaction.add(mContainer, profileOf(row));
        transaction.addToBackStack(mBackstack);
        transaction.commit();
    }

    // A missing or null value reads as "".
    protected static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        // Non-null values are read as strings, so a JSON number 12 becomes "12".
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    protected static int number(JsonObject row, String key, int missing) {
        JsonElement value = row.get(key);
        // Both an absent key and a JSON null give the fallback value, so a row without user_id
        // gets -1.
        return value == null || value.isJsonNull() ? missing : value.getAsInt();
    }

    protected static String join(String separator, String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            // Empty parts are skipped, and the separator only goes between kept parts: join(", ",
            // "", "B", "C") gives "B, C".
            if (!part.isEmpty()) {
                joined.append(joined.length() > 0 ? separator : "").append(part);
            }
        }
        return joined.toString();
    }

    /* A shown row: no image hides it; an id (a user's or a branch's) makes the row open that profile */
    public static class Row {
        public String image;
        public String title;
        public String text = "";
        public float alpha = 1f;
        /**
         * -1 means the row opens nothing.
         */
        public int id = -1;
        public int operationId;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView text;

        Holder(View view) {
            super(view);
            // In the spacer and footer these lookups find nothing.
            image = (ImageView) view.findViewById(R.id.entry_image);
            title = (TextView) view.findViewById(R.id.entry_title);
            text = (TextView) view.findViewById(R.id.entry_text);
        }
    }

    // As tall as the list minus its rows on screen, so the rows and the footer fill the list.
    private static class AutoFooter extends TextView {
        AutoFooter(Context context) {
            super(context);
            setGravity(Gravity.CENTER_HORIZONTAL);
            // 24 dp converted to pixels, for example 72 px at density 3.
            int padding = (int) (24 * getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The text is measured first, so the footer never gets shorter than its own text.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (getParent() instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) getParent();
                int rows = 0;
                for (int i = 0; i < list.getChildCount(); i++) {
                    View child = list.getChildAt(i);
                    // Only row views currently attached are added up; the spacer is left out. That
                    // means rows plus footer reach at least the list height, and with the spacer
                    // above them, the list can always scroll the whole header away.
                    if (child != this && list.getChildViewHolder(child).getItemViewType() == ROW) {
                        rows += child.getHeight();
                    }
                }
                // For example, a 1000 px list with 300 px of rows on screen gives a 700 px footer,
                // unless the text is taller.
                setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), list.getHeight() - rows));
            }
        }
    }
}
