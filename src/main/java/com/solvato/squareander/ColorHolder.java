/*
 * Builds a lookup from frequency to ARGB color out of the raw resource R.raw.colors. The
 * constructor reads the whole resource as text, splits it on spaces and line breaks, and takes the
 * tokens in pairs: an integer frequency, then a color string for Color.parseColor.
 */
package com.solvato.squareander;

import android.app.Activity;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/*
 * Class to get color for frequency
 */

public class ColorHolder
{
    private Map<Integer, Integer> colors = new HashMap<Integer, Integer>();

    public ColorHolder(Activity activity) throws IOException
    {
        InputStream is = activity.getResources().openRawResource(R.raw.colors);

        String c = convertStreamToString(is);
        is.close();
        String[] colorsAr = c.split("[ \n\r]+");

        // Tokens must come in pairs, so an odd count throws ArrayIndexOutOfBoundsException on i+1.
        // A duplicate frequency keeps the later color.
        for (int i = 0; i < colorsAr.length; i+=2)
            colors.put(Integer.parseInt(colorsAr[i]), Color.parseColor(colorsAr[i+1]));
    }

    /**
     * Reads one byte at a time until read() returns -1. The text is decoded with the platform
     * default charset.
     */
    String convertStreamToString(InputStream is) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = is.read();

        while( i != -1)
        {
            baos.write(i);
            i = is.read();
        }

        return baos.toString();
    }

    /**
     * The frequency must be one listed in the resource, because an absent key unboxes null and
     * throws NullPointerException.
     */
    public int getColor(int frequency)
    {
        return colors.get(frequency); // argb color
    }
}
