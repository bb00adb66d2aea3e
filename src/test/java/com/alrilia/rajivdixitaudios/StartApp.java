/*
 * Builds the home screen against the Backend and waits until the featured pager is laid out and
 * every visible category image has a drawable. It then prints the items the adapters hold and
 * draws the window into a bitmap. NATIVE graphics mode makes Canvas drawing produce real pixels,
 * which the saved image needs.
 */
package com.alrilia.rajivdixitaudios;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: `mvn test -Dtest=StartApp` starts the web service's stand-in, opens the
 * launcher, prints what the home screen shows and saves it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRun.start();
        CategoryListView home = Robolectric.buildActivity(CategoryListView.class).setup().get();
        ListView categories = home.findViewById(R.id.category_list);
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Waiting for the pager's laid-out height as well as its adapter ensures the cards are
        // measured before the window is drawn.
        AppRun.waitFor(() -> pager.getAdapter() != null && pager.getHeight() == 438 && categories.getChildCount() > 0);
        for (int i = 0; i < categories.getChildCount(); i++) {
            ImageView image = categories.getChildAt(i).findViewById(R.id.image);
            // Images load after the rows appear, so each visible row is awaited in turn.
            AppRun.waitFor(() -> image.getDrawable() != null);
        }
        System.out.println("Categories:");
        // Reads items straight from the adapters, so the printed lines match what the views were
        // bound from.
        for (CategoryItem c : ((CategoryListAdapter) categories.getAdapter()).items) {
            System.out.println("  " + c.getName() + "  (" + c.getImageUrl() + ")");
        }
        System.out.println("Featured:");
        for (FeaturedItem f : ((CardPagerAdapter) pager.getAdapter()).items) {
            System.out.println("  " + f.getName() + " | " + f.getCategory() + " | Duration : " + f.getDuration());
        }
        View decor = home.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the drawing covers the toolbar, list and
        // pager together.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in; the PNG format ignores
        // the quality argument.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
