/*
 * Global mutable state held in static fields: two raw LinkedList queues, an auto flag, a file path
 * and a single MediaPlayer.
 */
package com.solsarix.app.Drawing;

import android.media.MediaPlayer;

import java.util.LinkedList;
import java.util.Queue;

public class BitmapQueue {

    public static Queue bitmapQueue = new LinkedList();
    public static Queue startBitmapQueue = new LinkedList();

    public static boolean is_auto = false;
    public static String file_path;
    public static MediaPlayer mediaPlayer;
}
