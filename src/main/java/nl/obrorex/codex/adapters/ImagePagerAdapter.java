/*
 * Feeds a ViewPager a fixed array of pages, each showing an image and a title. instantiateItem
 * inflates and fills the page for a position, adds it to the container and returns the page View
 * itself as the page key. isViewFromObject can therefore compare by identity, and destroyItem
 * removes that same view.
 */
package nl.obrorex.codex.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.obrorex.codex.R;

/**
 * One page per item, inflated from the page layout: the drawable goes in the ImageView "image"
 * and the title in the TextView "title".
 */
public class ImagePagerAdapter extends PagerAdapter {
  private final Context mContext;
  private final int mPageLayoutResId;
  private final Item[] mItems;

  public ImagePagerAdapter(Context context, int pageLayoutResId, Item[] items) {
    mContext = context;
    mPageLayoutResId = pageLayoutResId;
    mItems = items;
  }

  @Override
  public int getCount() {
    return mItems.length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Inflating with attachToRoot false leaves the attaching to addView below. Inflating with true
    // would give the page a parent already, and addView would then fail.
    View page = LayoutInflater.from(mContext).inflate(mPageLayoutResId, container, false);
    ((ImageView) page.findViewById(R.id.image)).setImageResource(mItems[position].mDrawableRes);
    ((TextView) page.findViewById(R.id.title)).setText(mItems[position].mTitleRes);
    container.addView(page);
    return page;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  /**
   * Holds two resource ids, not loaded resources; they are resolved only when a page is
   * instantiated.
   */
  public static class Item {
    private final int mDrawableRes;
    private final int mTitleRes;

    public Item(int drawableRes, int titleRes) {
      mDrawableRes = drawableRes;
      mTitleRes = titleRes;
    }
  }
}
