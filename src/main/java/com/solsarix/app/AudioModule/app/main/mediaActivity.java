package com.solsarix.app.AudioModule.app.main;

import com.solsarix.app.Recording.ReviewMediaActivity;

/**
 * The audio module's review screen: plays back the shot MainAudioActivity recorded and posts it
 * through TitleDialog, which brings the user home once this host has published.
 */
public class mediaActivity extends ReviewMediaActivity {
}
