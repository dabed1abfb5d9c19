/*
 * Signs in through three asynchronous steps, each started only when the previous one succeeds.
 * First Firebase Auth checks the email and the SHA-1 hex digest of the password, then the
 * messaging token is fetched, then users/{uid} is read. The "login" preferences are the shared
 * state. onCreate checks them for userid before any layout and stores the launching link and any
 * invite code there. save_Login writes the profile fields and token there before open_Home
 * forwards the intent's data and finishes. Each failure re-enables the button and shows a toast or
 * an error, and a wrong stored password also signs out of Auth.
 */
package com.solsarix.app.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solsarix.app.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The launcher. A signed-in user (the "login" preferences hold a userid) goes straight on to
 * ContestsCarouselActivity, which routes home and handles the link that opened the app. Otherwise
 * the user signs in with email, phone and password: a user without a users/{uid} document goes on
 * to sign up in After_Google_SignIn, a known one gets the "login" preferences and goes home.
 */
public class LoginActivity extends AppCompatActivity {

    EditText email_edit, phone_edit, password_edit;
    TextView sign_in;
    ProgressBar progress;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        // Returning before setContentView means the login views are never inflated, so nothing on
        // this path may touch them.
        if (prefs.getString("userid", null) != null) {
            open_Home();
            return;
        }
        setContentView(R.layout.activity_login);
        email_edit = findViewById(R.id.email_login);
        phone_edit = findViewById(R.id.phone_login);
        password_edit = findViewById(R.id.password_login);
        progress = findViewById(R.id.progress);
        sign_in = findViewById(R.id.sign_in);
        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_Fields();
            }
        });

        // An invite link names the inviter's code: sign-up keeps it as if it had been typed, and keeps the link
        // for the router's first run after sign-up, which makes the follows from the link's id.
        prefs.edit().putString("link", getIntent().getDataString()).apply();
        // The link resolves asynchronously, and a link without invitecode leaves any stored code
        // unchanged.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, pendingDynamicLinkData -> {
            if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink().getQueryParameter("invitecode") != null) {
                prefs.edit().putString("invitecode", pendingDynamicLinkData.getLink().getQueryParameter("invitecode")).apply();
            }
        });
    }

    private void check_Fields() {
        String email = email_edit.getText().toString().trim();
        // Only spaces are removed, so dashes or brackets stay in and fail the pattern below.
        String phone = phone_edit.getText().toString().replaceAll(" ", "");
        String password = password_edit.getText().toString();
        // Numbers without a country code are taken as Indian, as the contact sync takes them.
        if (phone.startsWith("0")) {
            // A leading zero is replaced: "09876543210" becomes "+919876543210".
            phone = "+91" + phone.substring(1);
        } else if (phone.length() > 0 && !phone.startsWith("+")) {
            // Digits without a plus get the prefix: "9876543210" becomes "+919876543210".
            phone = "+91" + phone;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            email_edit.setError("Enter valid email");
        } else if (!phone.matches("\\+\\d{11,14}")) {
            phone_edit.setError("Enter valid phone number");
        } else if (password.isEmpty()) {
            password_edit.setError("Enter password");
        } else {
            // The checks run in order, and only the first failing field gets an error.
            sign_In(email, phone, password);
        }
    }

    private void sign_In(String email, String phone, String password) {
        progress.setVisibility(View.VISIBLE);
        // The button stays disabled until stop_Progress runs or the screen moves on.
        sign_in.setEnabled(false);
        // The account's password is the hash sign-up links to it.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, createSHAString(password))
                .addOnSuccessListener(this, authResult -> FirebaseMessaging.getInstance().getToken()
                        .addOnSuccessListener(this, token -> check_User(authResult.getUser(), phone, password, token))
                        .addOnFailureListener(this, e -> {
                            // A failed token fetch after a successful Auth sign-in is reported the
                            // same way as a failed sign-in.
                            stop_Progress();
                            Toast.makeText(LoginActivity.this, "Sign in failed", Toast.LENGTH_SHORT).show();
                        }))
                .addOnFailureListener(this, e -> {
                    stop_Progress();
                    Toast.makeText(LoginActivity.this, "Sign in failed", Toast.LENGTH_SHORT).show();
                });
    }

    private void check_User(FirebaseUser user, String phone, String password, String token) {
        // The token is saved before the profile read, so the sign-up branch leaves it in the
        // preferences too.
        prefs.edit().putString("fcm_token", token).apply();
        FirebaseFirestore.getInstance().collection("users").document(user.getUid()).get()
                .addOnSuccessListener(this, snapshot -> {
                    stop_Progress();
                    // No profile document sends the user on to sign up. Phone and id are each
                    // passed under two key names.
                    if (!snapshot.exists()) {
                        Intent intent = new Intent(LoginActivity.this, After_Google_SignIn.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("number", phone);
                        intent.putExtra("userid", user.getUid());
                        intent.putExtra("userId", user.getUid());
                        intent.putExtra("fcm", token);
                        startActivity(intent);
                    } else if (snapshot.getString("password") != null && !snapshot.getString("password").equals(createSHAString(password))) {
                        // Nothing was saved to the preferences, so signing out leaves Auth and the
                        // preferences in step.
                        FirebaseAuth.getInstance().signOut();
                        password_edit.setError("Wrong password");
                    } else {
                        save_Login(snapshot, token);
                        open_Home();
                    }
                })
                .addOnFailureListener(this, e -> {
                    stop_Progress();
                    Toast.makeText(LoginActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                });
    }

    private void save_Login(DocumentSnapshot user, String token) {
        SharedPreferences.Editor editor = prefs.edit();
        // userid is the key onCreate checks, so once it is written, later launches skip this
        // screen.
        editor.putString("userid", user.getId());
        editor.putString("fullname", user.getString("name"));
        editor.putString("appname", user.getString("user_name"));
        editor.putString("phone", user.getString("phone_no"));
        editor.putString("fcm_token", token);
        editor.apply();
        // The token goes to both fcm_token and fcm on the profile. This write is not awaited.
        FirebaseFirestore.getInstance().collection("users").document(user.getId()).update("fcm_token", token, "fcm", token);
    }

    private void open_Home() {
        Intent intent = new Intent(LoginActivity.this, ContestsCarouselActivity.class);
        // The launching data URI is forwarded so the next screen can act on the link.
        intent.setData(getIntent().getData());
        startActivity(intent);
        // Finishing takes the login screen off the back stack.
        finish();
    }

    private void stop_Progress() {
        progress.setVisibility(View.GONE);
        sign_in.setEnabled(true);
    }

    private String createSHAString(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            StringBuilder hash = new StringBuilder();
            // getBytes uses the platform default charset. Each byte becomes two lowercase hex
            // digits, byte 0x0a giving "0a", so the 20-byte digest yields 40 characters.
            for (byte b : digest.digest(password.getBytes())) {
                hash.append(String.format("%02x", b));
            }
            return hash.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If SHA-1 is unavailable, null is returned and used as the password.
            return null;
        }
    }
}
