/*
 * Starts the app as a phone does, under Robolectric, and prints what the screen shows.
 * mvn -B test -Dtest=Start                  the launcher start
 * mvn -B test -Dtest=Start -Dopen=FILE      the start that opens a .sqnc or .sqs file
 * The normal test run leaves it out (pom.xml).
 */
package com.solvato.squareander;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start()
    {
        String open = System.getProperty("open");
        Intent intent = open == null || open.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(open).getAbsoluteFile()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder(activity.getTitle() + "  menu:");
        Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            screen.append(" [").append(menu.getItem(i).getTitle()).append(']');
        print(activity.findViewById(android.R.id.content), screen.append('\n'));
        System.out.println(screen);
    }

    /** Texts of the shown views in screen order; a list prints all its rows, each with its colour. */
    private static void print(View view, StringBuilder screen)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;

        if (view instanceof ListView)
        {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
            {
                View row = list.getAdapter().getView(i, null, list);
                StringBuilder line = new StringBuilder();
                print(row, line);
                if (row.getBackground() instanceof ColorDrawable)
                    line.append(String.format("(#%06X)", 0xFFFFFF & ((ColorDrawable) row.getBackground()).getColor()));
                screen.append("  row ").append(i).append(": ").append(line.toString().replace('\n', ' ').trim()).append('\n');
            }
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), screen);
        }
        else if (view instanceof TextView)
            screen.append(((TextView) view).getText()).append('\n');
    }
}
