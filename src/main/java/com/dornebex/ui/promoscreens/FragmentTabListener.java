/*
 * Gives each action-bar tab one fragment. On selection it reuses the fragment already registered
 * under the tab's tag, or instantiates fragmentClass and adds it into the fragmentContainer view.
 * On unselection it removes that fragment, using the transaction the action bar supplies.
 */
package com.dornebex.ui.promoscreens;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dornebex.R;

class FragmentTabListener<T extends Fragment> implements ActionBar.TabListener
{

    private final SherlockFragmentActivity activity;
    private final String tag;
    private final Class<T> fragmentClass;
    private final int containerId;
    private Fragment currentFragment;

    public FragmentTabListener(SherlockFragmentActivity activity,
                               String tag, Class<T> fragmentClass, int containerId)
    {
        this.activity = activity;
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.containerId = containerId;
    }

    @Override
    public void onTabReselected(Tab arg0, FragmentTransaction arg1)
    {

    }

    @Override
    public void onTabSelected(Tab arg0, FragmentTransaction ft)
    {
        // The lookup by tag runs on every selection, so a fragment the fragment manager already
        // holds, for example one restored after a configuration change, is attached again instead
        // of being added a second time.
        currentFragment = activity.getSupportFragmentManager().findFragmentByTag(tag);

        if (currentFragment == null)
        {
            currentFragment = Fragment.instantiate(activity, fragmentClass.getName());
            ft.add(R.id.fragmentContainer, currentFragment, tag);
        } else
        {
            ft.attach(currentFragment);
        }
    }

    @Override
    public void onTabUnselected(Tab tab, FragmentTransaction ft)
    {
        if (currentFragment != null)
        {
            ft.remove(currentFragment);
        }
    }
}
