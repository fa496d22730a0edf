/*
 * Serves Picasso requests for local files by rendering one page of a PDF, or by decoding a crop of
 * a JPEG or PNG, into a bitmap. canHandleRequest and load both parse the request URI with the
 * inner Path class, which separates the decoded file path from query parameters such as page,
 * scale, password, start-x, start-y and color. loadPdf reads the whole file, opens and renders the
 * page with the Foxit SDK into a scratch bitmap, then copies it into a bitmap of the requested
 * config. loadImage crops with BitmapRegionDecoder. Load failures yield null.
 */
package com.allalin.pdflibrary.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.ArrayMap;
import android.util.Log;

import com.foxit.sdk.common.Pause;
import com.foxit.sdk.common.Progressive;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.PDFPage;
import com.foxit.sdk.pdf.Renderer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class TWXPicassoHandler extends RequestHandler {

    public TWXPicassoHandler(Context cnt) {

    }

    /**
     * Claims any URI whose decoded path contains ".pdf" anywhere, or that has a handle_by_twixl
     * parameter with any value, even an empty one.
     */
    @Override
    public boolean canHandleRequest(Request data) {
        Path p = new Path(data.uri.toString());
        if (p.getPath().contains(".pdf")) {
            return true;
        }
        return p.getParam("handle_by_twixl") != null;
    }

    /**
     * Paths are matched by substring in this order, so a path containing both ".pdf" and ".jpg"
     * goes to loadPdf. A claimed URI with none of the three extensions yields null.
     */
    @Override
    public Result load(Request request, int networkPolicy) {
        Path p = new Path(request.uri.toString());
        if (p.getPath().contains(".pdf")) {
            return loadPdf(p, request, networkPolicy);
        } else if (p.getPath().contains(".jpg") || p.getPath().contains(".png")) {
            return loadImage(p, request, networkPolicy);
        }
        return null;
    }

    private BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    /**
     * Returns null when a target side resolves to zero or when any step throws; the exception is
     * logged under TWX_PICASSO_LOADER instead of propagating. "page" is a zero-based index handed
     * to getPage.
     */
    private Result loadPdf(final Path p, Request request, int networkPolicy) {
        PDFPage page;
        Renderer r;
        PDFDoc doc;
        Progressive re;
        Matrix m;


        try {
            int pageIndex = p.getParam("page") != null ? Integer.parseInt(p.getParam("page")) : 0;
            // Without the parameter, scale is 0.95.
            double scale = p.getParam("scale") != null ? Double.parseDouble(p.getParam("scale")) : 0.95;
            String password = p.getParam("password") != null ? p.getParam("password") : "";
            int offSetX = p.getParam("start-x") != null ? Integer.parseInt(p.getParam("start-x")) : 0;
            int offSetY = p.getParam("start-y") != null ? Integer.parseInt(p.getParam("start-y")) : 0;
            double pageH;
            double pageW;
            Bitmap bmp;
            File file = new File(p.getPath());

            byte[] buf = new byte[(int) file.length()];

            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
            in.read(buf, 0, buf.length);
            in.close();

            doc = new PDFDoc(buf);
            // The password's bytes use the platform default charset. An empty string is passed
            // when no password parameter is present.
            doc.load(password.getBytes());

            page = doc.getPage(pageIndex);
            if (!page.isParsed()) {
                // The pause callback always answers false, so parsing runs to completion on the
                // calling thread inside the loop below.
                re = page.startParse(0L,
                        new Pause() {
                            @Override
                            public boolean needPauseNow() {
                                return false;
                            }
                        }, false);
                boolean parsing = true;
                while (parsing) {
                    // 0 signals an error, 1 that more work remains
                    int rc = re.continueProgress();
                    if (rc == 0) {
                        throw new RuntimeException("PAGE PARSE ERROR");
                    } else if (rc != 1) {
                        parsing = false;
                    }
                }

                re.release();
            }

            // A zero Picasso target dimension means none was requested, so the page's own size in
            // PDF units is used instead.
            double reqH = request.targetHeight == 0 ? page.getHeight() : request.targetHeight;
            double reqW = request.targetWidth == 0 ? page.getWidth() : request.targetWidth;

            if (reqW == 0 || reqH == 0) return null;

            // reqH becomes the smaller target side, and scaling, the larger of the two ratios,
            // makes the page's smaller side match it. Example: target 800x600, page 612x792, scale
            // 0.95 gives reqH 600, scaling 600/612 = 0.980 and a bitmap of 570x738.
            if (request.centerInside) {
                double ver = reqH;
                double hor = reqW;

                reqH = hor > ver ? ver : reqW;
                pageW = page.getWidth();
                pageH = page.getHeight();

                double scaleW = reqH / pageW;
                double scaleH = reqH / pageH;

                double scaling = scaleW > scaleH ? scaleW : scaleH;

                pageW = pageW * scaling * scale;
                pageH = pageH * scaling * scale;


                bmp = Bitmap.createBitmap((int) Math.ceil(pageW), (int) Math.ceil(pageH), Bitmap.Config.ARGB_8888);

                // Multiplying the offsets by -scale shifts the page left and up by the scaled
                // start-x and start-y.
                m = page.getDisplayMatrix((int) (offSetX * -1 * scale), (int) (offSetY * -1 * scale), (int) Math.ceil(pageW), (int) Math.ceil(pageH), 0);


            } else {
                // The bitmap is the target size times scale, while the matrix keeps the page's
                // aspect ratio at that width. Example: target 1000x1000, page 612x792, scale 0.95
                // gives a 950x950 bitmap with the page drawn 950 wide and 1230 tall, so its lower
                // part falls outside.
                pageH = page.getHeight();
                pageW = page.getWidth();

                double scaling = reqW / pageW;
                double bmpW = reqW * scale;
                double bmpH = reqH * scale;

                bmp = Bitmap.createBitmap((int) Math.ceil(bmpW), (int) Math.ceil(bmpH), Bitmap.Config.ARGB_8888);
                // color is parsed as a decimal int in ARGB packing, so -1 gives opaque white.
                // Without it the bitmap starts transparent.
                if (p.getParam("color") != null) {
                    bmp.eraseColor(Integer.parseInt(p.getParam("color")));
                }
                m = page.getDisplayMatrix((int) (offSetX * -1 * scale), (int) (offSetY * -1 * scale), (int) Math.ceil(bmpW), (int) Math.ceil(pageH * scaling * scale), 0);
            }


            r = new Renderer(bmp);

            re = r.startRender(page, m, new Pause() {
                @Override
                public boolean needPauseNow() {
                    return false;
                }
            });

            boolean rendering = true;
            while (rendering) {
                int rc = re.continueProgress();
                if (rc == 0) {
                    throw new RuntimeException("RENDERER PARSE ERROR");
                } else if (rc != 1) {
                    rendering = false;
                }
            }

            re.release();

            r.release();

            doc.closePage(pageIndex);
            doc.release();
            // Copies the ARGB_8888 render into a bitmap of the config Picasso asked for. RGB_565
            // has no alpha, so it is first filled with opaque white and transparent page areas
            // come out white.
            Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), request.config != null ? request.config : Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if(request.config == Bitmap.Config.RGB_565) {
                canvas.drawARGB(255, 255, 255, 255);
            }
            Paint paint = new Paint();
            canvas.drawBitmap(bmp, 0, 0, paint);


            return new Result(bitmap, Picasso.LoadedFrom.DISK);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TWX_PICASSO_LOADER", String.valueOf(e.getLocalizedMessage()));
        }


        return null;
    }

    /**
     * Decodes at the image's full resolution. scale is source pixels per target pixel, offsets and
     * target height are converted into source pixels, and the region spans the full source width.
     * Example: a 2000x3000 image with target 500x400 and start-y 100 gives scale 4 and Rect(0,
     * 400, 2000, 2000). An IOException yields null.
     */
    private Result loadImage(final Path p, Request request, int networkPolicy) {
        int offSetX = p.getParam("start-x") != null ? Integer.parseInt(p.getParam("start-x")) : 0;
        int offSetY = p.getParam("start-y") != null ? Integer.parseInt(p.getParam("start-y")) : 0;


        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(p.getPath(), true);
            double reqH = request.targetHeight == 0 ? decoder.getHeight() : request.targetHeight;
            double reqW = request.targetWidth == 0 ? decoder.getWidth() : request.targetWidth;
            double scale = decoder.getWidth() / reqW;
            reqH *= scale;
            int left = (int) (offSetX * scale);
            int top = (int) (offSetY * scale);
            Bitmap result = decoder.decodeRegion(new Rect(left, top, (int) Math.ceil(reqW * scale + left), (int) Math.ceil(reqH + top)), bitmapOptions);
            decoder.recycle();
            return new Result(result, Picasso.LoadedFrom.DISK);
        }catch(IOException e){
            return null;
        }
    }

    /**
     * Splits a URI string into the part before '?' and its key=value pairs, each percent-decoded.
     */
    private class Path {
        /**
         * Decoded text before the first '?', or the whole decoded string when there is no '?'.
         */
        private String path;
        private Map<String, String> parameters;

        private String getParam(String key){
            return parameters.get(key);
        }

        public Path(String path){
            parameters = new ArrayMap<>();
            if(path.indexOf('?') != -1) {
                this.path = Uri.decode(path.substring(0, path.indexOf('?')));

                int e = path.indexOf('?') + 1;

                // e points just past '?' or '&'. After the last pair indexOf returns -1, so e
                // becomes 0 and the loop ends. A pair without '=' gets an empty value, and a
                // repeated key keeps its last value.
                while(e > 0){
                   int amp = path.indexOf('&', e);
                   int end = amp != -1 ? amp : path.length();
                   int eq = path.indexOf('=', e);
                   // An '=' found past the next '&' belongs to a later pair, so eq is clamped to
                   // this pair's end. For "a&b=1" the first pair reads key "a" with value "".
                   eq = eq != -1 ? Math.min(eq, end) : end;
                   String key = Uri.decode(path.substring(e, eq));
                   String value = Uri.decode(path.substring(Math.min(eq + 1, end), end));
                   e = amp + 1;
                   parameters.put(key, value);
                }


            } else {
                this.path = Uri.decode(path);
            }
        }

        public String getPath() {
            return path;
        }
    }

}
