/*
 * Lets the user build a figure of circles on a square canvas and then pass the finished image on
 * to PaintActivity. Touches snap to the centre or to a stored snap point through getFeasiblePoint.
 * Dragging shows a dashed preview, and lifting the finger commits circles through drawShape and
 * drawCircle. Each commit is stored as an UndoPaths entry whose paths go either to the white base
 * bitmap or to a transparent overlay that holds the blue snap markers. Undo and state restore both
 * rebuild the picture by replaying the stored entries onto fresh blank copies.
 */
package com.solsarix.app.Shapes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShapeDrawingColoring extends AppCompatActivity implements View.OnClickListener {

    private TextView colorButton;
    ImageView imageView, translucentImageView;
    int screenWidth, screenHeight;
    /**
     * mStartX/mStartY hold the raw touch-down position and mEndX/mEndY the current or final one,
     * both shifted into the overlay view's coordinates; the drag length between them is the radius
     * of every circle drawn.
     */
    float mStartX, mStartY, mEndX, mEndY;
    /**
     * Centre of the square bitmaps; both are half the screen width because each bitmap is
     * screenWidth on each side.
     */
    int mainX, mainY;
    /**
     * mPaint strokes committed circles, tPaint draws the dot-and-ring markers on the overlay, and
     * lPaint draws the dashed previews.
     */
    Paint mPaint = new Paint();
    Paint tPaint = new Paint();
    Paint lPaint = new Paint();
    private Point startPoint, targetPoint;
    private FloatingActionButton undoButton;
    private Path path, tPath;
    /**
     * Half the side of the square hit box around a snap point; initialize replaces it with 20dp
     * converted to pixels.
     */
    private int mTouchTolerance = 20;
    /**
     * True only while a finger lift is handled; drawCircle then records paths instead of drawing a
     * preview.
     */
    private boolean ACTION_UP = false;
    /**
     * Snap points produced by the commit in progress; they are handed to its UndoPaths entry, so
     * each entry keeps its own list.
     */
    private List<Point> points = new ArrayList<>();
    /**
     * Number of committed circles that did not start at the centre; it rises before such a commit
     * and falls when undo removes one, and new snap markers are only added while it is below 3.
     */
    private int count = 0;
    /**
     * Number of snap points placed on each centre circle; it also fixes the entry size that
     * isMainCircleEntry looks for and is passed on to PaintActivity.
     */
    private int BASE_CIRCLE_COUNT = 12;
    /**
     * Radius of each committed centre circle, in commit order; undo drops the last one.
     */
    private List<Float> radii = new ArrayList<>();
    private DrawAction drawAction;
    private DrawAction actionsList;
    /**
     * Committed steps in order; getFeasiblePoint searches their points, and undo and restore
     * replay their paths.
     */
    private List<UndoPaths> undoActionsList = new ArrayList<>();
    private boolean isHidden = false;
    /**
     * Parallel lists for the commit in progress: a path, its paint copy and its canvas flag (true
     * for base, false for overlay) share one index.
     */
    private List<Path> paths = new ArrayList<>();
    private List<Paint> paints = new ArrayList<>();
    private List<Boolean> booleans = new ArrayList<>();
    private EditText base, rest;
    TemplateModel questionSet;

    Canvas canvas, t_canvas;
    /**
     * Blank base and overlay as initialize left them; undo copies these and replays the remaining
     * entries on top.
     */
    Bitmap bitmap_orig, t_bitmap_orig;
    /**
     * Working copies that each move, lift and undo draws into and then displays.
     */
    Bitmap bitmap1, t_bitmap1;
    /**
     * The committed images, read from the two views at touch down; every preview and commit starts
     * from a fresh copy of them.
     */
    Bitmap bitmap, t_bitmap;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Workaround for Android bug 19917.
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");

        // The centre-circle radii and count are stored as JSON strings and read back in
        // onRestoreInstanceState. The undo stack holds native-backed Path and Paint objects, which
        // JSON cannot carry, so it is handed over by onRetainCustomNonConfigurationInstance.
        Gson gson = new Gson();
        String radiiSet = gson.toJson(radii);
        savedInstanceState.putString("radii",radiiSet);

        savedInstanceState.putInt("count",count);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the undo stack to the next instance across a configuration change, where
        // onRestoreInstanceState picks it up.
        return undoActionsList;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only a configuration change hands the undo stack over. After the process was killed
        // there is none, and the screen stays as empty as onCreate left it.
        List<UndoPaths> retained = (List<UndoPaths>) getLastCustomNonConfigurationInstance();
        if (retained == null)
            return;
        Gson gson = new Gson();
        count = savedInstanceState.getInt("count");

        undoActionsList = retained;

        Type type2 = new TypeToken<List<Float>>() {}.getType();
        radii = gson.fromJson(savedInstanceState.getString("radii", ""), type2);

        // initialize builds new blank bitmaps and takes their blank copies for undo before any
        // replay, so undo can still return to an empty canvas.
        initialize();

        // Redraws every entry, in commit order, straight into the bitmaps the views now show.
        for (UndoPaths undoPaths : undoActionsList) {

            drawPaths(undoPaths.getDrawAction());
        }
    }

    private int dpToPixels(DisplayMetrics displayMetrics, int dpSize) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 20dp at density 2.625 gives 52.5
        // + 0.5 = 53.
        return (int) (dpSize * displayMetrics.density + 0.5f);
    }

    private void drawPaths(DrawAction drawAction) {

        // The three lists of a DrawAction are indexed together; each flag picks the canvas for the
        // path and paint at the same index.
        for(int i = 0; i<drawAction.getMainCanvas().size(); i++) {

            if (drawAction.getMainCanvas().get(i)) {
                canvas.drawPath(drawAction.getPaths().get(i), drawAction.getPaints().get(i));
            } else {
                t_canvas.drawPath(drawAction.getPaths().get(i), drawAction.getPaints().get(i));
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shape_drawing_coloring);
        // The extra is read under the lowercase key and forwarded to PaintActivity under
        // "questionSet".
        questionSet = (TemplateModel) getIntent().getSerializableExtra("questionset");
        Toolbar toolbar = findViewById(R.id.toolbar_shape);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void initialize() {
        // Initializing ui elements.
        imageView = findViewById(R.id.image1);
        translucentImageView = findViewById(R.id.image2);
        undoButton = findViewById(R.id.undoFab);
        colorButton = findViewById(R.id.button_next);
        colorButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);

        final TextView textView = findViewById(R.id.hint_shapes);

        final int array[] = {R.string.hint_1_shapes, R.string.hint_2_shapes, R.string.hint_3_shapes, R.string.hint_4_shapes};

        // Cycle through the hints every five seconds.
        textView.post(new Runnable() {

            // Index of the next hint; it lives in the Runnable, so each repost continues from
            // where the previous run stopped.
            int i = 0;

            public void run() {

                textView.setText(array[i]);

                // After the fourth hint the index wraps back to 0.
                if (++i == array.length) {
                    i = 0;
                }

                textView.postDelayed(this, 5000);

            }

        });

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Tolerance in pixels, so the hit box has the same physical size on every screen density.
        mTouchTolerance = dpToPixels(displayMetrics, 20);

        screenWidth = size.x;
        screenHeight = size.y;

        // Both bitmaps are screenWidth square, which is why the centre uses screenWidth / 2 for x
        // and y alike.
        bitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        t_bitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);

        tPaint.setAntiAlias(true);
        tPaint.setColor(Color.BLUE);
        tPaint.setStrokeWidth(5f);
        tPaint.setStyle(Paint.Style.FILL);

        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(5f);
        mPaint.setStyle(Paint.Style.STROKE);

        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        t_canvas = new Canvas(t_bitmap);

        // The centre marker is a filled dot of radius 15 inside a ring of radius 25; the snap
        // markers in drawCircle reuse these sizes.
        t_canvas.drawCircle((float) screenWidth / 2, (float) screenWidth / 2, 15, tPaint);
        // tPaint is left in STROKE style; later code sets the style it needs before each use.
        tPaint.setStyle(Paint.Style.STROKE);
        t_canvas.drawCircle((float) screenWidth / 2, (float) screenWidth / 2, 25, tPaint);

        mainX = screenWidth / 2;
        mainY = screenWidth / 2;
        mPaint.setColor(Color.GRAY);

        lPaint.setAntiAlias(true);
        lPaint.setStrokeWidth(5f);
        lPaint.setStyle(Paint.Style.STROKE);
        // DashPathEffect(float[]{on, off, on, off, ...}, phase)
        lPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

        imageView.setImageBitmap(bitmap);

        t_canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
        translucentImageView.setImageBitmap(t_bitmap);

        translucentImageView.setFocusable(true);

        // Blank copies taken before any drawing; onUndo always starts from these.
        bitmap_orig = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        t_bitmap_orig = t_bitmap.copy(Bitmap.Config.ARGB_8888, true);

        path = new Path();
        tPath = new Path();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                // The committed images are read back from the views, so whatever the last lift
                // displayed becomes the base of this gesture.
                bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                t_bitmap = ((BitmapDrawable) translucentImageView.getDrawable()).getBitmap();

                ACTION_UP = false;
                mStartX = event.getX();
                mStartY = event.getY();
                int[] location = new int[2];
                // Event positions are shifted by the overlay view's screen position so they match
                // bitmap coordinates.
                translucentImageView.getLocationOnScreen(location);

                mStartX -= location[0];
                mStartY -= location[1];

                // A touch below the base image's height is ignored; clearing startPoint makes the
                // following moves and the lift do nothing.
                if (mStartY > imageView.getHeight()) {
                    startPoint = null;
                    return true;
                }

                // Null when the touch is near neither the centre nor a stored snap point, which
                // also disables this gesture.
                startPoint = getFeasiblePoint(mStartX, mStartY);

                break;

            case MotionEvent.ACTION_MOVE:
                if (startPoint != null) {

                    // Each move copies the committed images again, so only the latest preview is
                    // visible instead of a trail.
                    bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    t_bitmap1 = t_bitmap.copy(Bitmap.Config.ARGB_8888, true);


                    canvas = new Canvas(bitmap1);
                    t_canvas = new Canvas(t_bitmap1);


                    mEndX = event.getX();
                    mEndY = event.getY();
                    int[] location1 = new int[2];
                    translucentImageView.getLocationOnScreen(location1);

                    mEndX -= location1[0];
                    mEndY -= location1[1];

                    mPaint.setColor(Color.GRAY);
                    drawShape();
                }

                break;

            case MotionEvent.ACTION_UP:
                ACTION_UP = true;
                // A drag from the centre commits a centre circle wherever the finger lifts; no
                // snap target is needed and count does not change.
                if (startPoint != null && startPoint.equals(new Point(mainX, mainY))) {

                    bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    t_bitmap1 = t_bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    canvas = new Canvas(bitmap1);
                    t_canvas = new Canvas(t_bitmap1);


                    mEndX = (int) event.getX();
                    mEndY = (int) event.getY();

                    int[] location1 = new int[2];
                    translucentImageView.getLocationOnScreen(location1);

                    mEndX -= location1[0];
                    mEndY -= location1[1];
                    mPaint.setColor(Color.BLACK);
                    drawShape();

                } else if (startPoint != null) {

                    mEndX = (int) event.getX();
                    mEndY = (int) event.getY();

                    int[] location1 = new int[2];
                    translucentImageView.getLocationOnScreen(location1);

                    mEndX -= location1[0];
                    mEndY -= location1[1];

                    // A circle around a snap point is committed only when the finger lifts on
                    // another snap point or on the centre.
                    targetPoint = getFeasiblePoint(mEndX, mEndY);


                    // == compares identity: getFeasiblePoint returns the stored Point object, so
                    // lifting on the starting snap point lands here, and showing the committed
                    // images again drops the preview.
                    if (targetPoint == null || targetPoint == startPoint) {
                        imageView.setImageBitmap(bitmap);
                        translucentImageView.setImageBitmap(t_bitmap);
                    } else {
                        // count rises before drawShape, so it is 1 on the first such commit, and
                        // the check count < 3 in drawCircle adds markers for the first two.
                        count++;

                        bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        t_bitmap1 = t_bitmap.copy(Bitmap.Config.ARGB_8888, true);

                        canvas = new Canvas(bitmap1);
                        t_canvas = new Canvas(t_bitmap1);

                        mPaint.setColor(Color.BLACK);

                        drawShape();
                    }
                }
                break;

            default:
                // Other actions get the default handling; returning true keeps this activity
                // receiving the rest of each gesture.
                super.onTouchEvent(event);
                break;

        }
        return true;
    }


    private void drawShape() {
        int pointCount = BASE_CIRCLE_COUNT;
        int sampleCount = 4;
        drawCircle(pointCount, sampleCount);
    }

    private void drawCircle(int pointCount, int sampleCount) {

        Boolean drawOnMain = true;
        Boolean drawOnTemp = !drawOnMain;

        // getFeasiblePoint returns a new Point for the centre, so equals rather than == is needed
        // to recognise it.
        boolean mainCircle = startPoint.equals(new Point(mainX,mainY));

        if(!mainCircle) {

            // The radius is the raw drag length, measured from the unsnapped touch-down position.
            float radius = (float) Math.hypot(mEndX - mStartX, mEndY - mStartY);
            // Distance of the start point from the centre; stored points within 15 px of it count
            // as lying on the same ring around the centre.
            float radius2 =  (float) Math.hypot(startPoint.x - mainX, startPoint.y - mainY);
            List<Point> concentricPoints = new ArrayList<>();


            // Fresh lists for each call, since the previous lists now belong to a stored
            // DrawAction.
            paths = new ArrayList<>();
            paints = new ArrayList<>();
            booleans = new ArrayList<>();
            points = new ArrayList<>();

            int pointIndex = 0;
            int concentric = 0;

            for (UndoPaths undoPaths : undoActionsList) {
                for (Point point : undoPaths.getPoints()) {

                    // Position of the start point among all stored points, counted across entries
                    // in commit order; an identity comparison finds the stored object.
                    if (point == startPoint)
                        concentric = pointIndex;

                    if ( Math.abs( radius2 - (float) Math.hypot(point.x - mainX, point.y - mainY)) <=15 ) {
                        concentricPoints.add(point);
                    }

                    pointIndex++;
                }
            }

            // Checks whether the start ring is one of the committed centre circles, that is,
            // within 15 px of a stored radius.
            boolean concentricRadius = false;
            for (float radiusTemp: radii) {

                if ( Math.abs(radius2 - radiusTemp) <= 15 ) {
                    concentricRadius = true;
                    break;
                }
            }

            // On a centre-circle ring every second point is removed, so circles go around
            // alternate points only, and the parity of the start position picks which half stays.
            // Removal runs from the highest index down so lower indices stay valid: with
            // pointCount 12 and an odd position, indices 11, 9, ..., 1 go and six points remain.
            if(concentricRadius) {
                if (concentric % 2 == 1) {
                    for (int i=pointCount-1; i>=0; i=i-2) {

                        concentricPoints.remove(i);
                    }
                }
                else {
                    for (int i=pointCount-2; i>=0; i=i-2) {
                        concentricPoints.remove(i);
                    }
                }
            }

            // On lift, one circle per remaining point is recorded for the base canvas; during a
            // drag, each gets a dashed preview.
            for(Point point: concentricPoints) {

                mPaint.setColor(Color.BLACK);
                mPaint.setStyle(Paint.Style.STROKE);

                if (ACTION_UP) {
                    path.reset();
                    path.addCircle(point.x, point.y, radius, Path.Direction.CW);

                    paths.add(new Path(path));

                    paints.add(new Paint(mPaint));
                    booleans.add(drawOnMain);

                } else {
                    // The preview also draws a dashed line from the start point to the finger and
                    // a grey dot and ring at the finger, then sets tPaint back to blue.
                    canvas.drawCircle(point.x, point.y, radius, lPaint);
                    t_canvas.drawLine(startPoint.x, startPoint.y, mEndX, mEndY, lPaint);
                    tPaint.setColor(Color.GRAY);
                    tPaint.setStyle(Paint.Style.FILL);
                    t_canvas.drawCircle(mEndX, mEndY, 15, tPaint);
                    tPaint.setStyle(Paint.Style.STROKE);
                    t_canvas.drawCircle(mEndX, mEndY, 25, tPaint);
                    tPaint.setColor(Color.BLUE);
                }

                if (ACTION_UP && count < 3) {

                    // Four snap points sit 90 degrees apart on the new circle, starting in the
                    // direction pointing away from the centre. For a point at (mainX + 100, mainY)
                    // the base angle is 0, so the first marker lands at (mainX + 100 + radius,
                    // mainY).
                    double arcAngleRad = 2 * Math.PI / sampleCount;
                    double basePointAngle = Math.atan2(point.y - mainY, point.x - mainX);

                    for (int i = 0; i < sampleCount; i++) {
                        double currentAngle = basePointAngle + (i * arcAngleRad);
                        float px = point.x + (float) Math.cos(currentAngle) * radius;
                        float py = point.y + (float) Math.sin(currentAngle) * radius;

                        // Each snap point gets a filled dot and a ring, both on the overlay, and
                        // is stored truncated to whole pixels.
                        tPaint.setStyle(Paint.Style.FILL);
                        tPath.reset();
                        tPath.addCircle(px, py, 15, Path.Direction.CW);

                        paths.add(new Path(tPath));
                        paints.add(new Paint(tPaint));
                        booleans.add(drawOnTemp);


                        tPath.reset();
                        tPaint.setStyle(Paint.Style.STROKE);
                        tPath.addCircle(px, py, 25, Path.Direction.CW);

                        paths.add(new Path(tPath));
                        paints.add(new Paint(tPaint));
                        booleans.add(drawOnTemp);

                        points.add(new Point((int) px, (int) py));
                    }
                }
            }
            // The commit becomes one undo entry and is drawn onto the working copies, which the
            // end of the method displays.
            if (ACTION_UP) {
                drawAction = new DrawAction(paths, paints, booleans);
                actionsList = drawAction;

                undoActionsList.add(new UndoPaths(actionsList, points));
                drawPaths(actionsList);
            }
        }
        else {
            // radius of circle.
            float radius = (float) Math.hypot(mEndX - mStartX, mEndY - mStartY);

            mPaint.setColor(Color.BLACK);

            // On lift, the centre circle is the first path of its entry and goes to the base
            // canvas; this fixed layout is what isMainCircleEntry checks.
            if (ACTION_UP) {
                path.reset();
                path.addCircle(mainX, mainY, radius, Path.Direction.CW);

                paths = new ArrayList<>();
                paints = new ArrayList<>();
                booleans = new ArrayList<>();
                points = new ArrayList<>();

                paths.add(new Path(path));

                paints.add(new Paint(mPaint));
                booleans.add(drawOnMain);
            } else {
                canvas.drawCircle(mainX, mainY, radius, lPaint);
                t_canvas.drawLine(startPoint.x, startPoint.y, mEndX, mEndY, lPaint);
                tPaint.setColor(Color.GRAY);
                tPaint.setStyle(Paint.Style.FILL);
                t_canvas.drawCircle(mEndX, mEndY, 15, tPaint);
                tPaint.setStyle(Paint.Style.STROKE);
                t_canvas.drawCircle(mEndX, mEndY, 25, tPaint);
                tPaint.setColor(Color.BLUE);
            }

            if (ACTION_UP) {
                // The radius is kept so that later circles around points on this ring can be
                // matched to it.
                radii.add(radius);

                // Place pointCount evenly spaced points on the circle.
                for (int i = 0; i < pointCount; i++) {
                    tPath.reset();

                    // Angles step by 2π / pointCount from 0, the point to the right of the centre;
                    // y grows downward, so the points run clockwise on screen. With 12 points the
                    // step is 30 degrees.
                    double angleRad = (2 * Math.PI / pointCount) * i;

                    float x = mainX + (float) Math.cos(angleRad) * radius;
                    float y = mainY + (float) Math.sin(angleRad) * radius;



                    tPaint.setStyle(Paint.Style.FILL);
                    tPath.reset();
                    tPath.addCircle(x, y, 15, Path.Direction.CW);

                    paths.add(new Path(tPath));
                    paints.add(new Paint(tPaint));
                    booleans.add(drawOnTemp);


                    tPath.reset();
                    tPaint.setStyle(Paint.Style.STROKE);
                    tPath.addCircle(x, y, 25, Path.Direction.CW);

                    paths.add(new Path(tPath));
                    paints.add(new Paint(tPaint));
                    booleans.add(drawOnTemp);

                    points.add(new Point((int) x, (int) y));
                }

                // Entry layout: one base path, then 2 * pointCount overlay paths, which makes 25
                // entries for 12 points.
                drawAction = new DrawAction(paths, paints, booleans);
                actionsList = drawAction;

                undoActionsList.add(new UndoPaths(actionsList, points));
                drawPaths(actionsList);
            }
            imageView.setImageBitmap(bitmap1);
            translucentImageView.setImageBitmap(t_bitmap1);
        }
        // In both branches the working copies are what the views show afterwards.
        imageView.setImageBitmap(bitmap1);
        translucentImageView.setImageBitmap(t_bitmap1);
    }


    private void drawRectangle() {
        canvas.drawRect(mStartX, mStartY, mEndX, mEndY, mPaint);
        imageView.setImageBitmap(bitmap1);
    }

    @Override
    public void onClick(View view) {
        // Only the base image is saved; the overlay markers are left out.
        if (view.getId() == R.id.button_next) {
            Intent intent = new Intent(this, PaintActivity.class);
            intent.putExtra("BASE_CIRCLE_COUNT", BASE_CIRCLE_COUNT);

            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

            FileOutputStream stream;
            try {
                stream = openFileOutput("bitmap_shape.jpeg", Context.MODE_PRIVATE);
                // The image is scaled to 600 by 600 px and written into app-private storage under
                // the file name that the intent carries, along with the snap count and the
                // question set.
                bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, false);
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
                stream.close();
                intent.putExtra("bitmap", "bitmap_shape.jpeg");
                intent.putExtra("questionSet",questionSet);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.undoFab) {
            onUndo();
        }
    }

    /**
     * The centre takes priority over snap points, and each hit test is an open square of plus or
     * minus mTouchTolerance: with mainX 540 and a tolerance of 53, x must lie in (487, 593).
     * Otherwise the first stored point in commit order whose square contains the touch is returned
     * as the stored object itself, or null if none does.
     */
    private Point getFeasiblePoint(float x, float y) {

        // Check the centre point.
        if (x > mainX - mTouchTolerance && x < mainX + mTouchTolerance && y > mainY - mTouchTolerance && y < mainY + mTouchTolerance) {
            return new Point(mainX, mainY);
        }

        //Check concentric
        else {
            for (UndoPaths undoPaths : undoActionsList) {
                for (Point point : undoPaths.getPoints()) {
                    if (x > point.x - mTouchTolerance && x < point.x + mTouchTolerance
                            && y > point.y - mTouchTolerance && y < point.y + mTouchTolerance) {
                        return point;
                    }
                }
            }
        }

        return null;
    }

    /**
     * A centre-circle entry holds one base-canvas path followed by two overlay markers per snap
     * point.
     */
    private boolean isMainCircleEntry(UndoPaths undoPaths) {
        // An entry from circles around snap points holds 9 flags per circle when markers are
        // added, which is never 25. Without markers it holds one base flag per circle, so index 1
        // is true.
        return undoPaths.getDrawAction().getMainCanvas().size() == 2 * BASE_CIRCLE_COUNT + 1
                && !undoPaths.getDrawAction().getMainCanvas().get(1);
    }

    public void onUndo() {

        // Undo starts from the blank originals every time, then replays what remains.
        bitmap1 = bitmap_orig.copy(Bitmap.Config.ARGB_8888, true);
        t_bitmap1 = t_bitmap_orig.copy(Bitmap.Config.ARGB_8888, true);

        canvas = new Canvas(bitmap1);
        t_canvas = new Canvas(t_bitmap1);

        // With nothing to undo, the screen is left as it is.
        if (undoActionsList.isEmpty()) {
            return;
        } else {
            UndoPaths undone = undoActionsList.remove(undoActionsList.size() - 1);

            // The removed entry decides which counter rolls back: a centre circle drops its
            // radius, and any other commit lowers count.
            if (isMainCircleEntry(undone))
                radii.remove(radii.size() - 1);
            else
                count--;

            // Replays the remaining entries the same way drawPaths does.
            for(UndoPaths undoPaths : undoActionsList) {

                for (int i = 0; i < undoPaths.getDrawAction().getMainCanvas().size(); i++) {

                    if (undoPaths.getDrawAction().getMainCanvas().get(i))
                        canvas.drawPath(undoPaths.getDrawAction().getPaths().get(i),
                                undoPaths.getDrawAction().getPaints().get(i));
                    else
                        t_canvas.drawPath(undoPaths.getDrawAction().getPaths().get(i),
                                undoPaths.getDrawAction().getPaints().get(i));
                }
            }

            imageView.setImageBitmap(bitmap1);
            translucentImageView.setImageBitmap(t_bitmap1);

        }
    }

}
