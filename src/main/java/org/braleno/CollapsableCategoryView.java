/*
 * Base for day views whose category sections can be opened or closed. Each section's open state is
 * kept as a boolean in the private "utils" preferences file, under a key the caller gives.
 * loadStateFromPreferences reads that flag and applies it through updateCategoryView, which colors
 * the header and shows or hides the content. saveStateToPreferences stores a new flag.
 */
package org.braleno;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.pelrirel.period28.R;

public abstract class CollapsableCategoryView extends EventsForADay {

    protected CollapsableCategoryView(Context context) {
        super(context);
    }

    protected CollapsableCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected CollapsableCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void saveStateToPreferences(String categoryKey, boolean value) {
        SharedPreferences preferences = getContext().getSharedPreferences(
                "utils", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(categoryKey, value);
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        editor.apply();
    }

    protected void updateCategoryView(boolean isOpened, TextView categoryData, View data) {
        Resources resources = getContext().getResources();

        categoryData.setTextColor(isOpened ? resources.getColor(R.color.light_blue)
                : resources.getColor(R.color.dark_gray));

        // GONE, not INVISIBLE, so a closed section takes up no space in the layout.
        data.setVisibility(isOpened ? View.VISIBLE : View.GONE);
    }

    protected void loadStateFromPreferences(String categoryKey,
                                            TextView categoryView, View childView) {
        SharedPreferences preferences = getContext().getSharedPreferences(
                "utils", Context.MODE_PRIVATE);
        // Defaults to true, so a category that was never saved opens expanded.
        boolean isCategoryOpen = preferences.getBoolean(categoryKey, true);

        updateCategoryView(isCategoryOpen, categoryView, childView);
    }

}
