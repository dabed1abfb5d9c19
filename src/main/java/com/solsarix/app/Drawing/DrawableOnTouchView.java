/*
 * Lays the drawing surface (FingerPaintView) over background image and video views, with tool
 * buttons and panels around it. Strokes take their paint from brushPaint at the moment they start;
 * items are moved, sized and turned by touch; every addition goes into history for undo and
 * restore. render composes bgColor, bgBitmap and the surface into a bitmap of any size, used for
 * the saved PNG and, once setRecording ran, for frames a SceneRecorder encodes. open_Intent saves,
 * closes the scene, joins it after prevScene, and addScene or restartCanvas later keep or drop
 * scenes.
 */
package com.solsarix.app.Drawing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.coremedia.iso.boxes.Container;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.solsarix.app.Drawing.Main.DisplayImageActivity;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.Drawing.Main.TranscoderActivity;
import com.solsarix.app.Drawing.Main.TranscoderActivity2;
import com.solsarix.app.Drawing.Seekbar.ColorPickerSeekBar;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The drawing canvas of HandleDrawingActivity: strokes in the brushes of BrushType, an eraser,
 * texts, stickers, photos (with frames), GIFs and video stills as movable items, image, GIF or
 * video backgrounds, undo, and saving. A plain drawing is saved as a PNG; when recording is on
 * (video subtypes) every change is also encoded into the scene's MP4, and scenes are joined one
 * after another. The result goes to DisplayImageActivity (request 31), or in the writing mode
 * to TranscoderActivity.
 */
public class DrawableOnTouchView extends FrameLayout {

    private static final String TAG = "DrawableOnTouchView";
    /**
     * Request code under which DisplayImageActivity is started; its answer arrives in the host
     * activity's onActivityResult.
     */
    private static final int DISPLAY_IMAGE_CODE = 31;
    /**
     * Permission request codes passed to requestPermissions by save and openCamera.
     */
    private static final int STORAGE_PERMISSION_CODE = 100;
    private static final int CAMERA_PERMISSION_CODE = 300;
    /**
     * Request code of the trimming step that setBgVideoUrl starts for a picked video.
     */
    private static final int BACKGROUND_VIDEO_EDIT_CODE = 209;
    /**
     * Width of recorded frames; sceneFrame derives the height from the canvas's aspect ratio.
     */
    private static final int VIDEO_WIDTH = 352;
    /**
     * Frame rate given to the encoder. It also limits unforced recording to one frame per 1000 /
     * 10 = 100 ms, and a still of n seconds is FPS * n frames.
     */
    private static final int FPS = 10;
    /**
     * Colours of the AVI_5 gradient, spread across the view's diagonal and mirrored past it.
     */
    private static final int[] RAINBOW = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    /**
     * Scene files handed to DisplayImageActivity; addScene and addSceneDraft may replace the list
     * with one handed back, and scenes() recreates it when null.
     */
    public ArrayList<String> video_paths = new ArrayList<>();
    public boolean adding = false;
    /**
     * While true, open_Intent only shows a toast and saves nothing.
     */
    public boolean downloading = false;
    public FingerPaintView fingerPaintView;
    /** Absolute path of the file the camera writes to (see getPhotoUri). */
    public String path;

    private Activity activity;
    /**
     * Passed through unchanged to DisplayImageActivity.
     */
    private final String oldBoardId;
    private final String oldTitle;
    private TemplateModel questionSet;
    private String questionSetId;
    private String url_ref = "";
    /**
     * Set by the host's setters before drawing starts; recording is never turned off again inside
     * this view.
     */
    private boolean glowing, custum_draw, draft_new, word, challenge, recording;
    /**
     * 0 means portrait and 1 landscape; the rotate button toggles it and openDisplay passes it on.
     */
    private long orientation = 0;
    private String description, details;
    private Uri photoUri;

    /**
     * The current brush state. Each Stroke builds its Paint from these when it starts, so later
     * changes leave strokes already drawn unchanged.
     */
    private int color = Color.BLACK;
    private float strokeWidth = 12;
    private int brushType = BrushType.BRUSH_SOLID;
    private int maskType = BrushType.NON_MASK_BRUSH;
    /**
     * Painted first by render; glowing templates set it to black.
     */
    private int bgColor = Color.WHITE;
    /**
     * The still under the strokes in saved pictures and recorded frames; for a video background it
     * is the video's first picture.
     */
    private Bitmap bgBitmap;
    private String bgVideoPath;

    private List<Sticker> stickers = new ArrayList<>();
    private List<Background> backgrounds = new ArrayList<>();
    /**
     * Indexed by the adapter position the video background list reports; unlike backgrounds it
     * gets no extra first entry.
     */
    private List<Background> videoBackgrounds = new ArrayList<>();
    /**
     * Entry 0 is the empty Frame added before the Firestore query; showFramesList needs at least
     * one loaded frame after it.
     */
    private final List<Frame> frames = new ArrayList<>();

    /**
     * The scene being recorded. It is null until the first recorded change or saveScene, and
     * saveScene hands it off and clears it so the next change starts a new file.
     */
    private SceneRecorder scene;
    /**
     * The joined file the next scene is appended after; null or missing means the scene stands
     * alone.
     */
    private String prevScene;
    /**
     * The draft's local video, which restartCanvas returns prevScene to.
     */
    private String draftScene;
    /**
     * Scene file of the most recent save, until addScene either keeps it or deletes it.
     */
    private String lastScene;
    /**
     * Scene files recorded in this view; restartCanvas deletes them, leaving scenes that arrived
     * in video_paths from elsewhere.
     */
    private final List<String> sessionScenes = new ArrayList<>();
    /** The strokes and items on the canvas when each joined file was saved: a discard returns to them. */
    private final Map<String, List<Object>> sceneEnds = new HashMap<>();
    private long lastFrameTime;

    private OnActionListener actionListener;
    private OnColorChangedListener colorChangedListener;

    private final FrameLayout canvasHolder;
    private final ImageView bgImage;
    private final VideoView bgVideo;
    private final TextView challengeText;
    private final Button infoButton, rotateButton, referenceButton, insertImage;
    private final View brushPanel;
    private final RecyclerView stickerList, frameList;
    private DrawView referenceView;
    /**
     * 0 hidden, 1 over the canvas, 2 beneath the strokes; toggleReference cycles through them.
     */
    private int referenceState = 0;
    private AlertDialog backgroundDialog;

    /**
     * Callbacks to the host: OnCancel when the text dialog is cancelled, OnDone after the text
     * dialog's add button (with the current picture) or when a panel closes (with null), and show
     * when the sticker or frame list opens.
     */
    public interface OnActionListener {
        void OnCancel();

        void OnDone(Bitmap image);

        void show();

        void killSelf();
    }

    /**
     * Notified when the user changes the colour, the stroke width or the brush through the tool
     * controls.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int newColor);

        void onStrokeWidthChanged(float newStrokeWidth);

        void onBrushChanged(int position);
    }

    /**
     * Delivered on the main thread; combined is null when joining the scene after the previous
     * file failed.
     */
    private interface SceneSaved {
        void onSaved(String scene, String combined);
    }

