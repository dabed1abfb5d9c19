// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.Profile_Section;

import androidx.appcompat.app.AppCompatActivity;

public class Profile_activity extends AppCompatActivity {
}
