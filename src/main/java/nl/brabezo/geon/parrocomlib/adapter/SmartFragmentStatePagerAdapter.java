/*
 * Pager adapter that remembers the fragment made for each position until it is destroyed, so
 * callers can reach it through getRegisteredFragment. The page count is the tab count given at
 * construction, and addTab increases it. An optional list of positions decides where an action
 * button is shown.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import nl.brabezo.geon.parrocomlib.fragment.ParroBaseFragment;

public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
	private boolean isBottomBar = false;
	private int numOfTabs;
	private List<Integer> visibleActionButtonPositions;

	public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
	public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager, int tabCount){
		this(fragmentManager);
		this.numOfTabs = tabCount;
	}
	public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager, int tabCount, boolean isBottomBar){
		this(fragmentManager, tabCount);
		this.isBottomBar = isBottomBar;
	}

	// Register the fragment when the item is instantiated
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A cached fragment is returned without asking the base class, so super is consulted only
		// for positions that are not registered.
		Fragment fragment = registeredFragments.get(position);
		if(fragment == null){
			fragment = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, fragment);
		}
		return fragment;
	}
	
	// Unregister when the item is inactive
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}
	
	public void onAfterFragmentInstantiatedForTheFirstTime(ParroBaseFragment fragment) {

	}
	
	// Returns the fragment for the position (if instantiated)
	public Fragment getRegisteredFragment(int position) {
		return registeredFragments.get(position);
	}

	@Override
	public int getCount() {
		// The count is zero when the adapter is built with the one-argument constructor.
		return numOfTabs;
	}
	
	public void setCurrentItem(int pos) {

	}
	public boolean isBottomBar() {
		return isBottomBar;
	}

	public void addTab() {
		// ViewPager expects notifyDataSetChanged after the count changes, and this method doesn't
		// call it.
		this.numOfTabs++;
	}

	public void setVisibleActionButtonPositions(List<Integer> visibleActionButtonPositions) {
		this.visibleActionButtonPositions = visibleActionButtonPositions;
	}

	public boolean getActionButtonVisibleAtPosition (int pos) {
		// The int is boxed, so indexOf matches positions by value. The list must have been set
		// non-null first, and useActionButtonVisibilityList reports whether it has been.
		return visibleActionButtonPositions.indexOf(pos) >= 0;
	}
	public boolean useActionButtonVisibilityList() {
		return visibleActionButtonPositions != null;
	}
}
