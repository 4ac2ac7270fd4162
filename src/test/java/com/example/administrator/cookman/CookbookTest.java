/*
 * Drives the recipe app's home, category list and search result screens under Robolectric and
 * asserts the texts and launch intents that they show. Loading finishes asynchronously, so each
 * test polls with await before reading views. Each test also forces a fixed-size layout so that
 * RecyclerViews bind their children. The search helper keeps the last results screen in a static
 * field, and the third test later pulls on that screen.
 */
package com.example.administrator.cookman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.cookman.ui.activity.CookListActivity;
import com.example.administrator.cookman.ui.activity.CookSearchResultActivity;
import com.example.administrator.cookman.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CookbookTest {

    /** The results screen that the last search opened. */
    private static CookSearchResultActivity results;

    @Test
    public void homeShowsBundledCategoriesAndATagOpensItsRecipes() throws Exception {
        // setup() takes the activity through create, start and resume so that its views exist.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.recyclerview_tag) != null;
            }
        });
        RecyclerView categories = activity.findViewById(R.id.recyclerview_category);
        RecyclerView tags = activity.findViewById(R.id.recyclerview_tag);
        // A RecyclerView has no child views until it is measured and laid out, so without this
        // getChildCount would return 0.
        layout(categories);
        layout(tags);
        // Exactly two category rows, and the assertion after this one shows the tag texts of the
        // first category.
        assertEquals(2, categories.getChildCount());
        List<String> texts = texts(categories);
        assertTrue(texts.toString(), texts.contains("菜品") && texts.contains("工艺"));
        assertTrue(texts(tags).containsAll(java.util.Arrays.asList("荤菜", "素菜", "汤粥", "面点")));

        // Tapping the second category replaces the tag list, which is read again after a fresh
        // layout.
        categories.getChildAt(1).performClick();
        layout(tags);
        assertTrue(texts(tags).containsAll(java.util.Arrays.asList("炒", "蒸", "炖", "凉拌")));

        View coldDishes = findText(tags, "凉拌");
        assertNotNull(coldDishes);
        coldDishes.performClick();
        // getNextStartedActivity consumes the intent recorded by the click, so each launch can be
        // checked only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CookListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c0204", next.getStringExtra("cid"));
        assertEquals("凉拌", next.getStringExtra("name"));
    }

    @Test
    public void categoryScreenListsItsRecipes() throws Exception {
        // Opens the list screen directly with the same extras that a tag click puts in its intent.
        Intent intent = new Intent().putExtra("cid", "c0102").putExtra("name", "素菜");
        final CookListActivity activity = Robolectric.buildActivity(CookListActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerview_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        layout(list);
        assertEquals("素菜", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        List<String> texts = texts(list);
        // The count comes from the adapter, so rows that lie outside the laid-out area are counted
        // too. The check on 红烧肉 after this one makes sure that no recipe from another category
        // leaks in.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("番茄炒蛋", "地三鲜", "拍黄瓜", "蒜蓉西兰花")));
        assertTrue(!texts.contains("红烧肉"));
    }

    @Test
    public void searchListsTheRecipesWhoseNameHoldsTheKeyword() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.btn_search) != null;
            }
        });
        // The lists are compared in order. 皮蛋瘦肉粥 appears in both results because its name holds
        // both keywords.
        assertEquals(java.util.Arrays.asList("红烧肉", "皮蛋瘦肉粥", "猪肉白菜饺子", "粉蒸肉"), search(activity, "肉"));
        assertEquals(java.util.Arrays.asList("番茄炒蛋", "皮蛋瘦肉粥"), search(activity, "蛋"));

        // A pull for more at the end of the last page says so, and the list slides back.
        View list = results.findViewById(R.id.recyclerview_list);
        View refresh = results.findViewById(R.id.refresh_layout);
        long now = SystemClock.uptimeMillis();
        // Down at y 1000, moves to 700 and 400, then up at 400, at x 100: a drag 600 pixels upward
        // on the refresh layout, started at one time.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 1000}, {MotionEvent.ACTION_MOVE, 700},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 100, touch[1], 0));
        }
        assertEquals(results.getString(R.string.toast_msg_no_more_data), ShadowToast.getTextOfLatestToast());
        // The list must end with no vertical offset after the drag.
        assertEquals(0f, list.getTranslationY(), 0f);
    }

    /**
     * Types the keyword, taps search, waits for the results launch, then builds that screen from
     * the launch intent and returns the recipe names of its laid-out rows in order. It also checks
     * that the results title equals the keyword.
     */
    private static List<String> search(final MainActivity home, String keyword) throws Exception {
        ((EditText) home.findViewById(R.id.edit_search)).setText(keyword);
        home.findViewById(R.id.btn_search).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses peek so that the intent is still there for getNextStartedActivity after the
                // wait.
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CookSearchResultActivity.class.getName(), next.getComponent().getClassName());
        // Kept in the static field so that the calling test can later pull on the last results
        // screen.
        results = Robolectric.buildActivity(CookSearchResultActivity.class, next).setup().get();
        assertEquals(keyword, results.getSupportActionBar().getTitle().toString());
        RecyclerView list = results.findViewById(R.id.recyclerview_list);
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_cook_name)).getText().toString());
        }
        return names;
    }

    /**
     * Checks the condition up to 250 times, about 5 seconds of 20 ms sleeps. The sleeps let
     * background threads progress, and idle runs what they posted to the main thread. A condition
     * that is still false fails with "timed out".
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    private static void layout(View view) {
        // Exact specs give a 1080 by 1920 pixel pass whatever the view asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Collects the text of each TextView depth-first, buttons included. A TextView counts only if
     * it is visible itself, since the visibility of its parents is not checked.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the first TextView in depth-first order whose text equals the given text, whatever
     * its visibility, or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
