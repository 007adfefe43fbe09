/*
 * One shared array of drawable ids. It is public, static and not final, so any code can replace
 * the array or its entries.
 */
package com.example.imageblurbg.EditingPackage;

import com.example.imageblurbg.R;

/** The bundled backgrounds of the Gallery tab; entry 0 is "none", which clears the background. */
public class Glob {
    public static int[] bgImage = {R.drawable.ic_none, R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3};
}
