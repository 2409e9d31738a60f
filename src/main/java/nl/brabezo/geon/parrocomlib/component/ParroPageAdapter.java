/*
 * Supplies ViewPager pages, one for each ParroPageAdapterEnum constant, each inflating that
 * constant's layout.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class ParroPageAdapter extends PagerAdapter
{
	private Context context;

	public ParroPageAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The position indexes the enum values directly, so page order follows the declaration
		// order; position 0 inflates the first constant's layout.
		ParroPageAdapterEnum pageAdapterEnum = ParroPageAdapterEnum.values()[position];

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without attaching so the container supplies the layout params, then added
		// explicitly; the layout itself is the page key that isViewFromObject compares.
		ViewGroup layout = (ViewGroup) inflater.inflate(pageAdapterEnum.getLayoutResId(), container, false);
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public int getCount()
	{
		return ParroPageAdapterEnum.values().length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

}
