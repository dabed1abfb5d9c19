// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.GroupTask;

import androidx.appcompat.app.AppCompatActivity;

public class Group_Middle_Activity extends AppCompatActivity {
}
