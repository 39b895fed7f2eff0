/*
 * Static helpers convert between Drawable, Bitmap and PNG byte arrays, fetch images over HTTP,
 * scale bitmaps, copy file trees and shrink JPEG files on disk. The URL methods go through
 * getInputStreamFromUrl, which returns null instead of throwing, and the drawable and bitmap
 * variants decode that stream and then close it. The shrinking methods re-encode a decoded bitmap
 * as JPEG at falling quality until the bytes fit a size limit. The Context-taking resizeImageTo
 * rewrites the file in place and then hands it to makeThumbnailImage, which writes a second,
 * smaller copy into the thumbnail directory.
 */
package com.velveto.projects.ImageUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.velveto.projects.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

public class ImageUtil {

    /**
     * Throwing here blocks instantiation, even through reflection; every member is used
     * statically.
     */
    private ImageUtil() {
        throw new AssertionError();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Only a BitmapDrawable can be converted; any other Drawable subclass makes this cast
        // throw ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public static Drawable bitmapToDrawable(Resources resources, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(resources, bitmap);
    }

    public static byte[] drawableToByte(Drawable drawable) {
        // A null drawable yields a null array, because both steps pass null straight through.
        return bitmapToByte(drawableToBitmap(drawable));
    }

    public static Bitmap byteToBitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // decodeByteArray returns null when the bytes are not a decodable image, so callers get
        // null for both missing and bad data.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static byte[] bitmapToByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //if you choose PNG format then this parameter is ignored,because PNG is lossless!
        bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, baos);
        return baos.toByteArray();
    }

    public static Drawable byteToDrawable(Resources resources, byte[] data) {
        Bitmap bitmap = byteToBitmap(data);
        // Null or empty data yields a null Drawable, because each step returns null for null
        // input.
        return bitmapToDrawable(resources, bitmap);
    }

    public static InputStream getInputStreamFromUrl(String url, int timeout) {
        return getInputStreamFromUrl(url, timeout, null);
    }

    public static InputStream getInputStreamFromUrl(String url, int timeout,
                                                    Map<String, String> requestHeaderMap) {
        InputStream content = null;
        URL imageUrl = null;
        HttpURLConnection urlConnection = null;
        try {
            imageUrl = new URL(url);
            urlConnection = (HttpURLConnection) imageUrl.openConnection();
            // Entries with a null or empty key are skipped; each remaining entry sets that request
            // header, replacing any earlier value.
            if (requestHeaderMap != null && requestHeaderMap.size() != 0 && urlConnection != null) {
                for (Map.Entry<String, String> entry : requestHeaderMap.entrySet()) {
                    if (entry.getKey() == null || entry.getKey().length() == 0) {
                        continue;
                    }
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (urlConnection != null) {
                // Only the read timeout is set, in milliseconds; zero or a negative value leaves
                // the connection's default in place.
                if (timeout > 0) {
                    urlConnection.setReadTimeout(timeout);
                }
                // getInputStream sends the request; an HTTP error status surfaces as an
                // IOException, which the catch below absorbs.
                content = urlConnection.getInputStream();
            }
        } catch (MalformedURLException e) {

        } catch (IOException e) {
        }
        // A malformed URL or any I/O failure leaves content null, so callers must check for null;
        // on success the caller owns the stream and has to close it.
        return content;
    }

    public static Drawable getDrawableFromUrl(String url, int timeout) {
        return getDrawableFromUrl(url, timeout, null);
    }

    public static Drawable getDrawableFromUrl(String url, int timeout,
                                              Map<String, String> requestHeaderMap) {
        InputStream is = getInputStreamFromUrl(url, timeout, requestHeaderMap);
        // "src" is only the source name handed to the decoder; the stream is closed once decoding
        // returns.
        Drawable d = Drawable.createFromStream(is, "src");
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
        return d;
    }

    public static Bitmap getBitmapFromUrl(String url, int timeout) {
        return getBitmapFromUrl(url, timeout, null);
    }

    public static Bitmap getBitmapFromUrl(String url, int timeout, Map<String, String> requestHeaderMap) {
        InputStream is = getInputStreamFromUrl(url, timeout, requestHeaderMap);
        // Same flow as getDrawableFromUrl: fetch, decode, then close the stream whatever the
        // decode produced.
        Bitmap bm = BitmapFactory.decodeStream(is);
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
        return bm;
    }

    public static Bitmap scaleImageTo(Bitmap bm, int wantedWidth, int wantedHeight) {
        // Each factor is target size over current size on its own axis, so 400x300 to 200x200
        // gives 0.5 and about 0.667, and the aspect ratio is not kept.
        float scaleX = (float) wantedWidth / bm.getWidth();
        float scaleY = (float) wantedHeight / bm.getHeight();
        return scaleImage(bm, scaleX, scaleY);
    }

    public static Bitmap scaleImage(Bitmap bm, float scaleX, float scaleY) {
        if (bm == null) {
            return null;
        }

        //Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        //Create a new bitmap and convert it to a format understood by the ImageView
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {

        if (!targetLocation.exists()) {
            targetLocation.mkdirs();
        }

        // A directory is copied by recursing on each child name into the same name under the
        // target.
        if (sourceLocation.isDirectory()) {
            String[] children = sourceLocation.list();
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {
                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {
                // Copy the bits from in stream to out stream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 1024 bytes, and try-with-resources closes both streams even when a read or write
                // fails.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    public static void resizeImageTo(File file, int sizeInKb, Context context) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // Once the bitmap is decoded into memory, the file can be deleted and then rewritten at the
        // same path below. A file that does not decode is kept, and the compress below throws.
        if (bitmap != null && file.exists()) file.delete();

        int sufSize = 1024;
        int threshSize = sufSize * sizeInKb;
        // The threshold is sizeInKb * 1024 bytes, so 200 gives 204800. Quality starts at 105
        // because it drops by 5 before each encode, which makes the first try 100.
        int compressQuality = 105;
        int streamLength = threshSize;
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        // Each pass clears the buffer and encodes again, so afterwards it holds only the last
        // attempt. The loop stops once the output is under the threshold or after the pass at
        // quality 5; tries run 100, 95, ..., 10, 5.
        while (streamLength >= threshSize && compressQuality > 5) {
            try {
                bmpStream.flush();
                bmpStream.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
            compressQuality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, bmpStream);
            byte[] myByte = bmpStream.toByteArray();
            streamLength = myByte.length;
        }
        // The last attempt is written over the original path, and makeThumbnailImage reads that
        // file again. recycle frees the pixel memory, so the bitmap must not be used after this.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bmpStream.toByteArray());
            fos.flush();
            bmpStream.flush();
            bmpStream.close();
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Thumbnails aim for 20 KB (20480 bytes) and use the same quality steps.
        makeThumbnailImage(file, 20, context);

    }

    /**
     * Leaves the given file unchanged and writes the first JPEG attempt under sizeInKb, or the
     * quality-5 attempt, into the thumbnail directory under the same file name.
     */
    public static void makeThumbnailImage(File file, int sizeInKb, Context context) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

        ByteArrayOutputStream bmpStream;
        int streamLength;
        int sufSize = 1024;
        int thresh = sufSize * sizeInKb;
        streamLength = thresh;
        bmpStream = new ByteArrayOutputStream();

        int compress = 105;
        while (streamLength >= thresh && compress > 5) {
            try {
                bmpStream.flush();
                bmpStream.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
            compress -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, compress, bmpStream);
            byte[] myByte = bmpStream.toByteArray();
            streamLength = myByte.length;
        }
        // The directory name and the file name are joined as plain strings, with no separator
        // added between them.
        try (FileOutputStream fos = new FileOutputStream(new File(Utils.getAppImagesThumbDirectoryName(context) + file.getName()))) {
            fos.write(bmpStream.toByteArray());
            fos.flush();
            bmpStream.flush();
            bmpStream.close();
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void resizeImageTo(int MaxSizeKB, File f, int MinWidth, int MinHeight) {
        Date start = new Date();
        Utils.displayLog(ImageUtil.class, "Start date: " + start);
        // The limit is in bytes, so 500 gives 512000.
        int MAX_IMAGE_SIZE = MaxSizeKB * 1024;
        Bitmap photo = BitmapFactory.decodeFile(f.getPath());
        if (photo.getWidth() >= MinWidth && photo.getHeight() >= MinHeight) {
            BitmapFactory.Options bitopt = new BitmapFactory.Options();
            bitopt.inSampleSize = 1;
            Utils.displayLog(ImageUtil.class, "Ori_Width:" + photo.getWidth() + "  Ori_Height:" + photo.getHeight() + "  Ori_inSampleSize:" + bitopt.inSampleSize);
            // Re-decodes the file with a growing inSampleSize until width or height drops below
            // its minimum. With minimums of 1000x1000, a 4000x3000 image comes back at 2000x1500
            // at size 2, and the loop goes on. The outer check only skips the logging when no
            // downsampling happens.
            while (photo.getWidth() >= MinWidth && photo.getHeight() >= MinHeight) {
                bitopt.inSampleSize++;
                photo = BitmapFactory.decodeFile(f.getPath(), bitopt);
                Utils.displayLog(ImageUtil.class, "Comp_Width:" + photo.getWidth() + "  Comp_Height:" + photo.getHeight() + "  Comp_inSampleSize:" + bitopt.inSampleSize);

            }
            Utils.displayLog(ImageUtil.class, "New_Width:" + photo.getWidth() + "  New_Height:" + photo.getHeight() + "  New_inSampleSize:" + bitopt.inSampleSize);
        }
        // Compress image to lower quality scale 1 - 100
        int compressQuality = 100;
        int streamLength;
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();

        // A do-while, so at least the pass at quality 100 is measured. Quality falls by 3 per
        // pass, so measured values run 100, 97, ..., 7. The loop stops when the size is under the
        // limit or when the next quality would be 5 or lower.
        do {
            boolean res = photo.compress(Bitmap.CompressFormat.JPEG, compressQuality, bmpStream);
            Utils.displayLog(ImageUtil.class, res + "");
            byte[] bmpPicByteArray = bmpStream.toByteArray();
            streamLength = bmpPicByteArray.length;
            try {
                bmpStream.flush();
                // The buffer is reset after measuring so each pass counts only its own bytes; only
                // the length is kept, and the chosen quality is encoded again straight into the
                // file below.
                bmpStream.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Utils.displayLog(ImageUtil.class, "compressQuality:" + compressQuality + "  Size:" + (streamLength / 1024) + "kb");
            compressQuality -= 3;
        } while (streamLength >= MAX_IMAGE_SIZE && compressQuality > 5);
        try {
            bmpStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The loop has already stepped 3 below the last quality it measured.
        try (FileOutputStream bmpFile = new FileOutputStream(f)) {
            photo.compress(Bitmap.CompressFormat.JPEG, compressQuality + 3, bmpFile);
            bmpFile.flush();

        } catch (java.lang.Exception e) {

            Utils.displayLog(ImageUtil.class, "Error on saving file");
        }
        Date end = new Date();
        Utils.displayLog(ImageUtil.class, "End date: " + end);
    }

}
