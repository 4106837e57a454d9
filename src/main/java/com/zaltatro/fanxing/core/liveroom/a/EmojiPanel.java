/*
 * Splits the emoji list, fetched once in the constructor, into pages of PAGE_SIZE. Each page is
 * built on demand as a GridView with its own adapter over a subList. Subclasses choose the emoji
 * set through the member flag and supply the tap handler through createClickListener, which is
 * called once per page built. Pages are added to and removed from the container directly, and each
 * view is its own page key.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.liveroom.entity.EmojiEntity;
import com.zaltatro.fanxing.core.liveroom.helper.RichTextHelper;

import java.util.List;

/**
 * Pages of an emoji set, 7 by 3 on a page; a tap inserts the emoji into editText.
 */
abstract class EmojiPanel extends PagerAdapter {

    private static final int COLUMNS = 7;

    /**
     * 21 emoji on a page: 7 columns by 3 rows.
     */
    private static final int PAGE_SIZE = COLUMNS * 3;

    /**
     * Package-private, so subclasses and the listeners they build can reach the context and the
     * EditText.
     */
    Context context;

    EditText editText;

    /**
     * Fixed at construction. getCount and instantiateItem both assume its size does not change.
     */
    private final List<EmojiEntity> emojis;

    EmojiPanel(Context context, EditText editText, boolean member) {
        this.context = context;
        this.editText = editText;
        this.emojis = RichTextHelper.emojis(context, member);
    }

    abstract AdapterView.OnItemClickListener createClickListener();

    @Override
    public int getCount() {
        // Ceiling division. With 45 emoji, (45 + 20) / 21 gives 3 pages, and the last page holds
        // 3. An empty list gives 0 pages.
        return (emojis.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The last page is cut at the end of the list, so page 2 of 45 emoji covers indexes 42 to
        // 44. subList returns a view backed by emojis.
        final List<EmojiEntity> page = emojis.subList(position * PAGE_SIZE,
                Math.min(emojis.size(), (position + 1) * PAGE_SIZE));
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return page.size();
            }

            @Override
            public Object getItem(int i) {
                return page.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // A recycled cell is reused, but its size, padding and image are still set again
                // below.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(context);
                // Each cell is 40dp square with padding of an eighth of that on every side, for
                // example 40px with 5px padding at a density of 1.
                int size = CommonUtils.dpToPx(context, 40);
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setPadding(size / 8, size / 8, size / 8, size / 8);
                // The drawable is found by name built from the emoji id, so id 12 looks up
                // fanxing_emoji_12. getIdentifier returns 0 when no drawable has that name.
                image.setImageResource(context.getResources().getIdentifier("fanxing_emoji_" + page.get(i).id,
                        "drawable", context.getPackageName()));
                return image;
            }
        });
        grid.setOnItemClickListener(createClickListener());
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the GridView that instantiateItem added, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the very view it added as the page's key.
        return view == object;
    }
}
