/*
 * Renders a question's text over a drawable background into a 304x540 bitmap, then encodes that
 * single frame with JCodec into a three-second MP4 stored at the same per-template path that
 * DownloadService builds. onHandleIntent reads the template and question models and a drawable
 * resource id from the extras. createBitmapFromView then draws the background and centred text,
 * and addVideo repeats the frame at 18 frames per second. The fields are filled per request and
 * read by the helpers, so onHandleIntent must set them first. The FFMpegCallback methods only log
 * or do nothing.
 */
package com.solsarix.app.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.QuestionsModel;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.callback.FFMpegCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

public class QuestionVideoCreationService extends IntentService implements FFMpegCallback {
    TemplateModel templateModel;
    QuestionsModel questionsModel;
    File audio;
    public static final int UPDATE_PROGRESS = 8344;
    int id;

    public QuestionVideoCreationService() {
        super("QuestionVideoCreationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        templateModel = (TemplateModel) intent.getSerializableExtra("template");
        questionsModel = (QuestionsModel) intent.getSerializableExtra("question");
        // The "id" extra arrives as a string and is parsed to an int resource id; a missing or
        // non-numeric value makes parseInt throw NumberFormatException.
        id = Integer.parseInt(intent.getStringExtra("id"));


        // The bitmap is built before any file is created, so a failure while drawing leaves
        // nothing on disk.
        Bitmap b = createBitmapFromView();

        try {

            // IOExceptions that addVideo does not catch itself, such as one from getVideoFilePath
            // creating the file, end here and are only printed.
            addVideo(b);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Uses frameBitmap for every frame; with rate 18/1 and 18 * 3 = 54 frames, the video lasts 54
     * / 18 = 3 seconds.
     */
    private File addVideo(Bitmap frameBitmap) throws IOException {
        //The frame rate of video 18 frames per second
        File filepath = new File(getVideoFilePath(this));
        FileChannelWrapper out = null;
        try {
            out = NIOUtils.writableFileChannel(filepath.getAbsolutePath());


            // for Android use: AndroidSequenceEncoder
            AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(out, Rational.R(18, 1));
            for (int i = 0; i < 18 * 3; i++) {
                encoder.encodeImage(frameBitmap);
            }
            // finish writes the remaining encoder data; if encodeImage throws first it is skipped,
            // and the catch deletes the partial file.
            encoder.finish();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The channel is closed before the delete; the finally block closes it again, and
            // closeQuietly ignores errors from that second close.
            NIOUtils.closeQuietly(out);
            filepath.delete();
        } catch (IOException e) {
            e.printStackTrace();
            NIOUtils.closeQuietly(out);
            filepath.delete();
        } finally {
            NIOUtils.closeQuietly(out);
        }
        return filepath;
    }

    //Convert drawable to bitmap
    public Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
        // The drawable is stretched to exactly widthPixels x heightPixels, whatever its own size
        // or aspect ratio.
        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);

        return mutableBitmap;
    }

    private Bitmap createBitmapFromView() {
        // 304x540 is the frame size handed to the encoder, so every frame of the video has this
        // size.
        Bitmap bitmap = Bitmap.createBitmap(304, 540, Bitmap.Config.ARGB_8888);

        // id comes from the intent; if no drawable has that id, getDrawable throws
        // Resources.NotFoundException.
        Drawable d = ResourcesCompat.getDrawable(getResources(), id, null);
        Bitmap scaledBackgroundBitmap = convertToBitmap(d, 304, 540);

        Canvas mCanvas = new Canvas(bitmap);
        mCanvas.drawBitmap(scaledBackgroundBitmap, 0, 0, null);
        // density scales only the 16dp side margin below; the text size of 28 is in raw pixels,
        // since setTextSize takes pixels.
        final float scale = getResources().getDisplayMetrics().density;

        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(28);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mTextPaint.setTypeface(Typeface.create("Roboto", Typeface.BOLD));
        // At density 2.0 the layout width is 304 - 32 = 272, and txtLeft is (304 - 272) / 2 = 16,
        // giving equal margins on both sides.
        int width = mCanvas.getWidth() - (int) (16 * scale);
        StaticLayout mTextLayout = new StaticLayout(questionsModel.getQuestion(), mTextPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
        int txtHeight = mTextLayout.getHeight();
        int txtLeft = (int) ((bitmap.getWidth() - width) / 2);
        // Vertical centring: text that wraps to a height of 100 gives txtTop = (540 - 100) / 2 =
        // 220.
        int txtTop = (int) ((bitmap.getHeight() - txtHeight) / 2);
        // save and restore keep the translation from affecting anything drawn on this canvas
        // afterwards.
        mCanvas.save();
        mCanvas.translate(txtLeft, txtTop);
        mTextLayout.draw(mCanvas);
        mCanvas.restore();
        return bitmap;
    }


    /**
     * Returns the drawable's own bitmap, unscaled, when it is a BitmapDrawable holding one;
     * otherwise it renders the drawable stretched into a new 304x540 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        // Check if it's an BitmapDrawable
        if (drawable instanceof BitmapDrawable) {

            // cast it and return its bitmap
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }

        }

        // Create the new bitmap
        Bitmap bitmap;
        // Both branches use the fixed 304x540 size
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {

            bitmap = Bitmap.createBitmap(304, 540, Bitmap.Config.ARGB_8888);

        } else {

            bitmap = Bitmap.createBitmap(304, 540, Bitmap.Config.ARGB_8888);
        }


        // Now on the final step, we have to create a canvas and draw our drawable on it
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Same path scheme as DownloadService.getVideoFilePath, so for the same template and question
     * both services use the same file name; an existing file is kept rather than recreated.
     */
    private String getVideoFilePath(Context context) throws IOException {
        if (context.getExternalFilesDir(null) == null) {
            return "";
        }
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + templateModel.getId());
        dir.mkdirs();
        String dirDownload = dir.toString();

        File outputFile = new File(dirDownload, questionsModel.getId() + "question.mp4");
        if (!outputFile.exists()) {
            outputFile.createNewFile();
        }


        return outputFile.getAbsolutePath();
    }

    /**
     * Callback method that only logs the message under the QuestionVideoCreation tag.
     */
    @Override
    public void onProgress(String message) {
        Log.d("QuestionVideoCreation", message);
    }

    @Override
    public void onSuccess(File convertedFile, String type) {
        Log.d("QuestionVideoCreation", convertedFile.getAbsolutePath());
    }

    @Override
    public void onNotAvailable(Exception error) {

    }

    @Override
    public void onFailure(Exception error) {
        Log.d("QuestionVideoCreation", "failure");
    }

    @Override
    public void onFinish() {
        Log.d("QuestionVideoCreation", "finished");

    }

}
