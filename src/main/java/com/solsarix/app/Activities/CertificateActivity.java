// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.Activities;

import androidx.appcompat.app.AppCompatActivity;

public class CertificateActivity extends AppCompatActivity {
}
