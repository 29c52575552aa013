/*
 * Shows a swipeable set of images with titles in a ViewPager, built from paired drawable and title
 * resource id arrays passed as fragment arguments. onCreate turns the arrays into adapter items
 * and reads optional layout overrides, onCreateView inflates the chosen layout, and onViewCreated
 * finds the pager and attaches an adapter. The adapter is attached only once both the pager and
 * the items exist, and subclasses can replace it through createAdapter.
 */
package nl.obrorex.codex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.obrorex.codex.R;
import nl.obrorex.codex.adapters.ImagePagerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePagerFragment extends Fragment {
  private static final Logger sLogger = LoggerFactory.getLogger(ImagePagerFragment.class);

  private ViewPager mPager;
  private ImagePagerAdapter.Item[] mItems;
  private int mLayoutId = R.layout.fragment_image_pager;
  private int mImagePagerLayoutId = R.layout.view_image_pager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();

    if (arguments != null) {
      if (arguments.containsKey(ImagePagerFragment.Arguments.sImages) && arguments.containsKey(ImagePagerFragment.Arguments.sTitles)) {
        int[] drawables = arguments.getIntArray(ImagePagerFragment.Arguments.sImages);
        int[] titles = arguments.getIntArray(ImagePagerFragment.Arguments.sTitles);

        // The arrays are paired by index, so their lengths must match. With 3 drawables and 2
        // titles nothing is built, mItems stays null and the pager gets no adapter.
        if (drawables.length != titles.length) {
          sLogger.error(String.format("ignored arguments because drawables has %d items while titles has %d items", drawables.length, titles.length));
        } else {
          mItems = new ImagePagerAdapter.Item[drawables.length];
          for (int i = 0; i < drawables.length; i++) {
            mItems[i] = new ImagePagerAdapter.Item(drawables[i], titles[i]);
          }

          // On a new instance the pager is not found until onViewCreated, so createAdapter returns
          // null here and nothing is set.
          bindDataToViews();
        }
      }

      // Layout overrides are read even when the image arguments are absent or rejected; a missing
      // key keeps the default.
      mLayoutId = arguments.getInt(ImagePagerFragment.Arguments.sLayoutResourceId, mLayoutId);
      mImagePagerLayoutId = arguments.getInt(Arguments.sImagePagerLayoutResourceId, mImagePagerLayoutId);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(mLayoutId, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mPager = (ViewPager)view.findViewById(R.id.pager);
    if (mPager == null) {
      // A custom layout given through the arguments must still contain a ViewPager with id pager.
      throw new RuntimeException("ImagePagerFragment layout incorrect: no ViewPager found with id \"pager\"");
    }

    bindDataToViews();
  }

  private void bindDataToViews() {
    PagerAdapter adapter = createAdapter();

    if (adapter != null) {
      mPager.setAdapter(adapter);
    }
  }

  /**
   * Returning null tells bindDataToViews to leave the pager untouched.
   */
  protected PagerAdapter createAdapter() {
    return (mPager != null && mItems != null) ? new ImagePagerAdapter(getActivity(), mImagePagerLayoutId, mItems) : null;
  }

  public static final class Arguments {
    public static final String sLayoutResourceId = "LAYOUT_RESOURCE_ID";
    public static final String sImagePagerLayoutResourceId = "IMAGE_PAGER_LAYOUT_RESOURCE_ID";
    public static final String sImages = "DRAWABLE_RESOURCE_IDS";
    public static final String sTitles = "TITLES";
  }
}
