/*
 * Feeds a ViewPager with one ReminderFragment per enabled entry in BaseApplication's
 * landing-screen date list. getCount counts the enabled entries, and getItem maps a page position
 * to the argument the fragment is created with.
 */
package com.pellarix.pillreminder.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.fragements.ReminderFragment;

import timber.log.Timber;

public class ReminderPagerAdapter extends FragmentStatePagerAdapter {


    public ReminderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {

        int countShow = 0;
        for (int i = 0; i < BaseApplication.getInstance().getLandingScreenDateModelArrayList().size(); i++) {
            if (BaseApplication.getInstance().getLandingScreenDateModelArrayList().get(i).isEnable()) {
                countShow++;
            }
        }
        return countShow;
    }

    @Override
    public Fragment getItem(int position) {

        // The loop counts enabled entries until it passes position, so tempPosition ends equal to
        // position when enough entries are enabled. Example: entries enabled, disabled, enabled at
        // position 1 give newInstance(1), the page index, not the list index 2.
        int tempPosition = 0;
        int j = 0;
        for (int i = 0; i < BaseApplication.getInstance().getLandingScreenDateModelArrayList().size(); i++) {
            if (j <= position) {
               if (BaseApplication.getInstance().getLandingScreenDateModelArrayList().get(i).isEnable()) {
                    Timber.d("1 temp  position is %d", tempPosition);
                    tempPosition = j;
                    Timber.d("1 temp  position is %d", tempPosition);
                    j += 1;
                    Timber.d("1 temp j is %d", j);
                }
            } else {
                break;
            }
        }

        Timber.d("creating fragment for position %s ", "" + tempPosition);

        return ReminderFragment.newInstance(tempPosition);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
        // picking up changes in which entries are enabled.
        return POSITION_NONE;
    }

}
