/*
 * Decides once per instance whether an activity should enable home-as-up navigation, and caches
 * the answer.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.Activity;

public final class HomeAsUpResolver
{

    private boolean homeAsUpEnabled;
    private boolean homeAsUpResolved;

    public HomeAsUpResolver()
    {
    }

    public final boolean shouldUseHomeAsUp(Activity activity, String parentValue)
    {
        // The first call fixes the result. Later calls return it whatever activity or value they
        // pass.
        if (!homeAsUpResolved)
        {
            boolean enabled;
            // The result is enabled unless parentValue is exactly "none" and no parent activity
            // name is found. A null parentValue also counts as enabled.
            if (!"none".equals(parentValue) || ActivityUtils.getParentActivityName(activity) != null)
            {
                enabled = true;
            } else
            {
                enabled = false;
            }
            homeAsUpEnabled = enabled;
            homeAsUpResolved = true;
        }
        return homeAsUpEnabled;
    }
}
