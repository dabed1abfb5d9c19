// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.Back_Stick_Upload.Activities.Music_upload;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity_Audio extends AppCompatActivity {
}