    /**
     * Takes the activity from the context when it is one; otherwise host() casts getContext()
     * unless setActivity supplies one later.
     */
    public DrawableOnTouchView(Context context, String oldBoardId, String oldTitle) {
        super(context);
        this.oldBoardId = oldBoardId;
        this.oldTitle = oldTitle;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        LayoutInflater.from(context).inflate(R.layout.drawable_on_touch_view, this, true);
        canvasHolder = findViewById(R.id.canvas_holder);
        bgImage = findViewById(R.id.bg_image);
        bgVideo = findViewById(R.id.bg_video);
        challengeText = findViewById(R.id.challenge_text);
        infoButton = findViewById(R.id.info_btn);
        rotateButton = findViewById(R.id.rotate_btn);
        referenceButton = findViewById(R.id.reference_btn);
        insertImage = findViewById(R.id.insert_image);
        brushPanel = findViewById(R.id.brush_panel);
        stickerList = findViewById(R.id.sticker_list);
        frameList = findViewById(R.id.frame_list);

        // The surface fills canvasHolder; toggleReference uses its index there to slide the
        // reference picture beneath it.
        fingerPaintView = new FingerPaintView(context);
        canvasHolder.addView(fingerPaintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        stickerList.setLayoutManager(new GridLayoutManager(context, 4));
        frameList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        bindTools();
        loadFrames();
    }

    private void bindTools() {
        // One button per string, with type BRUSH_SOLID + index, so the array's order must follow
        // BrushType's constants from BRUSH_SOLID on: the third string selects BRUSH_SOLID + 2.
        String[] brushes = getResources().getStringArray(R.array.drawing_brushes);
        LinearLayout brushList = findViewById(R.id.brush_list);
        for (int i = 0; i < brushes.length; i++) {
            final int type = BrushType.BRUSH_SOLID + i;
            Button button = new Button(getContext());
            button.setText(brushes[i]);
            button.setAllCaps(false);
            button.setOnClickListener(v -> setBrush(type));
            brushList.addView(button);
        }
        SeekBar strokeSeek = findViewById(R.id.stroke_seek);
        strokeSeek.setProgress((int) strokeWidth);
        strokeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 would give an invisible stroke, so the width never drops below 1.
                strokeWidth = Math.max(1, progress);
                if (colorChangedListener != null) colorChangedListener.onStrokeWidthChanged(strokeWidth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ColorPickerSeekBar colorSeek = findViewById(R.id.color_seek);
        colorSeek.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekBarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int newColor, boolean fromUser) {
                // Only changes made by the user's hand set the colour; changes made in code are
                // ignored.
                if (fromUser) setColor(newColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.undo_btn).setOnClickListener(v -> fingerPaintView.undo());
        findViewById(R.id.save_btn).setOnClickListener(v -> save());
        findViewById(R.id.brush_btn).setOnClickListener(v -> {
            // Opening or closing the brush panel also turns the eraser off.
            maskType = BrushType.NON_MASK_BRUSH;
            showPanel(brushPanel.getVisibility() == VISIBLE ? null : brushPanel);
        });
        // The eraser takes effect from the next stroke, which brushPaint gives a CLEAR paint.
        findViewById(R.id.eraser_btn).setOnClickListener(v -> maskType = BrushType.MASK_BRUSH);
        findViewById(R.id.text_btn).setOnClickListener(v -> showTextDialog());
        findViewById(R.id.sticker_btn).setOnClickListener(v -> showStickers());
        findViewById(R.id.photo_btn).setOnClickListener(v -> showPhotoOptions());
        findViewById(R.id.background_btn).setOnClickListener(v -> showBackgrounds());
        insertImage.setOnClickListener(v -> showPhotoOptions());
        infoButton.setOnClickListener(v -> showInfo(description, details));
        referenceButton.setOnClickListener(v -> toggleReference());
        rotateButton.setOnClickListener(v -> {
            // Flips between 0 and 1 and asks the activity for sensor landscape or portrait to
            // match.
            orientation = orientation == 1 ? 0 : 1;
            host().setRequestedOrientation(orientation == 1
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        });
    }

    private void loadFrames() {
        // The placeholder is added at once; loaded frames are appended later in their "order"
        // field's order, and a failed query leaves only the placeholder.
        frames.add(new Frame());
        FirebaseFirestore.getInstance().collection("frames").orderBy("order").get().addOnSuccessListener(snapshots -> {
            for (DocumentSnapshot documentSnapshot : snapshots.getDocuments()) {
                Frame frame = documentSnapshot.toObject(Frame.class);
                if (frame != null) frames.add(frame);
            }
        });
    }

    private Activity host() {
        // Falls back to the view's own context when no activity was set, which then must be an
        // Activity for the cast to hold.
        return activity != null ? activity : (Activity) getContext();
    }

    // ---- settings from HandleDrawingActivity ----

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setColorChangedListener(OnColorChangedListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }

    public void setDraftValue(boolean draft_new) {
        this.draft_new = draft_new;
    }

    public void set_custum_draw(boolean custum_draw) {
        this.custum_draw = custum_draw;
    }

    public void setQuestionSetId(String questionSetId) {
        this.questionSetId = questionSetId;
    }

    public void setChallenge(boolean challenge) {
        this.challenge = challenge;
    }

    public void setWord(boolean word) {
        this.word = word;
    }

    /** Video subtypes: from now on every change of the canvas is recorded into the scene. */
    public void setRecording() {
        recording = true;
    }

    /**
     * Glowing templates start on black with the neon brush. A reference picture (url_ref) can be
     * shown over the canvas to place it, or under the strokes to trace it.
     */
    public void setQuestionSet(TemplateModel questionSet, boolean glowing, String url_ref) {
        this.questionSet = questionSet;
        this.glowing = glowing;
        this.url_ref = url_ref != null ? url_ref : "";
        // Glowing templates draw in cyan with the neon brush on a black canvas.
        if (glowing) {
            bgColor = Color.BLACK;
            canvasHolder.setBackgroundColor(bgColor);
            color = Color.CYAN;
            brushType = BrushType.BRUSH_NEON;
        }
        // The reference view is only built here; toggleReference adds it to the canvas when asked.
        if (!this.url_ref.isEmpty()) {
            referenceView = new DrawView(getContext());
            referenceView.setAlphapaint(140);
            referenceView.setUrl(this.url_ref);
            referenceButton.setVisibility(VISIBLE);
        }
        // questionSet must not be null here. Subtype "p1" shows the insert-image button, which
        // hideInsertImage hides again once media is added.
        if ("p1".equals(questionSet.getSubtype())) {
            insertImage.setVisibility(VISIBLE);
        }
    }

    /** Editing a saved drawing: the user may turn the canvas to landscape and back. */
    public void allowOrientationChange() {
        rotateButton.setVisibility(VISIBLE);
    }

    public void setChellengeText(String text, boolean firstTime) {
        description = text;
        // The banner shows only for non-empty text, and the info dialog opens with it only when
        // firstTime is true.
        if (text != null && !text.isEmpty()) {
            challengeText.setText(text);
            challengeText.setVisibility(VISIBLE);
            if (firstTime) showInfo(text, null);
        }
    }

    public void setDetails(String details, String description, boolean edit) {
        this.details = details;
        this.description = description;
        infoButton.setVisibility(VISIBLE);
        // Coming back from the video editor the challenge is known already, so the banner goes.
        if (edit) challengeText.setVisibility(GONE);
    }

    public void setChellengeTemplete(String url) {
        if (url != null) setBgImageUrl(url, false);
    }

    /** The writing mode opens on its text: the brush panel stays closed until it is asked for. */
    public void hide_menus(boolean word, boolean challenge) {
        if (word) {
            brushPanel.setVisibility(GONE);
        }
        if (challenge) {
            rotateButton.setVisibility(GONE);
        }
    }

    public void set_add_text(String text) {
        if (text != null && !text.isEmpty()) addText(text);
    }

    /**
     * Updates the first text item, creating one when there is none. Size applies only when
     * positive, and position only when either coordinate is positive, so (0, 0) keeps the centred
     * placement.
     */
    public void setTextAttr(TextAttr attr) {
        if (attr == null || attr.getText() == null) return;
        Item item = firstText();
        if (item == null) item = addText(attr.getText());
        item.textPaint.setColor(attr.getColor());
        if (attr.getSize() > 0) item.textPaint.setTextSize(attr.getSize());
        if (attr.getX() > 0 || attr.getY() > 0) {
            item.x = attr.getX();
            item.y = attr.getY();
        }
        fingerPaintView.invalidate();
    }

    /**
     * Items are routed by type: "gif" and "video" get their own loaders, and any other type is
     * loaded as an image.
     */
    public void setMediaItems(List<MediaItem> mediaItems) {
        if (mediaItems == null) return;
        for (MediaItem mediaItem : mediaItems) {
            if ("gif".equals(mediaItem.getType())) set_Gif_Path(mediaItem.getPath());
            else if ("video".equals(mediaItem.getType())) set_Sticker_Path_Video(mediaItem.getPath());
            else set_Sticker_Path(mediaItem.getPath());
        }
    }

    public void putStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public void Add_Background_Lists(List<Background> backgrounds) {
        // The pattern adapter draws its add tile at position 0 in place of the entry stored there.
        this.backgrounds = new ArrayList<>();
        this.backgrounds.add(new Background());
        this.backgrounds.addAll(backgrounds);
    }

    public void Add_Video_Background_Lists(List<Background> videoBackgrounds) {
        this.videoBackgrounds = videoBackgrounds;
    }

    /** Sizes the drawing surface; -1 fills the view. */
    public void attachCanvas(int width, int height) {
        // A width or height of -1 (or any value not above 0) becomes MATCH_PARENT for that side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
        fingerPaintView.setLayoutParams(params);
    }

    public void makeNonClickable(boolean nonClickable) {
        // The flag is checked first in onTouchEvent, which then ignores every touch.
        fingerPaintView.touchEnabled = !nonClickable;
    }

    // ---- brushes ----

    private void setBrush(int type) {
        // Picking a brush also turns the eraser off.
        brushType = type;
        maskType = BrushType.NON_MASK_BRUSH;
        if (colorChangedListener != null) colorChangedListener.onBrushChanged(type);
    }

    private void setColor(int newColor) {
        color = newColor;
        if (colorChangedListener != null) colorChangedListener.onColorChanged(newColor);
    }

    /**
     * Builds the paint for a new stroke from color, strokeWidth, brushType and maskType; glow is
     * filled only for the neon brush. An eraser paint uses CLEAR, and because strokes are drawn in
     * their own layer it removes stroke pixels only, not the background, the base picture or
     * items.
     */
    private Paint brushPaint(Paint glow) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        if (maskType == BrushType.MASK_BRUSH) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            return paint;
        }
        switch (brushType) {
            case BrushType.BRUSH_NEON:
                // Neon: the glow is a copy at double width blurred by the width, and the core
                // turns white at half width. At width 12 that is a 24 px glow blurred by 12 under
                // a 6 px white core.
                glow.set(paint);
                glow.setStrokeWidth(strokeWidth * 2);
                glow.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.NORMAL));
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(Math.max(1, strokeWidth / 2));
                break;
            case BrushType.BRUSH_INNER:
                paint.setMaskFilter(new BlurMaskFilter(strokeWidth / 2, BlurMaskFilter.Blur.INNER));
                break;
            case BrushType.BRUSH_BLUR:
                paint.setMaskFilter(new BlurMaskFilter(strokeWidth / 2, BlurMaskFilter.Blur.NORMAL));
                break;
            case BrushType.BRUSH_EMBOSS:
                paint.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f));
                break;
            case BrushType.BRUSH_DEBOSS:
                paint.setMaskFilter(new EmbossMaskFilter(new float[]{-1, -1, 1}, 0.4f, 6, 3.5f));
                break;
            case BrushType.AVI_1:
                paint.setStrokeCap(Paint.Cap.BUTT);
                // Dashes twice the width, gaps one and a half times it: width 12 gives 24 px on
                // and 18 px off. Butt caps keep the gaps from closing.
                paint.setPathEffect(new DashPathEffect(new float[]{strokeWidth * 2, strokeWidth * 1.5f}, 0));
                break;
            case BrushType.AVI_2:
                Path dot = new Path();
                dot.addCircle(0, 0, strokeWidth / 2, Path.Direction.CW);
                paint.setStyle(Paint.Style.FILL);
                // A filled dot as wide as the stroke is stamped every 1.5 widths along the path.
                paint.setPathEffect(new PathDashPathEffect(dot, strokeWidth * 1.5f, 0, PathDashPathEffect.Style.TRANSLATE));
                break;
            case BrushType.AVI_3:
                // A thin line, a third of the width but at least 2 px, broken into 6 px segments
                // pushed aside by up to half the width.
                paint.setStrokeWidth(Math.max(2, strokeWidth / 3));
                paint.setPathEffect(new DiscretePathEffect(6, strokeWidth / 2));
                break;
            case BrushType.AVI_4:
                // Alpha 90 of 255 makes the stroke translucent, with square ends.
                paint.setAlpha(90);
                paint.setStrokeCap(Paint.Cap.SQUARE);
                break;
            case BrushType.AVI_5:
                // The gradient runs across the view's diagonal, measured when the stroke starts;
                // the minimum of 1 avoids a zero-length gradient before layout.
                paint.setShader(new LinearGradient(0, 0, Math.max(1, getWidth()), Math.max(1, getHeight()), RAINBOW, null, Shader.TileMode.MIRROR));
                break;
            default:
                break;
        }
        return paint;
    }

    // ---- items: texts, stickers, photos, GIFs, video stills ----

    private Item addText(String text) {
        Item item = new Item();
        item.text = text;
        item.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        item.textPaint.setColor(color);
        item.textPaint.setTextAlign(Paint.Align.CENTER);
        // New texts are 32 sp, centred on their x, in the current colour.
        item.textPaint.setTextSize(Utils.spToPx(getContext(), 32));
        placeItem(item);
        return item;
    }

    /**
     * Returns the oldest text item, because items keep the order they were added.
     */
    private Item firstText() {
        for (Item item : fingerPaintView.items) {
            if (item.text != null) return item;
        }
        return null;
    }

    private void addBitmapItem(Bitmap bitmap, MediaItem mediaItem) {
        Item item = new Item();
        item.bitmap = bitmap;
        item.media = mediaItem;
        int width = fingerPaintView.getWidth() > 0 ? fingerPaintView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Pictures start at most half the canvas width and are never enlarged. On a 1080 px canvas
        // a 2000 px bitmap gets scale 0.27, a 400 px one keeps 1.
        item.scale = Math.min(1f, width / 2f / Math.max(1, bitmap.getWidth()));
        placeItem(item);
    }

    private void placeItem(Item item) {
        // Before layout the surface reports 0, so the display size stands in for centring.
        int width = fingerPaintView.getWidth() > 0 ? fingerPaintView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = fingerPaintView.getHeight() > 0 ? fingerPaintView.getHeight() : getResources().getDisplayMetrics().heightPixels;
        item.x = width / 2f;
        item.y = height / 2f;
        // Added both to items and to history, so undo can remove it.
        fingerPaintView.items.add(item);
        fingerPaintView.history.add(item);
        fingerPaintView.invalidate();
        // Forced, so the new item is always recorded even right after another frame.
        onCanvasChanged(true);
    }

    private void loadItem(String source, String type) {
        if (source == null) return;
        // Loads asynchronously; the item appears when Glide delivers the bitmap, and a failed load
        // adds nothing.
        Glide.with(this).asBitmap().load(source)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        addBitmapItem(resource, new MediaItem(source, type));
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /** A cropped photo, a picked image or a sticker URL. */
    public void set_Sticker_Path(String uri) {
        hideInsertImage();
        loadItem(uri, "image");
    }

    /** A GIF shows its first picture on the canvas. */
    public void set_Gif_Path(String gifPath) {
        hideInsertImage();
        loadItem(gifPath, "gif");
    }

    /** A video shows its first picture on the canvas. */
    public void set_Sticker_Path_Video(String videoPath) {
        hideInsertImage();
        // The first picture is read on the calling thread; an unreadable file gives null and only
        // a toast.
        Bitmap still = videoFrame(videoPath, 0);
        if (still != null) {
            addBitmapItem(still, new MediaItem(videoPath, "video"));
        } else {
            Toast.makeText(getContext(), "Could not read the video", Toast.LENGTH_SHORT).show();
        }
    }

    public void hideInsertImage() {
        insertImage.setVisibility(GONE);
    }

    /**
     * Offers the frames for a photo just added; the chosen frame is drawn around it (the frame's
     * white area shows the photo) and replaces the plain photo.
     */
    public void showFramesList(Bitmap photo) {
        // Needs the placeholder plus at least one loaded frame, and a photo.
        if (frames.size() < 2 || photo == null) return;
        frameList.setAdapter(new FrameAdapter(getContext(), frames, (url, pos) -> {
            showPanel(null);
            // -1 closes the list without framing the photo.
            if (pos == -1) return;
            Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap frame, Transition<? super Bitmap> transition) {
                    // The photo is stretched to the frame's size because makeTransparent compares
                    // pixels at the same index in both.
                    Bitmap image = Bitmap.createScaledBitmap(photo, frame.getWidth(), frame.getHeight(), true);
                    // Replaces the newest picture item, which is the photo just added only if no
                    // other picture came after it.
                    Item last = lastPhoto();
                    if (last != null) last.bitmap = makeTransparent(frame, image, Color.WHITE);
                    fingerPaintView.invalidate();
                    onCanvasChanged(true);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }, photo));
        showPanel(frameList);
    }

    private Item lastPhoto() {
        for (int i = fingerPaintView.items.size() - 1; i >= 0; i--) {
            Item item = fingerPaintView.items.get(i);
            if (item.bitmap != null) return item;
        }
        return null;
    }

    /**
     * Lays the frame over the image: where the frame has the given colour the image shows through.
     * Both bitmaps must have the same size.
     */
    public static Bitmap makeTransparent(Bitmap frame, Bitmap image, int color) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] framePixels = new int[width * height];
        int[] imagePixels = new int[width * height];
        frame.getPixels(framePixels, 0, width, 0, 0, width, height);
        image.getPixels(imagePixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < framePixels.length; i++) {
            // Only an exact colour match or a fully transparent frame pixel shows the image;
            // near-white anti-aliased edges keep the frame's pixel.
            if (framePixels[i] == color || Color.alpha(framePixels[i]) == 0) {
                framePixels[i] = imagePixels[i];
            }
        }
        return Bitmap.createBitmap(framePixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private void showTextDialog() {
        final EditText input = new EditText(getContext());
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.drawing_add_text)
                .setView(input)
                .setPositiveButton(R.string.drawing_add, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    if (!text.isEmpty()) addText(text);
                    // OnDone runs after the add button even when the text was empty and nothing
                    // was added.
                    if (actionListener != null) actionListener.OnDone(getBitmap());
                })
                .setNegativeButton(R.string.drawing_cancel, (dialog, which) -> {
                    if (actionListener != null) actionListener.OnCancel();
                })
                .setOnCancelListener(dialog -> {
                    if (actionListener != null) actionListener.OnCancel();
                })
                .show();
    }

    private void showStickers() {
        if (stickerList.getVisibility() == VISIBLE) {
            showPanel(null);
            return;
        }
        // A new adapter on each opening so it shows the stickers list as it is now.
        stickerList.setAdapter(new StickerAdapter());
        showPanel(stickerList);
    }

    /** Shows one panel over the tool bar (or none), and keeps the canvas untouchable meanwhile. */
    private void showPanel(View panel) {
        // At most one panel is visible at a time; null hides all three.
        brushPanel.setVisibility(panel == brushPanel ? VISIBLE : GONE);
        stickerList.setVisibility(panel == stickerList ? VISIBLE : GONE);
        frameList.setVisibility(panel == frameList ? VISIBLE : GONE);
        // The sticker and frame lists call show; the brush panel and closing everything call
        // OnDone with null.
        if (actionListener != null && panel != null && panel != brushPanel) actionListener.show();
        else if (actionListener != null) actionListener.OnDone(null);
    }

    private class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // Each sticker tile is 72 dp square.
            int size = (int) Utils.dpToPx(parent.getContext(), 72);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Sticker sticker = stickers.get(position);
            Glide.with(holder.itemView).load(sticker.getUrl()).into((ImageView) holder.itemView);
            holder.itemView.setContentDescription(sticker.getName());
            holder.itemView.setOnClickListener(v -> {
                showPanel(null);
                set_Sticker_Path(sticker.getUrl());
            });
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }
    }

    // ---- photos and camera (results come back to HandleDrawingActivity.onActivityResult) ----

    private void showPhotoOptions() {
        new AlertDialog.Builder(getContext())
                .setItems(R.array.drawing_photo_options, (dialog, which) -> {
                    // The option index must follow the order of drawing_photo_options; each option
                    // starts its own pick under its own request code, which the host uses to tell
                    // the results apart.
                    switch (which) {
                        case 0:
                            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                            pick.setType("*/*");
                            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                            host().startActivityForResult(pick, 987);
                            break;
                        case 1:
                            openCamera(786);
                            break;
                        case 2:
                            Intent story = new Intent(Intent.ACTION_GET_CONTENT);
                            story.setType("image/*");
                            story.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            host().startActivityForResult(Intent.createChooser(story, "Select Pictures"), 1);
                            break;
                        case 3:
                            host().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 10003);
                            break;
                        default:
                            host().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
                                    HandleDrawingActivity.REQUEST_TAKE_GALLERY_VIDEO);
                            break;
                    }
                })
                .show();
    }

    private void openCamera(int requestCode) {
        // Without camera permission the request is made and this call ends; the camera only opens
        // on a later call.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(host(), new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
            return;
        }
        // The photo goes to app-specific storage; path and photoUri keep its location so the host
        // can read the file once the camera returns.
        File dir = new File(getContext().getExternalFilesDir(null), "Pictures");
        dir.mkdirs();
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        path = photo.getAbsolutePath();
        // The authority must match the FileProvider declared for the app, or getUriForFile throws.
        photoUri = FileProvider.getUriForFile(getContext(), "com.solsarix.app.provider", photo);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The camera app may write the file only through this granted URI.
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        host().startActivityForResult(camera, requestCode);
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    // ---- backgrounds ----

    private void showBackgrounds() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_background_picker, null);
        // Type 1 picks from the image list, any other type from the video list, both by the
        // reported position.
        Background_Pattern_Adapter.OnBackgroundClickedListener listener = (position, type) -> {
            if (position == 0) return;   // the add tile opens the picker itself
            if (type == 1) setBgImageUrl(backgrounds.get(position).getPath(), false);
            else setBgVideoUrl(videoBackgrounds.get(position).getPath(), false);
            dismissDialogBackground();
        };
        RecyclerView images = view.findViewById(R.id.image_backgrounds);
        images.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        images.setAdapter(new Background_Pattern_Adapter(backgrounds, getContext(), listener, host()));
        RecyclerView videos = view.findViewById(R.id.video_backgrounds);
        videos.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        videos.setAdapter(new Background_Video_Adapter(videoBackgrounds, host(), listener));
        view.findViewById(R.id.bg_gallery).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            // The gallery pick returns under request code 2; the picker dialog closes at once.
            host().startActivityForResult(pick, 2);
            dismissDialogBackground();
        });
        view.findViewById(R.id.bg_camera).setOnClickListener(v -> {
            openCamera(420);
            dismissDialogBackground();
        });
        view.findViewById(R.id.bg_clear).setOnClickListener(v -> {
            clearBackground();
            dismissDialogBackground();
        });
        backgroundDialog = new AlertDialog.Builder(getContext()).setView(view).show();
    }

    public void dismissDialogBackground() {
        if (backgroundDialog != null && backgroundDialog.isShowing()) {
            backgroundDialog.dismiss();
        }
    }

    /**
     * Removes the image and video backgrounds but keeps bgColor, and records the change.
     */
    private void clearBackground() {
        bgBitmap = null;
        bgVideoPath = null;
        bgVideo.stopPlayback();
        bgVideo.setVisibility(GONE);
        bgImage.setImageDrawable(null);
        onCanvasChanged(true);
    }

    /**
     * An image background replaces any video background, which is stopped and hidden.
     */
    private void showBackground(Bitmap bitmap) {
        bgVideoPath = null;
        bgVideo.stopPlayback();
        bgVideo.setVisibility(GONE);
        bgBitmap = bitmap;
        bgImage.setImageBitmap(bitmap);
        onCanvasChanged(true);
    }

    /**
     * The path is only logged; the drawable's bitmap becomes the background.
     */
    public void setBgImageUri(BitmapDrawable drawable, String imagePath) {
        Log.d(TAG, "background " + imagePath);
        showBackground(drawable.getBitmap());
    }

    /** A Firestore background, a template picture or a picked image (picked: the panel closes). */
    public void setBgImageUrl(String url, boolean picked) {
        if (url == null) return;
        if (picked) dismissDialogBackground();
        Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                showBackground(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /** An animated background: the GIF plays behind the canvas and its first picture is saved. */
    public void set_Gif_Path_BG(String gifPath) {
        Glide.with(this).asBitmap().load(gifPath).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                showBackground(resource);
                // The static first picture stays in bgBitmap for render, while bgImage switches to
                // the animated GIF.
                Glide.with(DrawableOnTouchView.this).asGif().load(gifPath).into(bgImage);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * A video background. A freshly picked video is trimmed first (TranscoderActivity2 returns
     * it under request 209); a trimmed or listed one plays behind the canvas in a loop.
     */
    public void setBgVideoUrl(String videoPath, boolean trim) {
        if (videoPath == null) return;
        // A picked video is sent to trimming first and nothing changes yet; the trimmed file comes
        // back through the host.
        if (trim) {
            Intent intent = new Intent(getContext(), TranscoderActivity2.class);
            intent.putExtra("filePath", videoPath);
            intent.putExtra("result", true);
            host().startActivityForResult(intent, BACKGROUND_VIDEO_EDIT_CODE);
            return;
        }
        bgVideoPath = videoPath;
        // The first picture is what render and recorded frames show; if it cannot be read bgBitmap
        // is null and they show bgColor only.
        bgBitmap = videoFrame(videoPath, 0);
        bgImage.setImageBitmap(bgBitmap);
        bgVideo.setVisibility(VISIBLE);
        bgVideo.setVideoPath(videoPath);
        bgVideo.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            // The background loops without sound.
            mp.setVolume(0, 0);
            bgVideo.start();
        });
        onCanvasChanged(true);
    }

    /**
     * Returns null on any failure; the retriever is released in every case.
     */
    private static Bitmap videoFrame(String videoPath, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime(timeUs);
        } catch (Exception e) {
            Log.d(TAG, "no frame from " + videoPath + ": " + e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- reference picture (url_ref) ----

    /** Off, then over the canvas (to move, size and turn it), then under the strokes (to trace). */
    private void toggleReference() {
        // Cycles 0, 1, 2, 0. The view is removed first so it is never added twice, and state 0
        // just leaves it out.
        referenceState = (referenceState + 1) % 3;
        canvasHolder.removeView(referenceView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (referenceState == 1) {
            canvasHolder.addView(referenceView, params);
            referenceView.setVisibility(VISIBLE);
            referenceButton.setText(R.string.drawing_trace);
        } else if (referenceState == 2) {
            // Inserting at the surface's index puts the reference beneath the strokes, so it can
            // be traced.
            canvasHolder.addView(referenceView, canvasHolder.indexOfChild(fingerPaintView), params);
            referenceButton.setText(R.string.drawing_hide_reference);
        } else {
            referenceButton.setText(R.string.drawing_reference);
        }
    }

    private void showInfo(String text, String more) {
        String message = text == null ? "" : text;
        // Both texts are joined with a blank line; when both are empty no dialog opens.
        if (more != null && !more.isEmpty()) message = message.isEmpty() ? more : message + "\n\n" + more;
        if (message.isEmpty()) return;
        new AlertDialog.Builder(getContext()).setTitle(R.string.drawing_challenge).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    // ---- rendering ----

    /** The picture as saved: background, strokes and items, at the canvas size. */
    public Bitmap getBitmap() {
        // The minimum of 1 keeps createBitmap from failing before layout.
        int width = Math.max(1, fingerPaintView.getWidth());
        int height = Math.max(1, fingerPaintView.getHeight());
        return render(width, height);
    }

    private Bitmap render(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        if (bgBitmap != null) {
            // The background covers the target and is centred. For a 1080x1920 target and a
            // 1000x1000 bitmap the scale is max(1.08, 1.92) = 1.92, so it is drawn 1920 wide
            // starting at x -420, cropping both sides.
            float scale = Math.max(width / (float) bgBitmap.getWidth(), height / (float) bgBitmap.getHeight());
            float w = bgBitmap.getWidth() * scale, h = bgBitmap.getHeight() * scale;
            canvas.drawBitmap(bgBitmap, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), null);
        }
        int viewWidth = Math.max(1, fingerPaintView.getWidth());
        int viewHeight = Math.max(1, fingerPaintView.getHeight());
        // Maps the surface's coordinates onto the target size: a 1080 px wide view rendered at 352
        // px is scaled by about 0.326.
        canvas.scale(width / (float) viewWidth, height / (float) viewHeight);
        fingerPaintView.drawContent(canvas);
        return bitmap;
    }

    // ---- recording and scenes ----

    private File podsDir() {
        File dir = new File(getContext().getExternalFilesDir(null), "Pods");
        dir.mkdirs();
        return dir;
    }

    /** Records the canvas as it is now, at most FPS times a second unless forced. */
    private void onCanvasChanged(boolean force) {
        // Nothing is recorded before setRecording or before layout, when the width used by
        // sceneFrame is still 0.
        if (!recording || fingerPaintView.getWidth() == 0) return;
        long now = SystemClock.uptimeMillis();
        // Unforced changes within 100 ms of the last frame are dropped; forced ones (items,
        // backgrounds, lifted fingers, undo) are always recorded.
        if (!force && now - lastFrameTime < 1000 / FPS) return;
        lastFrameTime = now;
        // The scene file is created on the first recorded change.
        if (scene == null) scene = new SceneRecorder(new File(podsDir(), "SCENE_" + System.currentTimeMillis() + ".mp4").getAbsolutePath());
        scene.add(sceneFrame(), 1);
    }

    private Bitmap sceneFrame() {
        // Height follows the canvas's aspect ratio, rounded to a multiple of 16 and at least 16.
        // For a 1080x1920 canvas, 352 * 1920 / 1080 = 625.8, /16 = 39.1, rounds to 39, so frames
        // are 352x624; 352 itself is 22 * 16.
        int height = Math.max(16, Math.round(VIDEO_WIDTH * fingerPaintView.getHeight() / (float) fingerPaintView.getWidth() / 16f) * 16);
        return render(VIDEO_WIDTH, height);
    }

    /** One scene's MP4, encoded on its own thread in the order the frames come. */
    private static class SceneRecorder {
        final String file;
        final ExecutorService thread = Executors.newSingleThreadExecutor();
        FileChannelWrapper channel;
        AndroidSequenceEncoder encoder;

        SceneRecorder(String file) {
            this.file = file;
            // If opening fails, encoder stays null and every later frame is skipped.
            thread.execute(() -> {
                try {
                    channel = NIOUtils.writableFileChannel(file);
                    encoder = new AndroidSequenceEncoder(channel, Rational.R(FPS, 1));
                } catch (IOException e) {
                    Log.e(TAG, "cannot record " + file, e);
                }
            });
        }

        void add(Bitmap frame, int times) {
            thread.execute(() -> {
                try {
                    // The same bitmap is encoded times times, which makes still sections; a null
                    // encoder encodes nothing.
                    for (int i = 0; i < times && encoder != null; i++) encoder.encodeImage(frame);
                } catch (IOException e) {
                    Log.e(TAG, "frame lost", e);
                }
            });
        }

        /** Ends the scene and runs the given work on the same thread. */
        void finish(Runnable then) {
            // After this task the executor is shut down, so the thread ends once it has run and no
            // further frames can be added.
            thread.execute(() -> {
                try {
                    if (encoder != null) encoder.finish();
                } catch (IOException e) {
                    Log.e(TAG, "cannot finish " + file, e);
                } finally {
                    // The channel is closed even when finishing fails, and then runs in either
                    // case.
                    NIOUtils.closeQuietly(channel);
                }
                then.run();
            });
            thread.shutdown();
        }
    }

    /**
     * Closes the current scene with a still of the finished picture and joins it after the scenes
     * before it into a new file.
     */
    private void saveScene(Bitmap still, int stillSeconds, SceneSaved saved) {
        // A save with nothing recorded yet still gets a scene, made only of the still.
        if (scene == null) scene = new SceneRecorder(new File(podsDir(), "SCENE_" + System.currentTimeMillis() + ".mp4").getAbsolutePath());
        SceneRecorder finished = scene;
        // Clearing scene lets new changes start a fresh file while this one finishes in the
        // background.
        scene = null;
        String previous = prevScene;
        File combined = new File(podsDir(), "DRAWING_" + System.currentTimeMillis() + ".mp4");
        // The still is held for stillSeconds: 1 second is 10 frames, 3 seconds 30.
        finished.add(still, FPS * stillSeconds);
        Handler main = new Handler(Looper.getMainLooper());
        finished.finish(() -> {
            // Joining runs on the recorder's thread after the encoder has finished, and the result
            // is posted back to the main thread.
            String result = join(previous, finished.file, combined) ? combined.getAbsolutePath() : null;
            main.post(() -> saved.onSaved(finished.file, result));
        });
    }

    private static boolean join(String previous, String scene, File output) {
        List<DataSource> sources = new ArrayList<>();
        try {
            // With no previous file on disk the scene alone is copied to the output.
            if (previous == null || !new File(previous).isFile()) {
                copy(new File(scene), output);
                return true;
            }
            List<Track> videoTracks = new ArrayList<>();
            for (String part : new String[]{previous, scene}) {
                DataSource source = new FileDataSourceImpl(part);
                sources.add(source);
                for (Track track : MovieCreator.build(source).getTracks()) {
                    // Only video tracks are kept, so any audio in the previous file is left out of
                    // the joined file.
                    if ("vide".equals(track.getHandler())) videoTracks.add(track);
                }
            }
            Movie movie = new Movie();
            // AppendTrack plays the previous file's video first and then the scene's.
            movie.addTrack(new AppendTrack(videoTracks.toArray(new Track[0])));
            Container container = new DefaultMp4Builder().build(movie);
            try (FileOutputStream out = new FileOutputStream(output)) {
                container.writeContainer(out.getChannel());
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "cannot join " + previous + " and " + scene, e);
            return false;
        } finally {
            // The sources are closed only after writing, because the tracks read their samples
            // from them while the container is written.
            for (DataSource source : sources) {
                try {
                    source.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (FileChannel in = new FileInputStream(from).getChannel(); FileChannel out = new FileOutputStream(to).getChannel()) {
            // Copies the whole file through channel transfer; both channels close on exit.
            in.transferTo(0, in.size(), out);
        }
    }

    private ArrayList<String> scenes() {
        if (video_paths == null) video_paths = new ArrayList<>();
        return video_paths;
    }

    /**
     * DisplayImageActivity chose "add scene" (output: everything so far) or discarded the last
     * scene (output: the file before it). The drawing stays, less what the discarded scene drew,
     * and the next scene starts from it.
     */
    public void addScene(String output, ArrayList<String> video_paths) {
        if (video_paths != null) this.video_paths = video_paths;
        // A discard is recognised when the returned file equals prevScene. Example: prevScene A; a
        // save records scene S and joins B. addScene(B) keeps S and makes B the base; addScene(A)
        // deletes S and restores what was drawn when A was saved, or an empty canvas if A was not
        // saved here.
        if (lastScene != null && Objects.equals(output, prevScene)) {
            scenes().remove(lastScene);
            sessionScenes.remove(lastScene);
            new File(lastScene).delete();
            fingerPaintView.restore(sceneEnds.containsKey(output) ? sceneEnds.get(output) : new ArrayList<>());
        }
        // Either way the last scene is settled, and the returned file is where the next scene is
        // appended.
        lastScene = null;
        prevScene = output;
    }

    /** A draft's video is local now: the new scene continues from its last picture. */
    public void addSceneDraft(String filePath, ArrayList<String> video_paths) {
        if (video_paths != null) this.video_paths = video_paths;
        draftScene = filePath;
        prevScene = filePath;
        // Only when adding to a draft is its last picture shown under the new strokes.
        if (fingerPaintView.adding) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Duration is in milliseconds and getFrameAtTime takes microseconds: 5000 ms
                // becomes 5,000,000 µs, and the nearest sync frame is taken.
                long last = duration != null ? Long.parseLong(duration) * 1000 : 0;
                fingerPaintView.baseBitmap = retriever.getFrameAtTime(last, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception e) {
                Log.d(TAG, "no last picture in " + filePath);
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
            fingerPaintView.invalidate();
        }
    }

    /** Starts over: drawing, background and the scenes recorded here are dropped. */
    public void restartCanvas() {
        fingerPaintView.clear();
        clearBackground();
        // Only scenes recorded here are deleted; the draft's file stays and prevScene returns to
        // it, or to null without a draft.
        for (String recorded : sessionScenes) {
            scenes().remove(recorded);
            new File(recorded).delete();
        }
        sessionScenes.clear();
        lastScene = null;
        prevScene = draftScene;
        if (scene != null) {
            String dropped = scene.file;
            // An open recorder is finished before its file is deleted, on its own thread, so the
            // encoder has closed the file first.
            scene.finish(() -> new File(dropped).delete());
        }
        scene = null;
    }

    private void save() {
        // From API 29 on the permission check is skipped; below it, without the permission, the
        // request is made and nothing is saved on this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            open_Intent("");
        } else {
            ActivityCompat.requestPermissions(host(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    /**
     * Saves the picture and hands it on: a recorded scene in the writing mode goes to the video
     * editor, any other scene or picture to the preview.
     */
    public void open_Intent(String from) {
        Log.d(TAG, "open_Intent " + from);
        if (downloading) {
            Toast.makeText(getContext(), R.string.drawing_wait_download, Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap picture = getBitmap();
        // The PNG is written on every save, also when recording, and becomes the preview's
        // thumbnail.
        File image = new File(podsDir(), "DRAWING_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + image, e);
            Toast.makeText(getContext(), R.string.drawing_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without recording, or with custum_draw but not word, only the picture goes to the
        // preview.
        if (!recording || (custum_draw && !word)) {
            openDisplay(image.getAbsolutePath(), null, null);
            return;
        }
        // The still and a copy of history are taken now, because the canvas may change before the
        // asynchronous save finishes.
        Bitmap still = sceneFrame();
        String previous = prevScene;
        List<Object> drawn = new ArrayList<>(fingerPaintView.history);
        // The final still lasts 3 seconds in the writing mode and 1 second otherwise.
        saveScene(still, word ? 3 : 1, (sceneFile, combined) -> {
            // A failed join adds nothing to the scene lists and opens nothing.
            if (combined == null) {
                Toast.makeText(getContext(), R.string.drawing_save_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            scenes().add(sceneFile);
            sessionScenes.add(sceneFile);
            lastScene = sceneFile;
            // Keyed by the joined file, so a later addScene returning this file can restore what
            // was drawn at this point.
            sceneEnds.put(combined, drawn);
            if (word) openVideoEditor(combined);
            else openDisplay(combined, Uri.fromFile(image).toString(), previous);
        });
    }

    private void openDisplay(String file, String thumbnail, String pathPrev) {
        Intent intent = new Intent(getContext(), DisplayImageActivity.class);
        intent.putExtra("image", file);
        intent.putExtra("questionset", questionSet);
        intent.putExtra("oldBoardId", oldBoardId);
        intent.putExtra("oldTitle", oldTitle);
        intent.putExtra("url_ref", url_ref);
        intent.putExtra("custum_draw", custum_draw);
        intent.putExtra("draft_new", draft_new);
        intent.putExtra("orientation", orientation);
        intent.putStringArrayListExtra("video_paths", scenes());
        if (thumbnail != null) intent.putExtra("thumbnail", thumbnail);
        if (pathPrev != null) intent.putExtra("pathPrev", pathPrev);
        host().startActivityForResult(intent, DISPLAY_IMAGE_CODE);
    }

    /** Writing mode: music and cuts are added in the video editor, which can bring the text back. */
    private void openVideoEditor(String file) {
        // The first text's string and attributes go along as TextAttr so setTextAttr can rebuild
        // it, and every item's media is passed for setMediaItems.
        Item text = firstText();
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        for (Item item : fingerPaintView.items) {
            if (item.media != null) mediaItems.add(item.media);
        }
        Intent intent = new Intent(getContext(), TranscoderActivity.class);
        intent.putExtra("filePath", file);
        intent.putExtra("back", true);
        intent.putExtra("direct", 1);
        intent.putExtra("words", word);
        intent.putExtra("challenge", challenge);
        intent.putExtra("challenge_text", description);
        intent.putExtra("custum_draw", custum_draw);
        intent.putExtra("questionset", questionSet);
        intent.putExtra("questionSetId", questionSetId);
        intent.putExtra("userId", getContext().getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", null));
        if (text != null) {
            intent.putExtra("text_add", text.text);
            intent.putExtra("attr", new TextAttr(text.text, text.textPaint.getColor(), text.textPaint.getTextSize(), text.x, text.y));
        }
        intent.putParcelableArrayListExtra("mediaItems", mediaItems);
        // Started without a request code, so no result comes back here.
        getContext().startActivity(intent);
    }

    // ---- the drawing surface ----

    private class Stroke {
        final Path path = new Path();
        /**
         * glow is declared before paint because brushPaint fills it while paint is built.
         */
        final Paint glow = new Paint();
        final Paint paint = brushPaint(glow);
        /**
         * The flag is fixed at creation: a neon stroke drawn before the eraser was chosen keeps
         * its glow.
         */
        final boolean neon = brushType == BrushType.BRUSH_NEON && maskType != BrushType.MASK_BRUSH;

        void draw(Canvas canvas) {
            if (neon) canvas.drawPath(path, glow);
            canvas.drawPath(path, paint);
        }
    }

    /** A text or a picture placed on the canvas, moved with one finger and sized/turned with two. */
    private static class Item {
        Bitmap bitmap;
        String text;
        Paint textPaint;
        MediaItem media;
        /**
         * x and y are the item's centre in view coordinates; rotation is in degrees.
         */
        float x, y, scale = 1f, rotation;

        String[] lines() {
            return text.split("\n");
        }

        float width() {
            if (bitmap != null) return bitmap.getWidth();
            float width = 0;
            for (String line : lines()) width = Math.max(width, textPaint.measureText(line));
            return width;
        }

        float height() {
            // A text's height is its line count times 1.2 times the text size.
            return bitmap != null ? bitmap.getHeight() : lines().length * textPaint.getTextSize() * 1.2f;
        }

        void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(rotation);
            canvas.scale(scale, scale);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
            } else {
                String[] lines = lines();
                float lineHeight = textPaint.getTextSize() * 1.2f;
                // The lines are centred as a block on y, each baseline 0.8 of a line down its
                // slot. At size 100 with two lines, lineHeight is 120, top -120, and the baselines
                // are -24 and 96.
                float top = -lines.length * lineHeight / 2f;
                for (int i = 0; i < lines.length; i++) {
                    canvas.drawText(lines[i], 0, top + (i + 0.8f) * lineHeight, textPaint);
                }
            }
            canvas.restore();
        }

        boolean contains(float px, float py) {
            double angle = Math.toRadians(-rotation);
            float dx = px - x, dy = py - y;
            // The touch point is turned back by the item's rotation and divided by its scale, then
            // tested against half the unscaled size. An unrotated 100x100 bitmap at (500, 500)
            // with scale 2 is hit within 100 px of its centre.
            float rx = (float) (dx * Math.cos(angle) - dy * Math.sin(angle)) / scale;
            float ry = (float) (dx * Math.sin(angle) + dy * Math.cos(angle)) / scale;
            return Math.abs(rx) <= width() / 2 && Math.abs(ry) <= height() / 2;
        }
    }

    public class FingerPaintView extends View {
        /** Adding a scene to a draft: the draft's last picture lies under the new strokes. */
        public boolean adding = false;
        Bitmap baseBitmap;
        boolean touchEnabled = true;
        final List<Stroke> strokes = new ArrayList<>();
        final List<Item> items = new ArrayList<>();
        final List<Object> history = new ArrayList<>();
        private Stroke current;
        private Item moving;
        private float lastX, lastY, startDistance, startAngle, startScale, startRotation;

        public FingerPaintView(Context context) {
            super(context);
            // Software drawing, so the blur and emboss mask filters of the brushes show up.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        void drawContent(Canvas canvas) {
            if (adding && baseBitmap != null) {
                // The draft's last picture is stretched to the surface, under the strokes.
                canvas.drawBitmap(baseBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
            }
            // Strokes get their own layer so the eraser's CLEAR removes only stroke pixels; items
            // are drawn after the layer is merged, so the eraser never touches them.
            int layer = canvas.saveLayer(0, 0, Math.max(1, getWidth()), Math.max(1, getHeight()), null);
            for (Stroke stroke : strokes) stroke.draw(canvas);
            if (current != null) current.draw(canvas);
            canvas.restoreToCount(layer);
            for (Item item : items) item.draw(canvas);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        private Item itemAt(float x, float y) {
            // Searching from the end finds the topmost item, since later items are drawn over
            // earlier ones.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).contains(x, y)) return items.get(i);
            }
            return null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!touchEnabled) return false;
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Touching an item grabs it; touching anywhere else starts a stroke with the
                    // current brush.
                    moving = itemAt(x, y);
                    if (moving == null) {
                        current = new Stroke();
                        current.path.moveTo(x, y);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The starting gap, angle, scale and rotation are recorded so later moves
                    // change the item relative to where the gesture began.
                    if (moving != null && event.getPointerCount() == 2) {
                        startDistance = distance(event);
                        startAngle = angle(event);
                        startScale = moving.scale;
                        startRotation = moving.rotation;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (moving != null) {
                        if (event.getPointerCount() >= 2 && startDistance > 0) {
                            // Fingers 200 px apart at the start and 300 px now scale the item by
                            // 1.5; a line between them turned from 0 to 30 degrees adds 30
                            // degrees.
                            moving.scale = startScale * distance(event) / startDistance;
                            moving.rotation = startRotation + angle(event) - startAngle;
                        } else {
                            // One finger moves the item by the distance since the previous event.
                            moving.x += x - lastX;
                            moving.y += y - lastY;
                        }
                    } else if (current != null) {
                        // The curve runs through the midpoints between samples, which smooths the
                        // stroke.
                        current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    }
                    // Not forced, so during a drag at most one frame per 100 ms is recorded.
                    onCanvasChanged(false);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Resetting startDistance stops scaling until a second finger comes down
                    // again.
                    startDistance = 0;
                    // The last position is taken from the finger that stays, so the next
                    // one-finger move does not jump the item.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    x = event.getX(remaining);
                    y = event.getY(remaining);
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a stroke that ends with the finger lifted is kept and added to history.
                    if (current != null) {
                        current.path.lineTo(x, y);
                        strokes.add(current);
                        history.add(current);
                        current = null;
                    }
                    moving = null;
                    onCanvasChanged(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops the stroke in progress without recording it.
                    current = null;
                    moving = null;
                    break;
                default:
                    break;
            }
            // Updated after every event; the move and quadTo steps above measure from these
            // values.
            lastX = x;
            lastY = y;
            invalidate();
            return true;
        }

        private float distance(MotionEvent event) {
            return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }

        private float angle(MotionEvent event) {
            return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        }

        /** Takes back the last stroke, text or picture. */
        void undo() {
            if (history.isEmpty()) return;
            // history holds additions only, so undo removes the last stroke or item; moves, sizes
            // and turns are not taken back.
            Object last = history.remove(history.size() - 1);
            strokes.remove(last);
            items.remove(last);
            invalidate();
            onCanvasChanged(true);
        }

        /** Back to the strokes and items of an earlier moment, in the order they were added. */
        void restore(List<Object> drawn) {
            // The lists are rebuilt from drawn, which keeps the strokes and items and their order.
            strokes.clear();
            items.clear();
            history.clear();
            for (Object added : drawn) {
                if (added instanceof Stroke) strokes.add((Stroke) added);
                else items.add((Item) added);
            }
            history.addAll(drawn);
            invalidate();
        }

        void clear() {
            strokes.clear();
            items.clear();
            history.clear();
            // Also drops the draft's base picture, so a restart begins on an empty surface.
            baseBitmap = null;
            invalidate();
        }
    }
}
