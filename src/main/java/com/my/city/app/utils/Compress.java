/*
 * Writes a list of images into a zip file, each scaled so its longer side is at most 800 pixels
 * and re-encoded as JPEG or PNG before being stored as an entry. zip() walks the items in order.
 * Each image comes either from its file path, decoded and orientation-checked by resize(String,
 * MediaConvertType), or from its in-memory bitmap via resize(Bitmap). Items with neither are
 * skipped. When the thumbnail flag is set, a second entry is written for each item, with names
 * built from the item's index. Any exception stops the run and deletes the partial file.
 */
package com.my.city.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.my.city.app.beans.MediaObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
    /**
     * Chunk size for copying encoded bytes into the zip and for the input buffers.
     */
    private static final int BUFFER = 2048;
    public static final String imgName = "IMAGES.jpeg";
    public static final String imgThumb = "THUMB_IMAGES.jpeg";
    private List<MediaObject> _MediaObjects;
    /**
     * Destination path; an existing file there is overwritten.
     */
    private String _zipFile;
    private boolean withThumb = false;

    public Compress(List<MediaObject> _MediaObjects, String _zipFile, boolean _withThumb) {
        this._MediaObjects = _MediaObjects;
        this._zipFile = _zipFile;
        this.withThumb = _withThumb;
    }

    /**
     * Any exception ends zipping, and the zip cut short is deleted, so the caller finds none.
     */
    public void zip() {
        ZipOutputStream out = null;
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(_zipFile);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _MediaObjects.size(); i++) {

                // An empty path means the bitmap held in memory is used instead. The path itself
                // must be non-null for this check.
                if (!_MediaObjects.get(i).getMediaPath().equalsIgnoreCase("")) {
                    origin = new BufferedInputStream(resize(_MediaObjects.get(i).getMediaPath(), _MediaObjects.get(i).getImageConvertType()), BUFFER);
                } else if (_MediaObjects.get(i).getImageSelf() != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // A null or PNG convert type gives PNG. Any other type gives JPEG at quality
                    // 90, the same rule resize(String, MediaConvertType) applies.
                    if (_MediaObjects.get(i).getImageConvertType() != null && _MediaObjects.get(i).getImageConvertType() != MediaObject.MediaConvertType.PNG)
                        resize(_MediaObjects.get(i).getImageSelf()).compress(Bitmap.CompressFormat.JPEG, 90, bos);
                    else
                        resize(_MediaObjects.get(i).getImageSelf()).compress(Bitmap.CompressFormat.PNG, 90, bos);

                    byte[] bitmapData = bos.toByteArray();
                    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapData);
                    origin = new BufferedInputStream(bs, BUFFER);
                } else {
                    // Items with no path and no bitmap add no entries, but the index still
                    // advances. With thumbnails on, skipping item 1 makes item 2's entry
                    // 2_IMAGES.jpeg.
                    continue;
                }

                ZipEntry entry;
                // With withThumb the first item's entries are IMAGES.jpeg and THUMB_IMAGES.jpeg,
                // and later ones carry their index first, so no entry name repeats. Without it,
                // media names must be unique for the same reason.
                if (!withThumb)
                    entry = new ZipEntry(_MediaObjects.get(i).getMediaName());
                else
                    entry = new ZipEntry(i == 0 ? imgName : i + "_" + imgName);
                // Opening a new entry closes the previous one, so entries need no explicit close.
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();

                if (withThumb) {

                    // The thumbnail for a file-based item is the file decoded again and scaled
                    // down; the user's file is left as it is.
                    if (!_MediaObjects.get(i).getMediaPath().equalsIgnoreCase("")) {
                        // This goes through resize(Bitmap), which caps the size at 800 like the
                        // main entry but skips the orientation step the file-path route uses.
                        Bitmap b = resize(BitmapFactory.decodeFile(_MediaObjects.get(i).getMediaPath()));
                        ByteArrayOutputStream fOut = new ByteArrayOutputStream();
                        try {
                            // Unlike the main entry, a null convert type falls through to JPEG
                            // here. The PNG quality value is ignored because PNG is lossless.
                            if (_MediaObjects.get(i).getImageConvertType() != null && _MediaObjects.get(i).getImageConvertType() != MediaObject.MediaConvertType.JPEG)
                                b.compress(Bitmap.CompressFormat.PNG, 0, fOut);
                            else
                                b.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                            fOut.flush();
                            fOut.close();
                        } catch (Exception e) {
                        }

                        // If encoding threw, the empty catch leaves fOut with whatever it held,
                        // and those bytes are still stored as the thumbnail entry.
                        origin = new BufferedInputStream(new ByteArrayInputStream(fOut.toByteArray()), BUFFER);
                    } else if (_MediaObjects.get(i).getImageSelf() != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // For in-memory thumbnails, a null or JPEG type gives JPEG at quality 80,
                        // below the 90 of the main entry; other types give PNG.
                        if (_MediaObjects.get(i).getImageConvertType() != null && _MediaObjects.get(i).getImageConvertType() != MediaObject.MediaConvertType.JPEG)
                            resize(_MediaObjects.get(i).getImageSelf()).compress(Bitmap.CompressFormat.PNG, 80, bos);
                        else
                            resize(_MediaObjects.get(i).getImageSelf()).compress(Bitmap.CompressFormat.JPEG, 80, bos);

                        byte[] bitmapData = bos.toByteArray();
                        ByteArrayInputStream bs = new ByteArrayInputStream(bitmapData);
                        origin = new BufferedInputStream(bs, BUFFER);
                    }

                    // The continue above ensures one branch ran, so origin holds fresh thumbnail
                    // bytes rather than the closed main stream.
                    entry = new ZipEntry(i == 0 ? imgThumb : i + "_" + imgThumb);
                    out.putNextEntry(entry);

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    origin.close();
                }

            }
            // Closing finishes the archive by writing its central directory; the file is not a
            // valid zip until this succeeds.
            out.close();

        } catch (Exception e) {
            try {
                if (out != null)
                    out.close();
            } catch (Exception closing) {
            }
            // Also runs when the output file could not be opened, in which case out is still null.
            new File(_zipFile).delete();
        }
    }

    /**
     * Keeps the aspect ratio with the longer side at most 800. For example, 1600x1200 becomes
     * 800x600 (ceil(800*1200/1600) = 600), and 1000x3000 becomes 267x800 (ceil(266.67) = 267).
     * Squares over 800 become 800x800, and smaller images keep their size. Scaling uses no
     * filtering, because the last argument is false.
     */
    private Bitmap resize(Bitmap bm) {
        int h, w;
        if (bm.getWidth() > bm.getHeight()) {
            if (bm.getWidth() > 800) {
                w = 800;
                h = (int) Math.ceil((800 * bm.getHeight()) / (float) bm.getWidth());
            } else {
                w = bm.getWidth();
                h = bm.getHeight();
            }
        } else if (bm.getHeight() > bm.getWidth()) {
            if (bm.getHeight() > 800) {
                h = 800;
                w = (int) Math.ceil((800 * bm.getWidth()) / (float) bm.getHeight());
            } else {
                w = bm.getWidth();
                h = bm.getHeight();
            }
        } else if (bm.getWidth() == bm.getHeight() && bm.getWidth() > 800) {
            w = 800;
            h = 800;
        } else {
            w = bm.getWidth();
            h = bm.getHeight();
        }
        return Bitmap.createScaledBitmap(bm, w, h, false);
    }

    private ByteArrayInputStream resize(String path, MediaObject.MediaConvertType convertType) {
        Bitmap thumbnail = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Default options decode the full-resolution image. A file that cannot be decoded gives
        // null, and the NullPointerException on the next line ends zip() through its catch.
        thumbnail = BitmapFactory.decodeFile(path, options);
        int h, w;
        // Same 800-pixel cap and rounding as resize(Bitmap).
        if (thumbnail.getWidth() > thumbnail.getHeight()) {
            if (thumbnail.getWidth() > 800) {
                w = 800;
                h = (int) Math.ceil((800 * thumbnail.getHeight()) / (float) thumbnail.getWidth());
            } else {
                w = thumbnail.getWidth();
                h = thumbnail.getHeight();
            }
        } else if (thumbnail.getHeight() > thumbnail.getWidth()) {
            if (thumbnail.getHeight() > 800) {
                h = 800;
                w = (int) Math.ceil((800 * thumbnail.getWidth()) / (float) thumbnail.getHeight());
            } else {
                w = thumbnail.getWidth();
                h = thumbnail.getHeight();
            }
        } else if (thumbnail.getWidth() == thumbnail.getHeight() && thumbnail.getWidth() > 800) {
            w = 800;
            h = 800;
        } else {
            w = thumbnail.getWidth();
            h = thumbnail.getHeight();
        }
        Bitmap b = null;
        b = (Bitmap.createScaledBitmap(thumbnail, w, h, false));
        // The scaled bitmap and the path go to Functions.imageOrientationValidator, and its
        // returned bitmap is the one that gets encoded.
        b = Functions.imageOrientationValidator(b, path);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (convertType != null && convertType != MediaObject.MediaConvertType.PNG)
            b.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        else
            b.compress(Bitmap.CompressFormat.PNG, 90, bos);

        byte[] bitmapData = bos.toByteArray();
        // The whole encoded image is held in memory; zip() wraps this stream and copies it into
        // the entry.
        return new ByteArrayInputStream(bitmapData);
    }
}
