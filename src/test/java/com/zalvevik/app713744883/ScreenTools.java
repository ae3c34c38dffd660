/*
 * Renders a view tree into a PNG file and into an indented text outline of its visible views. draw
 * and savePng are meant to be chained: draw paints the view at its current size, and savePng
 * writes the result under target/screenshots. describe walks the tree depth-first and prints one
 * line for each visible view that has text or an id.
 */
package com.zalvevik.app713744883;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** StartApp's helpers: draw a window into a PNG, and outline what it shows. */
final class ScreenTools {
    private ScreenTools() {}

    /** Draws the view (normally the window's decor view) into a bitmap; needs @GraphicsMode(NATIVE). */
    static Bitmap draw(View view) {
        // The bitmap takes the view's current laid-out size, so call this after layout;
        // createBitmap throws IllegalArgumentException when either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The directory is resolved against the JVM's working directory, which under Maven is the
     * module directory. The result of mkdirs is ignored, so a directory that can't be made
     * surfaces as a FileNotFoundException from the stream. A file with the same name is
     * overwritten, and the File is returned so the caller can print its path.
     */
    static File savePng(Bitmap bitmap, String name) throws IOException {
        File dir = new File(System.getProperty("user.dir"), "target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A text outline of what is visible on screen: one line per view that shows text. */
    static String describe(View root) {
        StringBuilder sb = new StringBuilder();
        walk(root, 0, sb);
        return sb.toString();
    }

    private static void walk(View v, int depth, StringBuilder sb) {
        // A view that is INVISIBLE or GONE ends the recursion, so none of its children are listed,
        // even ones that are VISIBLE themselves.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : idName(v);
        String text = null;
        // Order matters: EditText extends TextView, so it is tested first and is listed even when
        // empty, as input="". A TextInputLayout with a null hint is not a TextView, so its text
        // stays null.
        if (v instanceof TextInputLayout && ((TextInputLayout) v).getHint() != null) {
            text = "hint=\"" + ((TextInputLayout) v).getHint() + "\"";
        } else if (v instanceof EditText) {
            text = "input=\"" + ((EditText) v).getText() + "\"";
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            text = "\"" + ((TextView) v).getText() + "\"";
        }
        // Containers without an id or text are skipped, but their children still indent by tree
        // depth. For example, a TextView at depth 1 prints as: two spaces, then TextView #title
        // "Home" [720x112].
        if (text != null || !id.isEmpty()) {
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (!id.isEmpty()) sb.append(" #").append(id);
            if (text != null) sb.append(' ').append(text);
            sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), depth + 1, sb);
        }
    }

    /**
     * getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for ids that
     * are not in the resources, such as ones generated at runtime. The id is then shown in hex.
     */
    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
