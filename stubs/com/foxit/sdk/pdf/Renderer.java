// Stand-in for the commercial Foxit SDK, which no registry serves: only what this project calls,
// the PDF work handed on to PDFBox.
package com.foxit.sdk.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.foxit.sdk.common.Pause;
import com.foxit.sdk.common.Progressive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Renders pages onto a Bitmap, over what the bitmap already holds.
 */
public class Renderer {

    private final Bitmap bitmap;

    public Renderer(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The pause argument is ignored in this stub, so the whole page renders in one
     * continueProgress call, where Foxit's renderer can stop early when needPauseNow returns true.
     */
    public Progressive startRender(final PDFPage page, final Matrix matrix, Pause pause) {
        return new Progressive(new Callable<Object>() {
            @Override
            public Object call() throws IOException {
                render(page, matrix);
                return bitmap;
            }
        });
    }

    private void render(PDFPage page, Matrix matrix) throws IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float[] m = new float[9];
        matrix.getValues(m);

        BufferedImage drawn = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = drawn.createGraphics();
        g.setBackground(new Color(0, 0, 0, 0));
        g.translate(m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]);
        page.doc.renderer.renderPageToGraphics(page.index, g, m[Matrix.MSCALE_X], m[Matrix.MSCALE_Y]);
        g.dispose();

        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        result.setRGB(0, 0, w, h, pixels, 0, w);
        g = result.createGraphics();
        g.drawImage(drawn, 0, 0, null);
        g.dispose();
        result.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public void release() {
    }
}
